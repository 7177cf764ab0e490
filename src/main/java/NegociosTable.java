/**
 * Describes the DTT_NEGOCIOS record table: thirteen named columns, of which only CodSujeto passes
 * the third argument true, plus an IndexStore named IDXNEG_LOCA on column position 5. Constructing
 * the table opens that index store immediately.
 */
public class NegociosTable extends RecordTable {

    public NegociosTable() {
        super("DTT_NEGOCIOS");
        Column fields[] = {
            new Column("RazonSocial", 9),
            new Column("CodSujeto", 9, true),
            new Column("TipoIva", 9),
            new Column("NroFiscal", 9),
            new Column("Direccion", 9),
            new Column("CodLocalidad", 9),
            new Column("NroTelefono", 9),
            new Column("CodTipoPrecio", 9),
            new Column("CategoriaEmpresa", 9),
            new Column("EstadoEmpresa", 9),
            new Column("CodCircuito", 9),
            new Column("Estado", 2),
            new Column("FecMedi", 5),};
        this.setFields(fields);
        this.addIndex(new IndexStore("IDXNEG_LOCA", 5));
    }
}
