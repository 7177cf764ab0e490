/**
 * Defines the DTT_SECTOR record table with columns Codigo and Sector, both given 9, and only
 * Codigo flagged true.
 */
public class SectorTable extends RecordTable {
	public SectorTable() {
		super("DTT_SECTOR");
		setFields(new Column[] { new Column("Codigo", 9, true), new Column("Sector", 9) });
	}

}
