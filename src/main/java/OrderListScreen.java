import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class OrderListScreen extends BaseScreen implements CommandListener{
  /**
   * Single placeholder row text.
   */
  private static String[] EMPTY_LIST = new String[]{"Sin Pedidos"};
  private String[] orderIDs;
  
  public OrderListScreen(){
    super("Pedidos Tomados", List.IMPLICIT);
    loadOrders();
    // Comandos de operación sobre la lista de opciones.
    this.setCommandListener(this);
    addCommand(new Command("Atras",Command.BACK,1));
    addCommand(new Command("Borrar", Command.CANCEL, 3));
    addCommand(new Command("Borrar Todos", Command.HELP, 4));
    addCommand(new Command("Duplicar", Command.EXIT, 5));
	}

  public void commandAction(Command c, Displayable d) {
    // Evalúo el modo "Borrar Seleccionado"
    if (c.getCommandType()==Command.CANCEL) { 
      Item selectedItem = null;
      if (getItemCount()>0){
        // orderIDs follows the row order, so the selected row gives its order id. The array is not
        // shortened after a delete, so later indexes can point to the wrong order.
        deleteOrder(orderIDs[getSelected()]);
        deleteItem(getSelected());
      }
      return;
    }
    // Evalúo el modo "Borrar Todos los Pedidos"
    if (c.getCommandType()==Command.HELP){
      Item selectedItem = null;
      if (getItemCount()>0){
        clearOrders();
        clearItems();
      }
      return;
    }
    
    // Back menu
    if (c.getCommandType()==Command.BACK) {
      Item selectedItem = null;
      cMAIN.display.setCurrent(cMAIN.MainMenu);
      return;
    }
		  
    // A select in the IMPLICIT list arrives as a command whose displayable is this screen, so it
    // opens the order just like Duplicar does.
    if (c.getCommandType()==Command.EXIT || d==this) {
      // Editar Pedido
      //Pushea OrdeList como el canvas anterior
      cMAIN.screenStack.push(d);
      openOrder(orderIDs[getSelected()]);
      cMAIN.frmPedido.newOrder=false;
      // Only a command with priority 4 turns duplication off. Duplicar has priority 5 and sets it.
      if (c.getPriority()==4) {
        cMAIN.PedidoModified=false;
      }
      else {
        cMAIN.PedidoModified=true;
      }
      cMAIN.display.setCurrent(cMAIN.frmPedido);
    }
  }

  public void loadOrders(){
    try {
      cMAIN.orderTable.load();
      int i=0;
      int len = cMAIN.orderTable.count();
      orderIDs = new String[len];
      float descuento=0;
      super.setTitle("Pedido ["+len+"] "+cMAIN.orderTable.description());
      this.clearItems();
      if (len==0) return;
      // Totals are shown with a factor of 1.21 applied.
      float iva = Float.parseFloat("1.21");
      String dsc="";
      String obs="";
      String titulo;

      cMAIN.orderTable.rewind();
      while (cMAIN.orderTable.next()) {
        try {
          titulo = cMAIN.orderTable.customer;
          orderIDs[i] = new Long(cMAIN.orderTable.id).toString();
          // Shows the client's first field in place of the customer code when the client is found.
          if (cMAIN.negocioLookup.find((Object) titulo)) titulo=cMAIN.negocioLookup.fields[0].toString();
          this.appendItem( titulo+" $"+
            cMAIN.format(cMAIN.orderTable.total*iva,2) +
            " Items:"+cMAIN.orderTable.itemCount+
            " Tipo:"+cMAIN.orderTable.type , (Image) null);
          i++;
        } catch (Exception e) {
          System.out.println("ERROR CargaPedidos 1 "+e);
        }
      }
    }
    catch (Exception e) {
      System.out.println("ERROR CargaPedidos "+e);
    }
  }

  private void deleteOrder(String id){
    try {
      if(cMAIN.orderTable.select(Long.parseLong(id))){
        cMAIN.orderTable.deleteCurrent();
        System.out.println("Cantidad Pedido"+cMAIN.orderTable.count());
        System.out.println("Cantidad Pedido Temp"+cMAIN.APEDIDOS.count());
        cMAIN.APEDIDOS.reset();
        super.setTitle("Pedido Tomados ["+cMAIN.orderTable.count()+"]");
      }
   }
   catch (Exception e) {
     System.out.println("ERROR BorraPedido "+e);
   }
  }
  
  private void clearOrders(){
    try {
      cMAIN.orderTable.deleteAll();
      super.setTitle("Pedido Tomados ["+cMAIN.orderTable.count()+"]");
    }
    catch (Exception e) {
    }
  }
  
  private void openOrder(String id){
    try {
      System.out.println("2");
      if (cMAIN.orderTable.select(Long.parseLong(id))) {
          //S no tiene seleccionado, lo crea.
          //en primer caso es null, es el mismo requerimiento.
        try {
          if (cMAIN.frmPedido==null) {
            cMAIN.frmPedido = new StartScreen("Inicio de Pedido");
          }
          cMAIN.frmPedido.newOrder=false;
          
          System.out.println("1");
          if (cMAIN.frmPedido2==null) {
            cMAIN.frmPedido2 = new DetailScreen();
          }
          cMAIN.frmPedido2.modified=false;
          System.out.println("11");
          cMAIN.frmPedido2.clear();
          System.out.println("2");

          if (cMAIN.productList==null) {
             cMAIN.productList = new ProductList();
             cMAIN.observations.load(0,1);
             cMAIN.productList.setCodes(cMAIN.observations.codes);
             cMAIN.productList.setNames(cMAIN.observations.names);
          }
          cMAIN.productList.refresh();
          System.out.println("3");
          cMAIN.APEDIDOS.load();
          cMAIN.APEDIDOS.reset();
          // Counts the working rows that match this order: none creates a new one, one is copied,
          // and more than one resets and creates a fresh one.
          cMAIN.APEDIDOS.filter(cMAIN.orderTable.toString());
          int cant = cMAIN.APEDIDOS.count();
          System.out.println("PEDIDO"+cMAIN.orderTable.toString());
          System.out.println("canti:"+cant);
          if (cant==0){
            //Crear pedido
            cMAIN.APEDIDOS.create();
          }
          if (cant==1){
            //Copiar el pedido de cMAINTEMP
            cMAIN.APEDIDOS.copy();
          }
          if (cant>1){
            cMAIN.APEDIDOS.reset();
            cMAIN.APEDIDOS.create();
          }
        }
        catch (Exception e) {
            System.out.println("ERROR LeePedido 1 "+e);
        }
      }
    }
    catch (Exception e) {
      System.out.println("ERROR LeePedido "+e);
    }
  }

}
