/*
 * Lists the saved orders of cMAIN.orderTable, one row each with the customer code or its looked-up
 * first field, the exchangeRate value times 1.21, the line count and the payment code. loadOrders
 * rebuilds the rows and orderIDs together, and every delete reloads them so row indexes keep
 * matching order numbers. Opening or duplicating a row pushes this list on cMAIN.screenStack,
 * finds the order, creates the shared order screens on first use, reloads the order into
 * cMAIN.workingOrder and shows cMAIN.frmPedido.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class OrderListScreen extends BaseScreen implements CommandListener{
  private static String[] EMPTY_LIST = new String[]{"Sin Pedidos"};
  /**
   * orderIDs[i] is the order number shown on list row i, as a string.
   */
  private String[] orderIDs;
  
  public OrderListScreen(){
    super("Pedidos Tomados", List.IMPLICIT);
    loadOrders();
    // Comandos de operación sobre la lista de opciones.
    this.setCommandListener(this);
    // commandAction dispatches on command type, not label: CANCEL deletes one, HELP deletes all,
    // EXIT duplicates.
    addCommand(new Command("Atras",Command.BACK,1));
    addCommand(new Command("Borrar", Command.CANCEL, 3));
    addCommand(new Command("Borrar Todos", Command.HELP, 4));
    addCommand(new Command("Duplicar", Command.EXIT, 5));
	}

  public void commandAction(Command c, Displayable d) {
    // Evalúo el modo "Borrar Seleccionado"
    if (c.getCommandType()==Command.CANCEL) { 
      if (size()>0){
        // orderIDs follows the row order, so the selected row gives its order id. The list is
        // reloaded after a delete, so both stay in step.
        deleteOrder(orderIDs[getSelectedIndex()]);
        loadOrders();
      }
      return;
    }
    // Evalúo el modo "Borrar Todos los Pedidos"
    if (c.getCommandType()==Command.HELP){
      if (size()>0){
        clearOrders();
        loadOrders();
      }
      return;
    }
    
    // Back menu
    if (c.getCommandType()==Command.BACK) {
      // Back goes straight to the main menu without popping cMAIN.screenStack.
      cMAIN.display.setCurrent(cMAIN.MainMenu);
      return;
    }
    // With no row (an empty list) there is no order to open or duplicate.
    if (getSelectedIndex() < 0) return;
		  
    // Any other command, including the list's implicit select action, opens the selected order.
    if (c.getCommandType()==Command.EXIT || d==this) {
      // Editar Pedido
      //Pushea OrdeList como el canvas anterior
      cMAIN.screenStack.push(d);
      openOrder(orderIDs[getSelectedIndex()]);
      // Set again here because openOrder only sets it when the order number is found.
      cMAIN.frmPedido.EntraNuevaV=false;
      // Duplicar (EXIT) saves as a new order; a plain select replaces the original when saved.
      if (c.getCommandType()==Command.EXIT) {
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
      cMAIN.orderTable.openStore();
      int i=0;
      int len = cMAIN.orderTable.getNumRecords();
      // Rows that throw while being built are not appended and do not advance i, so orderIDs stays
      // aligned with the rows; trailing slots stay null.
      orderIDs = new String[len];
      super.setTitle("Pedido ["+len+"] "+cMAIN.orderTable.sumDiscount());
      this.deleteAll();
      if (len==0) return;
      // Displayed amounts are exchangeRate times 1.21, so 100 is passed to formatNumber as 121.
      float iva = Float.parseFloat("1.21");
      String titulo;

      cMAIN.orderTable.resetCursor();
      while (cMAIN.orderTable.readNext()) {
        try {
          titulo = cMAIN.orderTable.customerCode;
          orderIDs[i] = new Long(cMAIN.orderTable.orderNumber).toString();
          // When the customer code is found in negocioLookup, its first field replaces the code in
          // the row.
          if (cMAIN.negocioLookup.findByKey(titulo)) titulo=cMAIN.negocioLookup.fields[0].toString();
          this.append( titulo+" $"+
            cMAIN.formatNumber(cMAIN.orderTable.exchangeRate*iva,2) +
            " Items:"+cMAIN.orderTable.lineCount+
            " Tipo:"+cMAIN.orderTable.paymentCode , null);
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
      // A non-numeric id throws and is only logged. A found order is deleted and
      // cMAIN.workingOrder is cleared as well.
      if(cMAIN.orderTable.findOrder(Long.parseLong(id))){
        cMAIN.orderTable.deleteCurrent();
        System.out.println("Cantidad Pedido"+cMAIN.orderTable.getNumRecords());
        System.out.println("Cantidad Pedido Temp"+cMAIN.workingOrder.getNumRecords());
        cMAIN.workingOrder.clearRecords();
        super.setTitle("Pedido Tomados ["+cMAIN.orderTable.getNumRecords()+"]");
      }
   }
   catch (Exception e) {
     System.out.println("ERROR BorraPedido "+e);
   }
  }
  
  private void clearOrders(){
    try {
      cMAIN.orderTable.clearRecords();
      super.setTitle("Pedido Tomados ["+cMAIN.orderTable.getNumRecords()+"]");
    }
    catch (Exception e) {
    }
  }
  
  private void openOrder(String id){
    try {
      System.out.println("2");
      // If the number is not found nothing is prepared, yet commandAction still shows
      // cMAIN.frmPedido.
      if (cMAIN.orderTable.findOrder(Long.parseLong(id))) {
          //S no tiene seleccionado, lo crea.
          //en primer caso es null, es el mismo requerimiento.
        try {
          // The order screens are created once and reused; each open only resets their state.
          if (cMAIN.frmPedido==null) {
            cMAIN.frmPedido = new StartScreen("Inicio de Pedido");
          }
          cMAIN.frmPedido.EntraNuevaV=false;
          
          System.out.println("1");
          if (cMAIN.frmPedido2==null) {
            cMAIN.frmPedido2 = new DetailScreen();
          }
          cMAIN.frmPedido2.active=false;
          System.out.println("11");
          if (cMAIN.itemForm==null) cMAIN.itemForm = new ItemSelectionForm();
          cMAIN.frmPedido2.clearItems();
          System.out.println("2");

          // The observation list is built from observations columns 0 and 1 on first use only;
          // later opens just clear its selections.
          if (cMAIN.observationScreen==null) {
             cMAIN.observationScreen = new ProductList();
             cMAIN.observations.loadColumns(0,1);
             cMAIN.observationScreen.setOptionValues(cMAIN.observations.column1Values);
             cMAIN.observationScreen.buildScreen(cMAIN.observations.column2Values);
          }
          cMAIN.observationScreen.clearSelections();
          System.out.println("3");
          cMAIN.workingOrder.openStore();
          cMAIN.workingOrder.clearRecords();
          // The working store is emptied, then refilled by loadOrder with
          // cMAIN.orderTable.toString().
          cMAIN.workingOrder.loadOrder(cMAIN.orderTable.toString());
          int cant = cMAIN.workingOrder.getNumRecords();
          System.out.println("PEDIDO"+cMAIN.orderTable.toString());
          System.out.println("canti:"+cant);
          // Zero working records after loading saves a new one, exactly one is updated in place,
          // and more than one are cleared and saved afresh.
          if (cant==0){
            //Crear pedido
            cMAIN.workingOrder.saveOrder();
          }
          if (cant==1){
            //Copiar el pedido de cMAINTEMP
            cMAIN.workingOrder.updateOrder();
          }
          if (cant>1){
            cMAIN.workingOrder.clearRecords();
            cMAIN.workingOrder.saveOrder();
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
