import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Settings screen that edits the stored configuration; OK writes every field into one
 * SettingsStore record, Back just leaves.
 */
public class SettingsForm extends PopupChoice implements CommandListener
{


    private SettingsStore store = new SettingsStore();

    public EditField empresaField,usuarioField,passwordField,maxItemsField,montoMaxField,defaultSaleField,stockField;
    public ChoiceField stockCheck;
    private Command backCommand2 = new Command("Atras", Command.BACK, 0);
    private Command okCommand = new Command("Ok", Command.OK, 1);

    public SettingsForm( String title)
    {
        super(title,App.settingsStyle);


        this.addCommand(okCommand);
        this.addCommand(backCommand2);

        attachItem(new TitleBar(null, "Empresa:") );
        // The maximum lengths passed here cap what the user can type, so a longer stored value
        // would not fit the field.
        empresaField=new EditField(null,cMAIN.systemId,10,TextField.ANY);
        attachItem(empresaField);

        attachItem(new TitleBar(null, "Usuario:") );
        usuarioField=new EditField(null,cMAIN.user,15,TextField.ANY);
        attachItem(usuarioField);

        attachItem(new TitleBar(null, "Contraseña:") );
        passwordField=new EditField(null,cMAIN.password,15,TextField.ANY);
        attachItem(passwordField);

        attachItem(new TitleBar(null, "Max. Items:") );
        maxItemsField=new EditField(null,""+cMAIN.MARGEN,2,TextField.NUMERIC);
        attachItem(maxItemsField);

        attachItem(new TitleBar(null, "Monto Max.:") );
        montoMaxField=new EditField(null,""+cMAIN.MAX_LN,5,TextField.NUMERIC);
        attachItem(montoMaxField);

        attachItem(new TitleBar(null, "C.Venta Def:") );
        defaultSaleField=new EditField(null,""+cMAIN.CantidadPedido,2,TextField.NUMERIC);
        attachItem(defaultSaleField);

        attachItem(new TitleBar(null, "Verif. Stock:") );
        
        // Stock check is picked from a list and shown through a read-only text field bound to the
        // choice.
        stockCheck = new ChoiceField("Verif. Stock", "CONF_VERFISTOCK");

        stockCheck.setLabels(new String[] { "Sin Verif.","Verif. Manual","Verif. Auto"});
        // Values must match what cMAIN.confStock holds as text, otherwise setSelected finds no
        // entry.
        stockCheck.setValues(new String[] { "0", "1", "2"});
        stockCheck.setSelected(""+cMAIN.confStock);
        stockField=new EditField(null,stockCheck.selectedText,25,TextField.ANY);
        stockField.bindChoice(cMAIN.display, stockCheck);
        // Made read-only so the text can only change through the bound choice list.
        stockField.editable=false;                
        
        attachItem(stockField);
        

    }

    public void commandAction(Command c, Displayable s)
    {
        System.out.println("Comandos: "+c.toString());
        if (c.getCommandType() == Command.OK)
        {
            // The store is cleared and rebuilt with one record each time, so only the latest
            // settings are kept.
            store.clear();
            store.setCount(1);
            store.setValue(0, cMAIN.deviceId);//Id
            store.setValue(1, usuarioField.getText());//Usuario
            store.setValue(2, passwordField.getText());//Password
            store.setValue(3, empresaField.getText());//Empresa
            store.setValue(4, maxItemsField.getText());//Maximo de items
            store.setValue(5, montoMaxField.getText());//Monto Maximo
            store.setValue(6, defaultSaleField.getText());//Tipo de venta defecto
            // Stores the label text of the stock choice, not its numeric value.
            store.setValue(7, stockField.getText());//Verificacion de Stock
            store.save();
            store.sync();
            // The store is saved, synced and closed in that order; closing first would drop the
            // unsynced write.
            store.close();
            
            
        }
        // Pops the previous screen from the stack but then always shows the start screen, so the
        // pop only keeps the stack balanced.
        cMAIN.display.setCurrent((Displayable) cMAIN.screenStack.pop());
        cMAIN.display.setCurrent(cMAIN.frmPedido);
    }

    public void keyPressed(int key)
    {
        super.keyPressed(key);
        super.setTitle("key:" + key);
        switch (key)
        {
            // Soft keys are routed to the same handler as the commands: -22 acts as Back, -21 as
            // OK.
            case -22:
            commandAction(backCommand2, this);
            break;

            case -21:
            commandAction(okCommand, this);
            break;

        }
        super.repaint();
    }
    public void showNotify()
    {
        // stockField is created as an EditField, so the cast can fail; the catch keeps the screen
        // usable if it does.
        super.showNotify();
        try
        {
            ((StockField)stockField).setStockValue(stockCheck.selectedText);
        }
        catch(Exception ex)
        {
            System.out.println("Error shownotify :"+ex);
        }
    }
    

    

}
