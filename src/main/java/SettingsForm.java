/*
 * Edits the app's configuration: company, user, password, item and amount limits, default sale
 * condition and stock-check mode, each pre-filled from cMAIN. Ok writes these plus cMAIN.deviceId
 * as record 1 of a SettingsStore, then calls SettingsStore.apply. Both Ok and Atras leave by
 * popping cMAIN.screenStack, so the form must be shown with its caller pushed there.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class SettingsForm extends PopupChoice implements CommandListener
{


    /**
     * One store object is reused for every save; commandAction clears it before each write and
     * closes it afterwards.
     */
    private SettingsStore store = new SettingsStore();

    public EditableField empresaField,usuarioField,passwordField,maxItemsField,montoMaxField,defaultSaleField,stockField;
    public T9SearchList stockCheck;
    private Command backCommand = new Command("Atras", Command.BACK, 0);
    private Command okCommand = new Command("Ok", Command.OK, 1);

    public SettingsForm( String title)
    {
        super(title,App.formulario);


        this.addCommand(okCommand);
        this.addCommand(backCommand);

        add(new TitleBar(null, "Empresa:") );
        empresaField=new EditableField(null,cMAIN.systemId,10,TextField.ANY);
        add(empresaField);

        add(new TitleBar(null, "Usuario:") );
        usuarioField=new EditableField(null,cMAIN.user,15,TextField.ANY);
        add(usuarioField);

        add(new TitleBar(null, "Contraseña:") );
        passwordField=new EditableField(null,cMAIN.password,15,TextField.ANY);
        add(passwordField);

        add(new TitleBar(null, "Max. Items:") );
        maxItemsField=new EditableField(null,""+cMAIN.MAX_ITEMS,2,TextField.NUMERIC);
        add(maxItemsField);

        add(new TitleBar(null, "Monto Max.:") );
        montoMaxField=new EditableField(null,""+cMAIN.MAX_IMPORTE,5,TextField.NUMERIC);
        add(montoMaxField);

        add(new TitleBar(null, "C.Venta Def:") );
        defaultSaleField=new EditableField(null,""+cMAIN.defaultCondVenta,2,TextField.NUMERIC);
        add(defaultSaleField);

        add(new TitleBar(null, "Verif. Stock:") );
        
        stockCheck = new T9SearchList("Verif. Stock", "CONF_VERFISTOCK");

        stockCheck.replaceItems(new String[] { "Sin Verif.","Verif. Manual","Verif. Auto"});
        // Values must match what cMAIN.confStock holds as text, otherwise selectByValue finds no
        // entry.
        stockCheck.setValues(new String[] { "0", "1", "2"});
        stockCheck.selectByValue(""+cMAIN.confStock);
        // stockField only shows the chosen label; the value saved comes from
        // stockCheck.selectedValue.
        stockField=new EditableField(null,stockCheck.selectedText,25,TextField.ANY);
        stockField.setScreens(cMAIN.display, stockCheck);
        stockField.clearOnEdit=false;                
        
        add(stockField);
        

    }

    public void commandAction(Command c, Displayable s)
    {
        System.out.println("Comandos: "+c.toString());
        if (c.getCommandType() == Command.OK)
        {
            // Cleared first so no value from an earlier save survives, and the record id is fixed
            // at 1 on every save.
            store.clear();
            store.setRecordId(1);
            store.setValue(0, cMAIN.deviceId);//Id
            store.setValue(1, usuarioField.getText());//Usuario
            store.setValue(2, passwordField.getText());//Password
            store.setValue(3, empresaField.getText());//Empresa
            store.setValue(4, maxItemsField.getText());//Maximo de items
            store.setValue(5, montoMaxField.getText());//Monto Maximo
            store.setValue(6, defaultSaleField.getText());//Tipo de venta defecto
            store.setValue(7, stockCheck.selectedValue);//Verificacion de Stock
            store.save();
            store.sync();
            store.close();
            // Called last, after the record is saved, synced and closed.
            SettingsStore.apply();
            
            
        }
        // Runs for Ok, Atras and any other command alike, so each call needs a screen waiting on
        // cMAIN.screenStack.
        cMAIN.display.setCurrent((Displayable) cMAIN.screenStack.pop());
    }

    public void keyPressed(int key)
    {
        super.keyPressed(key);
        System.out.println("key:" + key);
        switch (key)
        {
            // Key -22 takes the Atras path and -21 the Ok path; other keys are left to the parent,
            // and every key repaints.
            case -22:
            commandAction(backCommand, this);
            break;

            case -21:
            commandAction(okCommand, this);
            break;

        }
        super.repaint();
    }
    public void showNotify()
    {
        // Shows the stock check picked in the bound list.
        super.showNotify();
        try
        {
            // Errors are only printed, so showing the form is not interrupted.
            stockField.setValue(stockCheck.selectedText);
        }
        catch(Exception ex)
        {
            System.out.println("Error shownotify :"+ex);
        }
    }
    

    

}
