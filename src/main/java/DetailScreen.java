/*
 * Full-screen canvas that lists the order being built. Row 0 is an action row that shows "new
 * item" or a limit warning, and each later row is the label of one OrderLine. labels and keys are
 * parallel arrays that are rebuilt on every insert or remove. Element k of items belongs to row
 * k+1, and a deletion also removes the same index from cMAIN.workingOrder.lines. keyPressed moves
 * the selection with wraparound, deletes rows, and switches to the item form, the sector search or
 * the summary screen through shared cMAIN fields. recalcTotals sums quantity and netTotal over
 * items and then calls checkLimits, which rewrites row 0 against cMAIN.MAX_IMPORTE and
 * cMAIN.MAX_ITEMS.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DetailScreen extends Canvas implements CommandListener
{
    /*
    ///////////////////////////////////////////
    Esta pantalla muestra el pedido en curso,
    con los items que se van agregando.
    ////////////////////////////////////////////
     */
    private int visibleRows = 5;
    private int listHeight = 182;
    private int listWidth = 176;
    /**
     * Replaced in the constructor by the font height minus 2.
     */
    private int rowHeight = 12;
    private Image upArrow = null;
    private Image downArrow = null;
    public Font font;

    /**
     * Recomputed from items by recalcTotals and zeroed by clearItems, then shown in the footer.
     */
    private float totalCount = 0;
    private float totalAmount = 0;

    public String labels[] =
    {
        "[ N U E V O   I T E M ]"
    };
    /**
     * Kept the same length as labels. Only the key "NEW" opens the item form; row 0 is never deleted.
     */
    public String keys[] =
    {
        "NEW"
    };
    /**
     * Holds OrderLine objects, with element k shown as labels[k+1].
     */
    public Vector items = new Vector();

    /**
     * Indice del item seleccionado, por defecto será el item [NUEVO]
     */
    public int selectedIndex = 0;

    public boolean active = true;

    private Command backCommand = new Command("Atras", Command.ITEM, 2);
    private Command okCommand = new Command("Ok", Command.ITEM, 1);

    /**
     * CONSTRUCTOR DE LA CLASE
     */
    public DetailScreen()
    {
        // Arrow images that fail to load stay null, and paint then skips them.
        super.setFullScreenMode(true);
        try
        {
            upArrow = Image.createImage("/Iconos/FlechaUP2.png");

        }
        catch (Exception e)
        {
        }
        try
        {
            downArrow = Image.createImage("/Iconos/FlechaDOWN2.png");


        }
        catch (Exception e)
        {
        }
        font = Font.getDefaultFont();
        listHeight = getCanvas().getHeight();
        System.out.println("h:" + listHeight);
        // The list area is fixed at 131 pixels high, while its width follows the canvas.
        listHeight = 131;
        listWidth = getCanvas().getWidth();
        rowHeight = font.getHeight() - 2;

    }

    /**
     * The two checks are independent: back clears the selected product and returns to frmPedido,
     * and ok builds the summary screen on first use and shows it.
     */
    public void commandAction(Command c, Displayable s)
    {
        System.out.println("Entrar:" + active);
        if (c == backCommand)
        {
            cMAIN.selectedProduct = null;
            cMAIN.display.setCurrent(cMAIN.frmPedido);
        }
        if (c == okCommand)
        {
            cMAIN.currentScreen = null;
            if (cMAIN.summaryScreen == null)
            {
                cMAIN.summaryScreen = new OrderForm("Resumen del Pedido");
            }
            cMAIN.display.setCurrent(cMAIN.summaryScreen);


        }
    }

    public Canvas getCanvas()
    {
        return this;
    }

    /**
     * A window of up to visibleRows+1 rows is drawn under a header. Once selectedIndex reaches
     * visibleRows, the window ends at the selected row. For example, with visibleRows 5 and
     * selectedIndex 7, rows 2 to 7 are drawn in slots 0 to 5. limiteY stays 0, so every term that
     * adds it has no effect.
     */
    public void paint(Graphics g)
    {
        int limiteY = 0;
        if (labels.length == 0)
        {
            return;
        }
        int firstRow = 0;
        int lastRow = visibleRows;
        System.out.println("1");
        g.setColor(0xffffff);
        g.fillRect(0, 0, listWidth, listHeight);
        g.setColor(0xF05721);
        g.fillRect(0, 0, listWidth, rowHeight + limiteY);
        g.setColor(0);
        // The header shows the selected row and the number of item rows, which excludes row 0.
        g.drawString(" Cant   Producto   " + selectedIndex + "/" + (labels.length - 1), 0, rowHeight - 2, g.LEFT | g.BASELINE);
        g.setColor(0xF05721);
        g.drawLine(0, rowHeight + limiteY, listWidth, rowHeight + limiteY);

        System.out.println("2");


        g.setFont(font);
        // This captures the orange set for the header line, so unselected row text is drawn in
        // that color. It is restored on each pass because the divider changes the color to grey.
        int rowColor = g.getColor();

        // Scroll the visible window so the selected row stays on screen
        if (selectedIndex >= visibleRows)
        {
            firstRow = selectedIndex - visibleRows;
            lastRow = selectedIndex;
        }
        // lastRow may equal labels.length here, which is why the loop checks i before indexing.
        if (lastRow > labels.length)
        {
            lastRow = labels.length;
        }

        for (int i = firstRow; i <= lastRow; i++)
        {
            int j = i;
            if (selectedIndex >= visibleRows)
            {
                j = i - firstRow - limiteY;
            }
            g.setColor(rowColor);
            if (selectedIndex == i)
            {
                g.setColor(0xcccccc);
                g.fillRect(0, rowHeight + 1 + j * rowHeight + 1, listWidth, rowHeight - limiteY);
                g.setColor(0xF05721);
            }
            if (i < labels.length)
            {
                g.drawString(labels[i], 2, rowHeight * 2 + j * rowHeight - 1, g.LEFT | g.BASELINE);
                g.setColor(0xD8D5D5);
                g.drawLine(0, rowHeight + j * rowHeight + rowHeight + 1, listWidth, rowHeight * 2 + j * rowHeight + 1);
            }
            System.out.println("     for " + i);
        }

        // The down arrow appears when rows exist past the window. For example, 8 labels with
        // lastRow 5 show it.
        if (labels.length > lastRow + 1)
        {
            if (downArrow != null)
            {
                g.drawImage(downArrow, listWidth - 16, (listHeight - rowHeight) - 15, g.TOP | g.LEFT);
            }
        }
        // The up arrow appears once firstRow is at least 1, which means selectedIndex is 6 or more
        // with the default visibleRows.
        if (selectedIndex >= visibleRows + 1)
        {
            if (upArrow != null)
            {
                g.drawImage(upArrow, listWidth - 16, rowHeight + 1, g.TOP | g.LEFT);
            }
        }
        System.out.println("   TOTAL:" + totalAmount + "  BUL:" + totalCount);
        g.setColor(0x505558);
        g.fillRect(0, listHeight - rowHeight + 4, listWidth, 45);
        g.setColor(0xffffff);
        // The footer band begins just above listHeight, and both text lines are drawn on it in
        // white.
        g.drawString("Bul:" + cMAIN.formatNumber(totalCount, 0) + " - Tot: " + cMAIN.formatNumber(totalAmount, 2) + "$", 2, listHeight + 2 - limiteY, g.LEFT | g.BASELINE);
        g.drawString("OK                    Atras", listWidth / 2, listHeight + rowHeight - limiteY - limiteY, g.HCENTER | g.BASELINE);
    }

    public void keyPressed(int keyCode)
    {
        System.out.println("keyCode:" + keyCode + " getGameAction(keyCode):" + getGameAction(keyCode));




        // The game action is checked first. FIRE returns at once without a repaint, while the
        // other cases fall through to the raw key switch below.
        switch (getGameAction(keyCode))
        {
            case Canvas.UP:
                selectedIndex--;
                if (selectedIndex < 0)
                {
                    selectedIndex = labels.length - 1;
                }
                break;
            case Canvas.DOWN:
                selectedIndex += 1;
                if (selectedIndex >= labels.length)
                {
                    selectedIndex = 0;
                }
                break;
            case Canvas.RIGHT:


                // This screen is pushed onto cMAIN.screenStack before the sector list, which is
                // built once and reused, takes over.
                cMAIN.screenStack.push(this);
                if (cMAIN.LISTASector == null)
                {
                    cMAIN.LISTASector = new T9SearchList("Buscar por Sector", "DTT_GRILLA_SECTORPROD", cMAIN.sectors);
                }
                cMAIN.display.setCurrent(cMAIN.LISTASector);
                break;
            case Canvas.FIRE:
                if (keys[selectedIndex].equals("NEW"))
                {
                    if (cMAIN.itemForm == null)
                    {
                        cMAIN.itemForm = new ItemSelectionForm();
                    }
                    cMAIN.itemForm.resetItemFields();
                    cMAIN.display.setCurrent(cMAIN.itemForm);
                }
                return;
        }
        System.out.println("keyCode  ------- > :" + keyCode);
        switch (keyCode)
        {
            // These two key codes run the same paths as the OK and back commands, then return
            // without a repaint.
            case -21:
                commandAction(okCommand, this);
                return;
            case -22:
                commandAction(backCommand, this);
                return;
            case KEY_POUND:
                // Row 0 is the "new item" row, so item indexes are one less than row indexes
                try
                {
                    if (selectedIndex > 0 && !keys[selectedIndex].equals("NEW"))
                    {
                        // For example, labels [NEW, A, B] with row 2 selected become [NEW, A],
                        // selectedIndex becomes 1, and element 1 is removed from items and from
                        // the order lines.
                        removeItem(selectedIndex);
                        // The selection moves up one row, and that row index minus one is the item
                        // index. Items and cMAIN.workingOrder.lines are trimmed in step with
                        // labels.
                        items.removeElementAt(--selectedIndex);
                        cMAIN.workingOrder.lines.removeElementAt(selectedIndex);
                        recalcTotals();
                    }
                }
                catch (Exception e)
                {
                    System.out.println("Error de Borrado: " + e);
                }
                // After a deletion the counts fall, so row 0 may return from a limit warning to
                // the new-item row.
                checkLimits();
                break;
        }

        super.repaint();
    }

    public void showNotify()
    {
        try
        {
            // Totals are rebuilt from items each time the screen is shown, and a failure there is
            // only printed.
            recalcTotals();

        }
        catch (Exception e)
        {
            System.out.println("Error showNotify " + e);
        }

        checkLimits();

        super.showNotify();
    }
    
    /**
     * The new row goes after the last row with an empty key. FIRE therefore does nothing on it,
     * and it can be deleted with the pound key.
     */
    public void addItem(OrderLine item)
    {
        int end = labels.length;
        insertItem(item.describe(), "", end);
        items.addElement(item);
    }

    /**
     * Adds the line to cMAIN.workingOrder only; labels and items are filled separately by addItem.
     */
    public void saveItem(OrderLine item, long newKey, int index)
    {
        cMAIN.workingOrder.addLine(item);
    }

    /**
     * Unlike clearItems, this leaves the totals and the item form as they are.
     */
    public void resetItems()
    {
        labels = new String[]
        {
            "[NUEVO ITEM]"
        };
        keys = new String[]
        {
            "NEW"
        };
        items = new Vector();
        selectedIndex = 0;
    }

    /**
     * Copies every row except index into arrays one shorter. If index matches no row, the last
     * copy does not fit, the exception is printed and the final row is dropped.
     */
    public void removeItem(int index)
    {
        int j = 0;
        int end = labels.length;
        String[] newStrings = new String[end - 1];
        String[] newKeys = new String[end - 1];
        for (int i = 0; i < end; i++)
        {
            try
            {
                if (i != index)
                {
                    newStrings[j] = labels[i];
                    newKeys[j] = keys[i];
                    j++;
                }
            }
            catch (Exception e)
            {
                System.out.println("Error delteItem:" + e);
            }
        }
        labels = newStrings;
        keys = newKeys;
    }

    /**
     * Places str at position i and shifts later rows down; i equal to labels.length appends. For
     * example, [NEW, A] with "B" at 1 becomes [NEW, B, A].
     */
    public void insertItem(String str, String key, int i)
    {
        int j = 0;
        int end = labels.length;
        String[] newStrings = new String[end + 1];
        String[] newKeys = new String[end + 1];
        for (int k = 0; k < end + 1; k++)
        {
            try
            {
                if (k == i)
                {
                    newStrings[k] = str;
                    newKeys[k] = key;
                }
                else
                {
                    newStrings[k] = labels[j];
                    newKeys[k] = keys[j];
                    j++;
                }
            }
            catch (Exception e)
            {
                System.out.println("Error Insert:" + e);
            }
        }
        labels = newStrings;
        keys = newKeys;
    }

    public void recalcTotals()
    {
        totalCount = 0;
        totalAmount = 0;

        System.out.println("items:" + items.size());
        Enumeration E = items.elements();
        while (E.hasMoreElements())
        {
            // Every element of items must be an OrderLine, or this cast throws.
            OrderLine currentitem = (OrderLine) E.nextElement();
            totalCount += currentitem.quantity;
            totalAmount += currentitem.netTotal;
            System.out.println("Cant:" + currentitem.quantity + "PT:" + currentitem.netTotal + "   TOTAL:" + totalAmount + "  BUL:" + cMAIN.formatNumber(totalCount, 0));
        }
        System.out.println("Antes VerificaLimites");
        checkLimits();
        System.out.println("Despues VerificaLimites");
    }

    private void checkLimits()
    {
        // The amount limit is checked before the item count. The count compares item rows,
        // labels.length minus 1, for equality, so a MAX_ITEMS of 10 triggers the warning at 11
        // labels. A key other than "NEW" stops FIRE from opening the item form.
        if (totalAmount >= cMAIN.MAX_IMPORTE)
        {
            labels[0] = " Limite de " + cMAIN.MAX_IMPORTE + "$ Superado! ";
            keys[0] = "LIMITE1";
        }
        else if (labels.length - 1 == cMAIN.MAX_ITEMS)
        {
            labels[0] = " Limite de " + cMAIN.MAX_ITEMS + " Items Alcanzado!";
            keys[0] = "LIMITE2";
        }
        else
        {
            labels[0] = "   [ N U E V O    I T E M ]";
            keys[0] = "NEW";
        }
    }

    /**
     * Unlike resetItems, this also zeroes the totals and clears the item form's fields.
     */
    public void clearItems()
    {
        System.out.println("Limpia");
        labels = new String[]
        {
            "   [ N U E V O    I T E M ]"
        };
        keys = new String[]
        {
            "NEW"
        };
        totalCount = 0;
        totalAmount = 0;
        items = new Vector();
        selectedIndex = 0;
        // Expects cMAIN.itemForm to be non-null.
        cMAIN.itemForm.clearFields();
    }
}
