/*
 * An implicit-choice menu of four search options; choosing one pushes the menu onto
 * cMAIN.screenStack and shows a T9SearchList for that option. Back shows cMAIN.currentScreen, or
 * pops the stack when currentScreen is null.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class SearchMenu extends BaseScreen implements CommandListener {

    private static String[] menuLabels = {
        " Buscar por Localidad-Zona",
        " Buscar por Nombre",
        " Buscar por Circuito",
        " Buscar por Dirección"};

    public SearchMenu() {
        super("Buscar Clientes", Choice.IMPLICIT, menuLabels, SearchMenu.createIcons());                
        this.setCommandListener(this);
        this.addCommand(new Command("Atras",Command.BACK,0));
        this.addCommand(new Command("Ok",Command.OK,1));
        
    }

    /**
     * Every entry gets the same icon. A failed load leaves that entry's icon null.
     */
    private static Image[] createIcons() {
        Image[] icons = new Image[menuLabels.length];        
        for (int i = 0; i < menuLabels.length; i++) {
            try {
                icons[i] = Image.createImage("/Nego.png");
            } catch (Exception e) {
            }
        }
        return icons;
    }        

    public void commandAction(Command c, Displayable d) {

        if(c.getCommandType()==Command.BACK){
            // When currentScreen is set, the stack is not popped, so any screens pushed earlier
            // stay on it.
            cMAIN.display.setCurrent(cMAIN.currentScreen == null ? (Displayable) cMAIN.screenStack.pop() : cMAIN.currentScreen);
        }
        else if (d == this) {
            // The menu is pushed before the list is shown, so the list's Back can return to it.
            cMAIN.screenStack.push(d);
            switch (getSelectedIndex()) {
                case 0:
                    // The locality list is built once and reused. Choosing it sets listIndex to 0,
                    // so any later choice of options 1 to 3 rebuilds LISTANegocio.
                    if (cMAIN.LISTALocalidad == null) {
                        cMAIN.LISTALocalidad = new T9SearchList(" Buscar por Localidad-Zona", cMAIN.localities.getTableName(), cMAIN.localities);
                    }
                    cMAIN.listIndex = 0;
                    cMAIN.display.setCurrent(cMAIN.LISTALocalidad);
                    break;
                case 1:
                    // Options 1 to 3 share LISTANegocio, and listIndex records which option built
                    // it. For example, choosing 2 after 1 rebuilds the list, while choosing 2
                    // again reuses it with its state.
                    if (cMAIN.listIndex != getSelectedIndex()) {
                        cMAIN.LISTANegocio = new T9SearchList("Clientes (" + cMAIN.negocioLookup.countRecords() + ")", cMAIN.negocioLookup.getTableName(), cMAIN.negocioLookup, 0, 1);
                    }
                    cMAIN.display.setCurrent(cMAIN.LISTANegocio);
                    cMAIN.listIndex = getSelectedIndex();
                    break;
                case 2:
                    if (cMAIN.listIndex != getSelectedIndex()) {
                        cMAIN.LISTANegocio = new T9SearchList("Cirtuito", cMAIN.negocioLookup.getTableName(), cMAIN.negocioLookup, 0, 1);
                    }
                    cMAIN.listIndex = getSelectedIndex();
                    cMAIN.display.setCurrent(cMAIN.LISTANegocio);
                    break;
                case 3:
                    if (cMAIN.listIndex != getSelectedIndex()) {
                        // Unlike options 1 and 2, this list is built with 4 instead of 0 and an
                        // extra true argument.
                        cMAIN.LISTANegocio = new T9SearchList("Dirección", cMAIN.negocioLookup.getTableName(), cMAIN.negocioLookup, 4, 1, true);
                    }
                    cMAIN.listIndex = getSelectedIndex();
                    cMAIN.display.setCurrent(cMAIN.LISTANegocio);
                    break;
            }
        }
    }

}
