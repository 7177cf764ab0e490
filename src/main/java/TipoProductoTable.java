//IDTP+Descripcion
public class TipoProductoTable extends RecordTable {
	public TipoProductoTable() {
		super("DTT_TIPOPRODUCTO");

		// Fields in the order the class comment gives: Codigo, then TipoProducto.
		setFields(new Column[] {
				new Column("Codigo", 9, true),
				new Column("TipoProducto", 9) });
	}

}
