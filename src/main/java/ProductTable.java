/**
 * Defines the DTT_PRODUCTOS table with eleven columns: code, name, barcode, stock, sector, type
 * and brand codes, then four prices, where only the code column passes true as a third argument.
 * Sort indexes cover brand, sector and type (columns 6, 4 and 5). ItemSelectionForm reads columns
 * 0, 1 and 3 and treats 7 onward as prices.
 */
public class ProductTable extends RecordTable
{ //tabla Productos
    
    public ProductTable()
    {
        super("DTT_PRODUCTOS");
        setFields(new Column[]{
                    new Column("Codigo:",9,true), new Column("Nombre:",9),new Column("C.Barra:",9),new Column("Stock:",9),new Column("CodSector:",9),new Column("CodTipo:",9),new Column("CodMarca:",9),new Column("Precio 1:",9),new Column("Precio 2:",9),new Column("Precio 3:",9),new Column("Precio 4:",9)
              //   0                 1                       2                       3                       4                   5                           6                       7                  8                      9                   10
                });
        addIndex(new SortIndex("IDXPROD_MARCA",6));//Ordena por seleccion Marca
        addIndex(new SortIndex("IDXPROD_SECTOR",4));//Ordena por seleccion Sector
        addIndex(new SortIndex("IDXPROD_TIPO",5));//Ordena por seleccion Tipo
    }


}
