/**
 * Record table DTT_CONDPAGO declaring columns CodCond and CondPago, each with size argument 9.
 */
public class PaymentTermStore  extends RecordTable{

	public PaymentTermStore() {
		super("DTT_CONDPAGO");
		Column[] fields={
		        new Column("CodCond",	   9, true),
		        new Column("CondPago",     9)		        
		};
		setFields(fields);
    }
}
