/*
 * Order-line entry form: a product code is typed, the product table is searched, the product's
 * price columns fill a price list, and Ok builds an OrderLine that cMAIN.frmPedido2 adds and
 * saves. Communication with the bound lookup screens runs through cMAIN.pendingAction. keyPressed
 * and searchProduct set it, and showNotify, run when the form comes back into view or called
 * directly, reads the current record of cMAIN.products to refresh description, price and totals,
 * then clears it. Everything reads that table's current record, so a successful search must come
 * before saving.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class ItemSelectionForm extends PopupChoice implements CommandListener
{

    /**
     * Where setScreens is given, the field opens that bound screen: codeField the product list,
     * priceField the price list.
     */
    public EditableField codeField,quantityField, bonusField, priceField;
    /**
     * Items are price labels and values their 1-based price column numbers, rebuilt by each
     * successful searchProduct.
     */
    public T9SearchList priceChoice;
    public TitleBar descriptionField = new TitleBar(null,"");
    public TitleBar totalField = new TitleBar("Total $ ","");
    /**
     * Shows pendingItem.grossTotal while totalField shows netTotal, both with three decimals.
     */
    public TitleBar ivaField = new TitleBar("con I.V.A.","");
    public boolean active = true;

    private Command backCommand = new Command("Atras", Command.BACK, 0);
    private Command okCommand = new Command("Ok", Command.OK, 1);
    /**
     * Scratch line recomputed in showNotify to show totals; saveItem builds a separate OrderLine
     * for the order.
     */
    private OrderLine pendingItem = new OrderLine();


    public ItemSelectionForm( )
    {
        super("Selección de Item",App.formulario1);


        codeField = new EditableField("Cod Prod: ", "", 10, TextField.NUMERIC);

        // The product list screen is created on first need and kept in cMAIN, so later forms reuse
        // it.
        if (cMAIN.frmProducto == null)
        {
            cMAIN.frmProducto = new Productos();
        }
        codeField.setScreens(cMAIN.display, cMAIN.frmProducto);
        add(codeField);

        add(descriptionField);

        quantityField=new EditableField("Cantidad: ", "1", 5, TextField.DECIMAL);
        add(quantityField);

        // the bonus field is created but not shown on the form
        bonusField=new EditableField("Bonif: ", "0", 5, TextField.DECIMAL);

        priceChoice = new T9SearchList("Precios", "ITEM_PRECIO");
        // Single entry with value "1" so selectedText has a value before any product is loaded;
        // priceField starts from it.
        priceChoice.replaceItems(new String[] { "0.0"  });
        priceChoice.setValues(new String[] { "1"  });
        priceChoice.selectByValue("1");

        priceField = new EditableField("Precio", priceChoice.selectedText, 5, TextField.DECIMAL);
        priceField.setScreens(cMAIN.display, priceChoice);
        add(priceField);

        add(totalField);
        add(ivaField);

        this.addCommand(backCommand);
        this.addCommand(okCommand);

    }

    public void commandAction(Command c, Displayable s)
    {
        // Every command marks frmPedido2 inactive and moves focus back to the code field before
        // acting.
        cMAIN.frmPedido2.active = false;
        selectItem(codeField);
        //Volver
        if (c.getCommandType() == Command.BACK)
        {
            // Clears the currentScreen reference that showNotify set to this form.
            cMAIN.currentScreen = null;
            codeField.setEditing(false);
            quantityField.setEditing(false);
            cMAIN.display.setCurrent(cMAIN.frmPedido2);            
        }
        else if (c.getCommandType() == Command.OK)
        {//Guardar
            saveItem();
        }

    }

    private void saveItem()
    {
        try
        {
            // Converts the selected price row to its 1-based column number: index 0, or none (-1),
            // gives "1"; index 2 gives "3".
            int temp=priceChoice.getSelectedIndex();
            if (temp<0) temp=0;
            int indice=1+temp;
            
            
            // Both the pending item and the new line read cMAIN.products' current record, so the
            // last search must have loaded the chosen product.
            this.pendingItem.set(cMAIN.products.fields[0].toString(), cMAIN.products.fields[1].toString(),priceField.getValue(), quantityField.getText(), "0", "0",indice+"");

            // Unlike pendingItem, this line takes bonusField's text, and it is the one added to
            // and saved in the order.
            OrderLine orden = new OrderLine(cMAIN.products.fields[0].toString(), cMAIN.products.fields[1].toString(), priceField.getValue(), quantityField.getText(), bonusField.getText(), "0",indice+"");
            cMAIN.frmPedido2.addItem(orden);
            cMAIN.frmPedido2.saveItem(orden, 0, cMAIN.frmPedido2.labels.length);
        }
        catch (Exception e)
        {
            System.out.println("Error: " + e);
            // The form stays open, so the line can be corrected or left with Atras.
            AlertScreen.show(cMAIN.display, new AlertScreen("Alerta", "" + e, null, AlertType.INFO), this);
            return;
        }
        if (this.quantityField.getText()=="")
            quantityField.setText("1");
           if (this.bonusField.getText()=="")
           bonusField.setText("0");
        // Reached only when the save succeeded; editing stops and the order form is shown again.
        codeField.setEditing(false);
        quantityField.setEditing(false);
        bonusField.setEditing(false);
        cMAIN.display.setCurrent(cMAIN.frmPedido2);
    }

    public void keyPressed(int key)
    {
        System.out.println(key);
        // The parent handles the key first; the switch then adds form-specific actions.
        super.keyPressed(key);

        switch (key)
        {
            // Key -22 takes the same path as choosing Atras and -21 the same as Ok.
            case -22:
            commandAction(backCommand, this);
            break;

            case -21:
            commandAction(okCommand, this);
            break;

            // Handling depends on which field holds the edit: the code field triggers a search,
            // the others mark a pending refresh that showNotify applies.
            case -20:
            case 20:
            System.out.println("frMITEM 1"+codeField.handled);
            if(codeField.handled)//si estoy modificando prodcode
            {
                System.out.println("frMITEM 1");
                // editMode means the next confirm empties the field instead of searching.
                if (codeField.editMode)
                {
                    System.out.println("frMITEM 11");
                    codeField.setText("");
                    cMAIN.pendingAction=null;
                    return;
                }
                System.out.println("frMITEM 2");
                System.out.println("frMITEM 3"+codeField.getText());
                // On success searchProduct sets pendingAction, so the direct showNotify call that
                // follows refreshes description and price at once.
                searchProduct(codeField.getText());
                this.showNotify();
                return;
            }
            //hasta aquí si estoy modificando y toco el prodcode

            if(quantityField.handled)//si estoy modificando quantity
            {
                // For quantity, bonus and price, a confirm in edit mode empties the field;
                // otherwise an empty field gets its default.
                if (quantityField.editMode)
                {
                    quantityField.setText("");
                }
                else if (quantityField.getText()=="")
                    quantityField.setText("1");
                // DTT_PRODUCTOS makes showNotify search the code again and reset the price from
                // the list; price edits use DTT_PRECIOS so the typed price is kept.
                cMAIN.pendingAction = "DTT_PRODUCTOS";
            }
            if(bonusField.handled)//si estoy modificando bonif
            {
                if (bonusField.editMode)
                {
                    bonusField.setText("");
                }
                else if (bonusField.getText()=="")
                {   bonusField.setText("0");
                    bonusField.editMode=false;
                }                
                cMAIN.pendingAction = "DTT_PRODUCTOS";
            }
            if(priceField.handled)//si estoy modificando price
            {
                if (priceField.editMode)
                {
                    priceField.setText("");
                }
                else if (priceField.getText()=="")
                {   priceField.setText("0");
                    priceField.editMode=false;
                }
                cMAIN.pendingAction = "DTT_PRECIOS";
            }
            this.showNotify();
            break;



            // These keys fall through to the repaint at the end; any other key returns without
            // one.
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

    public void showNotify()
    {
        super.showNotify();
        try
        {
            cMAIN.currentScreen = this;

            if (cMAIN.pendingAction != null)
            {
                if (cMAIN.pendingAction == "DTT_PRODUCTOS" || cMAIN.pendingAction == "ITEM_PRECIO"|| cMAIN.pendingAction == "DTT_PRECIOS")
                {
                    // The code is rewritten from the current record, so a product picked in the
                    // list screen replaces what was typed.
                    codeField.setText(cMAIN.products.fields[0].toString());
                    if (cMAIN.pendingAction == "DTT_PRODUCTOS" )
                        searchProduct(codeField.getText());
                        
                    // Stock is column 3; a comma decimal becomes a dot, and unparsable text leaves
                    // 0, which like any value at or below zero shows the name in red.
                    String stockText=cMAIN.products.fields[3].toString();
                    float stock=Float.parseFloat("0");
                    try {stock=Float.parseFloat(stockText.replace(',','.'));} catch(Exception e){}

                    String nombre=cMAIN.products.fields[1].toString();

                    if (stock<=0)
                        descriptionField.setText(nombre,App.labelRed);
                    else
                        descriptionField.setText(nombre,App.labelBlack);

                    System.out.println("lPRECIO.Texto:"+priceChoice.selectedText);
                    if (cMAIN.pendingAction != "DTT_PRECIOS")
                    {
                        System.out.println("aaaaaaaaaaaaaaaaaa"+priceField.getText());
                        // List labels read "[n] -> value" as built by searchProduct; substring(7)
                        // drops that seven-character prefix, e.g. "[2] -> 12.5" gives "12.5",
                        // which only fits single-digit n.
                        priceField.setText(""+priceChoice.selectedText.substring(7));
                    }
                    else
                        System.out.println("bbbbbbbbbbbbbbbbbbb"+priceField.getText());

                    // The leading "0" gives "0" for an empty field and "02" for "2".
                    String qtyString="0"+quantityField.getText();

                    this.pendingItem.set(cMAIN.products.fields[0].toString(),descriptionField.getText(),priceField.getValue(),qtyString,"0","0","0");
                    // Totals are recalculated only when set left a code in pendingItem.
                    if(this.pendingItem.code!=null)
                    {
                        this.pendingItem.recalculate();
                        this.refreshTotals();                                            
                    }

                }

                // Cleared whatever its value, so each pending action is applied at most once.
                cMAIN.pendingAction = null;
            }
        }
        catch(Exception e)
        {
            System.out.println("Error shownotify :"+e);
        }
        System.out.println("SHOWNOTIFY");
    }

    /**
     * Writes pendingItem's code and amounts back into the fields with three decimals; errors are
     * only printed so showNotify carries on.
     */
    private void refreshTotals()
    {
        try
        {
            codeField.setText(this.pendingItem.code);
            priceField.setText(cMAIN.formatNumber(pendingItem.price, 3));
            totalField.setText(cMAIN.formatNumber(pendingItem.netTotal, 3));
            ivaField.setText(cMAIN.formatNumber(pendingItem.grossTotal, 3));                 
        }
        catch(Exception e)
        {
            System.out.println("Error "+e);
        }
    }
    
    public void searchProduct(String text)
    {        

        System.out.println("BuscarProducto:"+text);
        // On a match the price list is rebuilt from column 7 onward of the current record.
        if (cMAIN.products.findByKey(text))
        {
            
            System.out.println("frMITEM 4");
            
            cMAIN.pendingAction = "DTT_PRODUCTOS";
            // Columns from 7 on are prices (Precio 1 to 4 in ProductTable), so 11 columns give 4
            // entries, "[1] -> ..." to "[4] -> ...", with values "1" to "4".
            int subItems=(cMAIN.products.fields.length-7);
            String[] lblIZQ= new String[subItems];
            String[] lblDER= new String[subItems];
            
            for(int i=0;i<subItems;i++)//1,2,3,4...
            {
                System.out.println("["+(i+1)+"] -> "+cMAIN.products.fields[i+7].toString());
                // Commas become dots so the text after the prefix is a dot-decimal price.
                lblIZQ[i]="["+(i+1)+"] -> "+cMAIN.products.fields[i+7].toString().replace(',','.');
                lblDER[i]=""+(i+1);
            }

            priceChoice.replaceItems(lblIZQ);
            priceChoice.setValues(lblDER);
            // The first price is selected after every search.
            priceChoice.selectByValue("1");
        }
        else
        {
            descriptionField.setText("NO ENCONTRADO!!!");
            priceField.setText("0,0");
            totalField.setText("0,0");
            // Cleared so the showNotify that keyPressed runs next leaves these not-found texts in
            // place.
            cMAIN.pendingAction = null;
            
        }   
        descriptionField.relayout();
                    
    }

    /**
     * Limpia Qty y Bonus
     */
    public void clearFields()
    {
        System.out.println("LimpiaCampos");
        // Resets quantity to 1 and bonus to 0 and clears their edit flags, leaving code and price
        // as they are.
        quantityField.setText("1");   quantityField.handled=false; quantityField.editMode=false;
        bonusField.setText("0");   bonusField.handled=false; bonusField.editMode=false;
    }
    /**
     * Resets the item fields for a new entry and puts focus back on the code field.
     */
    public void resetItemFields()
    {//Resetea los campos del item
        priceField.setText("0,0");
        totalField.setText("0,0");
        
        codeField.setText("");
        descriptionField.setText("");
        this.quantityField.handled=false;this.quantityField.editMode=false;
        this.bonusField.handled=false;this.bonusField.editMode=false;
        this.selectItem(this.codeField);
    }


};
