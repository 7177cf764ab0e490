import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Product search menu. Each entry opens the list of a product category; the list id is the
 * table name, which T9SearchList compares by reference to reach the products of the pick.
 */
public class Productos extends BaseScreen implements CommandListener {

    private static String[] menuLabels = {
        " Buscar por Marca",
        " Buscar por Sector",
        " Buscar por Tipo"};

    public Productos() {
        super("Buscar Productos", Choice.IMPLICIT, menuLabels, null);
        this.setCommandListener(this);
        this.addCommand(new Command("Atras",Command.BACK,0));
        this.addCommand(new Command("Ok",Command.OK,1));
    }

    public void commandAction(Command c, Displayable d) {

        if(c.getCommandType()==Command.BACK){
            // BACK shows the current screen if one is set; otherwise it pops the screen stack.
            cMAIN.display.setCurrent(cMAIN.currentScreen == null ? (Displayable) cMAIN.screenStack.pop() : cMAIN.currentScreen);
        }
        else if (d == this) {
            RecordTable t = null;
            switch (getSelectedIndex()) {
                case 0: t = cMAIN.brands; break;
                case 1: t = cMAIN.sectors; break;
                case 2: t = cMAIN.productTypes; break;
                // Without a selection, nothing happens.
                default: return;
            }
            // This menu is pushed so that Back from the list can return here.
            cMAIN.screenStack.push(d);
            // The table name is passed as it is, since the list compares this id by reference.
            cMAIN.display.setCurrent(new T9SearchList(menuLabels[getSelectedIndex()], t.getTableName(), t));
        }
    }

}
