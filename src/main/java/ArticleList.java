/*
 * A popup list screen whose Ok and Back handling writes the chosen record into shared cMAIN state
 * and leaves the screen. In mode 2, the select keys also query a web service for the current
 * product's stock before anything else happens. That call stores two returned values in the
 * product record and shows them in list rows. setItemsFromText fills the list from a '|'-separated
 * string.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class ArticleList extends PopupChoice implements CommandListener {

    /**
     * Ok records nothing unless mode is 1 or 2.
     */
    public int mode = 0;
    private String rawResponse="";
    private Command backCommand = new Command("Atras", Command.BACK, 2);
    private Command okCommand = new Command("Ok", Command.OK, 1);

    public ArticleList(String caption) {
        super(caption, App.browser);
        this.setCommandListener(this);          
        this.addCommand(backCommand);
        this.addCommand(okCommand);

    }

    public void setItemsFromText(String text) {
        this.setItems(StringUtil.split(text, '|'));
    }

    /**
     * Each delete(0) shifts the remaining entries down, so deleting index 0 once per original
     * entry empties the list. The new items are then appended in order.
     */
    public void setItems(String[] items) {
        int i;
        int max = this.size();
        for (i = 0; i < max; i++) {
            this.delete(0);
        }
        for (i = 0; i < items.length; i++) {
            this.add(items[i]);
        }
        System.out.println("PRUEBA WS ");
    }

    public void commandAction(Command c, Displayable d) {
        if(c.getCommandType()==Command.OK){
            // Mode 1 stores fields 0 and 1 of the current negocioLookup record, joined with '|'.
            if(mode==1){
            cMAIN.negocioFound=true;
            cMAIN.selectedNegocio = cMAIN.negocioLookup.fields[0] + "|" + cMAIN.negocioLookup.fields[1];
            }
            // Mode 2 stores product fields 0, 1, 7 and 8, joined with '|'.
            if(mode==2){
            cMAIN.productFound=true;
            System.out.println("Antes.....");
            cMAIN.selectedProduct =cMAIN.products.fields[0]+"|"+cMAIN.products.fields[1]+"|"+cMAIN.products.fields[7]+"|"+cMAIN.products.fields[8];
            System.out.println(cMAIN.selectedProduct);
            }
            // Ok clears the whole screen stack and shows currentScreen, or MainMenu when
            // currentScreen is null. Back pops only one screen instead.
            cMAIN.screenStack.removeAllElements();
            cMAIN.display.setCurrent(cMAIN.currentScreen == null ? cMAIN.MainMenu : cMAIN.currentScreen);
        }else{
            cMAIN.display.setCurrent((Displayable) cMAIN.screenStack.pop());
        }
    }

    public void keyPressed(int keyCode) {

        System.out.println(keyCode);
        // Back (-22) and select (-20) are handled only in the switch below: the screen would pop
        // the stack a second time, or fire Ok before the stock query. -6 is DOWN here: it scrolls.
        if (keyCode != -22 && keyCode != -20) super.keyPressed(keyCode);        
        // The -21 case returns early because commandAction has already changed the screen. The
        // listed no-op codes fall to repaint, and any other code returns without repainting.
        switch (keyCode) {
                case -22:
                case -7:
                    commandAction(backCommand, this);
                    break;
                case -21:
                    commandAction(okCommand, this);
                    return;
                case -5:
                case 20:
                case -20:
                    try{
                    if(mode==2){
                        // The stock query runs only when confStock is positive.
                        if(cMAIN.confStock>0){
                        DataUtil.fetchUrl(cMAIN.serverURL+"/Admin.asmx/ConsultaArticulos?Empresa="+DataUtil.encodeValue(cMAIN.systemId)+"&Usuario="+DataUtil.encodeValue(cMAIN.user)+"&Password="+DataUtil.encodeValue(cMAIN.password)+"&Articulos="+DataUtil.encodeValue(cMAIN.products.fields[0].toString()));
                        rawResponse = DataUtil.response;
                        // The value starts 14 characters after the start of the "tempuri.org"
                        // match, skipping that 11-character text and three more characters. It
                        // ends at the next '<'.
                        int start = rawResponse.indexOf("tempuri.org") + 14;
                        int end = rawResponse.indexOf("<", start);
                        rawResponse = rawResponse.substring(start, end);
                        System.out.println(rawResponse);
                        // The reply is split on ';'. Part 1 goes to field 3 and row 7, and part 2
                        // goes to field 7 and row 15, so at least three parts are needed. A
                        // failure here lands in the catch, which shows the exception on
                        // progressScreen.
                        String[] parts = StringUtil.split(rawResponse, ';');
                        cMAIN.products.setValue(3, parts[1].toString());
                        cMAIN.products.setValue(7, parts[2].toString());
                        cMAIN.products.updateRecord();
                        this.setItemAt(7,new TitleBar(null, parts[1].toString()));
                        this.setItemAt(15,new TitleBar(null, parts[2].toString()));
                        }
                    }
                }catch(Exception ex){cMAIN.progressScreen.setStatus("ERROR DE PROCESO!!! "+ex);}
                    break;
                case -4:
                case -2:
                case -1:
                case 1:
                case 2:
                case 6:
                case KEY_POUND:
                    break;
                default:
                    return;
            }
            super.repaint();
        }
}
