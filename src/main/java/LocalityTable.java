/**
 * Names the DTT_LOCALIDADES record store and gives it two columns, Codigo and Localidad.
 */
public class LocalityTable extends RecordTable {
	
	public LocalityTable() {
		super("DTT_LOCALIDADES");
		this.setFields(new Column[] {
		        new Column("Codigo", 9, true),
				new Column("Localidad", 9)
		    });
	}
	
}
