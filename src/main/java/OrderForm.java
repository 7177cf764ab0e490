/*
 * Order summary screen with a global discount field, an observations entry, a shipping date and
 * seven text lines of totals. showNotify recomputes the totals from the lines in
 * cMAIN.frmPedido2.items and writes them into those lines. saveOrder fills cMAIN.workingOrder from
 * the totals, the fields and extraValues, then stores its text form in cMAIN.orderTable. OK and
 * Back, whether from commands or the matching raw key codes, both go through commandAction.
 */
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class OrderForm extends PopupChoice implements CommandListener
{
    private EditableField globalDiscountField;
    private EditableField observationsField;
    private DateItem shippingDateField;

    private TitleBar totalLines[];

    /**
     * Sum of line quantities, shown as "Bultos" with no decimals.
     */
    private float packageCount = 0;
    private float total = 0;
    private float tax = 0;
    /**
     * Starts at 1 but computeTotals always sets it to 1.21 before use.
     */
    private float taxRate = 1;
    /**
     * 1 minus the discount percent over 100; "10" gives 0.9.
     */
    private float discountFactor = 1;
    private float subtotal = 0;

    /** Campos opcionales (extra 1,2,3) y observaciones */
    public String[] extraValues;

    private Command backCommand;
    private Command okCommand;

    public OrderForm(String title)
    {
        super( title, App.formulario );

        // Slots 0 to 2 hold the three extras and slot 3 holds the free observation text.
        extraValues = new String[4];
        // Seven lines, matching indexes 0 to 6 written in showNotify.
        totalLines = new TitleBar[7];

        backCommand = new Command( "Atras", Command.BACK, 0 );
        okCommand = new Command( "Ok", Command.OK, 1 );

        // The text is read as a whole percent by computeTotals and saveOrder.
        globalDiscountField = new EditableField( "Desc Global: ", "0", 5, TextField.NUMERIC );
        add( globalDiscountField );

        observationsField = new EditableField( null, "Observaciones", 5, TextField.NUMERIC );
        // Keeps the "Observaciones" label when the field is edited; the field opens the
        // observation screen instead of taking text.
        observationsField.clearOnEdit = false;
        add( observationsField );

        shippingDateField = new DateItem( "Envio:", DateField.DATE );
        // Starts as today; resetOrder moves it to tomorrow.
        shippingDateField.setDate( new Date() );
        add( shippingDateField );

        /** Totales parte inferior */
        for ( int i = 0; i < totalLines.length; ++i )
        {
            totalLines[ i ] = new TitleBar( null, "Item " + i );
            add( totalLines[ i ] );
        }

        addCommand( backCommand );
        addCommand( okCommand );
    }

    public void commandAction( Command command, Displayable display )
    {
        // The screen changes to the main menu only when saving succeeds; on failure saveOrder has
        // already shown an alert.
        if ( command.getCommandType() == Command.OK )
        {
            if ( saveOrder() )
                cMAIN.display.setCurrent( cMAIN.MainMenu );
        }
        else if ( command.getCommandType() == Command.BACK )
        {
            // Clears the item form's active flag before going back to it.
            cMAIN.frmPedido2.active = false;
            cMAIN.display.setCurrent( cMAIN.frmPedido2 );
        }
    }

    public void keyPressed( int keyCode )
    {
        // The superclass handles the key first, so the handled and editMode flags read below
        // reflect this press.
        super.keyPressed( keyCode );
        switch ( keyCode )
        {
           // Key codes -21 and -22 take the same paths as the OK and Back commands.
           case -21:
            {
                commandAction( okCommand, this );
                break;
            }
            case -22:
            {
                commandAction( backCommand, this );
                break;
            }
            case -20:

                if ( globalDiscountField.handled )
                {
                    // Entering edit mode empties the field. Leaving it empty puts "0" back, so the
                    // total stays at zero discount.
                    if ( globalDiscountField.editMode )
                    {
                        globalDiscountField.setText( "" );
                    }
                    else if ( "".equals( globalDiscountField.getText() ) )
                    {
                        globalDiscountField.setText( "0" );
                    }
                    // Recomputes and redraws the totals after a discount change.
                    this.showNotify();
                }
                if ( observationsField.handled )
                {
                    cMAIN.display.setCurrent( cMAIN.observationScreen );
                }
        }
        super.repaint();
    }

    /** Despliega los 3 campo del menu principal
     *   1-SubTotal
     *   2-IVA 21
     *   3-TOTAL */
    public void showNotify()
    {
        try
        {
            // Must run first, since the lines below read the fields it sets.
            computeTotals();

            totalLines[ 0 ].setText( "" );
            totalLines[ 1 ].setText( "  SubTotal: " + cMAIN.formatNumber( subtotal, 2 ) + " $" );
            totalLines[ 2 ].setText( "  IVA 21% : " + cMAIN.formatNumber( tax, 2 ) + " $" );
            totalLines[ 3 ].setText( "  TOTAL   : " + cMAIN.formatNumber( total, 2 ) + " $" );
            totalLines[ 4 ].setText( " " );
            totalLines[ 5 ].setText( "Items: " + cMAIN.frmPedido2.items.size() + " Bultos: " + cMAIN.formatNumber( packageCount, 0 ) );
            totalLines[ 6 ].setText( " " );
        }
        catch ( Exception e ) {}
        super.showNotify();
    }

    public void resetOrder()
    {
        globalDiscountField.setText( "0" );
        extraValues[0] = "0";
        extraValues[1] = "0";
        extraValues[2] = "0";
        extraValues[3] = "";

        // 86,400,000 ms, so the default shipping date is this moment plus one day.
        long oneDayMillis = 24L * 60L * 60L * 1000L; // un dia
        Date d = new Date();
        d.setTime( d.getTime()+oneDayMillis );
        shippingDateField.setDate( d );
    }

    /**
     * Example: lines with netTotal 100 and 50 and a discount of "10" give subtotal 150. The factor
     * is 0.9, so subtotal becomes 135, total 163.35 and tax 28.35. If an exception occurs, the
     * fields keep whatever values they had reached.
     */
    public void computeTotals()
    {
        try
        {
            packageCount = 0;
            total  = 0;
            subtotal = 0;
            tax = 0;

            OrderLine line = null;
            for ( int i = 0; i < cMAIN.frmPedido2.items.size(); ++i )
            {
                line = (OrderLine)cMAIN.frmPedido2.items.elementAt( i );
                packageCount += line.quantity;
                subtotal += line.netTotal;
            }
            // The "0" prefix turns empty text into "0" and "10" into "010", which parses as 10.
            discountFactor = 1.0f - Float.parseFloat("0"+globalDiscountField.getText()) / 100.0f; //valor %
            taxRate = 1.21f;
            // The discount is applied before tax, so tax is charged on the discounted amount.
            subtotal *= discountFactor;
            total = subtotal * taxRate;
            tax = total - subtotal;
            System.out.println("PORIVA:"+taxRate+" TOTAL:"+total+ " SUBTOTAL:" +subtotal + " IMPIVA:"+tax + " DESCGRAL:"+discountFactor);
        }
        catch ( Exception e )
        {
        }
    }

    /** graba el pedido */
    public boolean saveOrder()
    {
        try
        {
            System.out.println( "GRABA" );
        // Refreshes subtotal so the stored figure matches the current lines and discount.
        computeTotals();

        Date orderDate = new Date();

        cMAIN.orderTable.openStore();
            // The cursor is reset after opening and before any record is removed or added.
            cMAIN.orderTable.resetCursor();

            // Read before it is overwritten; when cMAIN.PedidoModified is set, the order stored
            // under this old timestamp is removed before the rewrite.
            long oldTimestamp = cMAIN.workingOrder.orderNumber;
            // The new order number is the save time in milliseconds.
            cMAIN.workingOrder.orderNumber = orderDate.getTime();

        cMAIN.workingOrder.lineCount = cMAIN.frmPedido2.items.size();
        // Stores the discounted pre-tax subtotal.
        cMAIN.workingOrder.exchangeRate = subtotal;
            // Same factor formula as computeTotals.
            cMAIN.workingOrder.discount = 1.0f - Float.parseFloat("0"+globalDiscountField.getText())/100.0f;
            cMAIN.workingOrder.orderDate = orderDate;
            cMAIN.workingOrder.deliveryDate = shippingDateField.getDate();
            // Null slots get the same defaults resetOrder uses, so the assignments below never
            // copy null.
            if(extraValues[0] == null) extraValues[0] = "0";
            if(extraValues[1] == null) extraValues[1] = "0";
            if(extraValues[2] == null) extraValues[2] = "0";
            if(extraValues[3] == null) extraValues[3] = "";
            cMAIN.workingOrder.extra1 = extraValues[0];
            cMAIN.workingOrder.extra2 = extraValues[1];
            cMAIN.workingOrder.extra3 = extraValues[2];

            String observations = extraValues[3];
            // Keeps '#', ';' and '|' out of the observation text placed in the record string.
            observations = observations.replace('#',' ');
            observations = observations.replace(';',' ');
            observations = observations.replace('|',' ');

            cMAIN.workingOrder.observation = observations;

        // For an edited order, the record under the previous number is removed before the new text
        // is added; otherwise the text is only added.
        if ( cMAIN.PedidoModified )
        {
                System.out.println("PEDIDO VIEJO:"+oldTimestamp);
                cMAIN.orderTable.removeOrder( oldTimestamp );
                cMAIN.orderTable.addRecord( cMAIN.workingOrder.toString() );
        }
        else
        {
            cMAIN.orderTable.addRecord( cMAIN.workingOrder.toString() );
        }
        // Runs only after the record is added.
        cMAIN.workingOrder.clearRecords();
            return true;
        }
        catch(Exception er)
        {
            // Logs the error with the table state and shows an alert with no timeout. The alert
            // returns to the main menu, and false stops commandAction from switching screens
            // again.
            DataUtil.saveLog(er.toString() + " - " + cMAIN.orderTable.toString());
            AlertScreen alert = new AlertScreen("Alerta" ,""+er.toString(),null,AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            AlertScreen.show(cMAIN.display,alert,cMAIN.MainMenu);
            return false;
        }
    }
}//public class OrderForm extends PopupChoice implements CommandListener
