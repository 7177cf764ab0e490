/**
 * Declares the OBSERVACION table with two columns of size 9; only Codigo is flagged true.
 */
public class ObservationTable extends RecordTable {
	public ObservationTable() {
		super("OBSERVACION");
		setFields(new Column[] {
				new Column("Codigo", 9, true),
				new Column("Desc", 9),
		});
	}
}
