/**
 * Binds the DTT_MARCAS record table to its two columns, Codigo and Marca.
 */
public class BrandTable extends RecordTable{

	public BrandTable() {
		super("DTT_MARCAS");
		Column[] cols = new Column[]{
				new Column("Codigo", 9,true),
				new Column("Marca", 9)
		};
		this.setFields(cols);
	}
}
