/**
 * Record table DTT_TIPOVISITA: key column Codigo plus TipoVisita, both type code 9.
 */
public class VisitTypeTable extends RecordTable{
  public VisitTypeTable(){
    super("DTT_TIPOVISITA");
    Column camposTabla[] = {
     new Column("Codigo",9,true),
     new Column("TipoVisita",9)
    };
    setFields(camposTabla);
  }
}
