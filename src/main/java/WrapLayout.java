/*
 * Flows a form's items left to right into rows, wrapping when the next item would pass the line
 * width, and records each item's origin inside the container. measure must run before paint and
 * findItemForKey, since both read the rows it builds; it also focuses the first focusable item
 * once and sets arrowFlags. Up and down move between rows toward the focusable item whose centre
 * is nearest the horizontal position kept in lastFocusedX, while left and right step through the
 * item order.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Layout objects are used to implement the layout for the component Form.
 * Each layout object must measure the size of the container Form
 * based on the layout properties of its contained items.
 */
public class WrapLayout extends GridItemList
{

    /**
     * List of rows, each a CommandSet of items in display order, rebuilt by every measure.
     */
    private CommandSet rows = null;
    private CommandSet currentRow = null;
    private int rowWidth;
    private int rowHeight;
    /**
     * Horizontal centre kept across successive up/down moves so the column does not drift; -1
     * means unset, and left or right moves reset it.
     */
    private int lastFocusedX = -1;
    /**
     * Top of the next row to flush, advanced by rowHeight plus spacingY per row.
     */
    private int rowY;

    public void measure(Item item, int firstLineWidth, int lineWidth)
    {
        FormItem form = (FormItem)item;
        this.container = form;
        Item[] items = form.getItems();

        this.wrapAround = form.wrapAround;
        this.rowHeight = 0;
        this.rowWidth = 0;
        this.width = 0;
        this.height = 0;
        this.currentRow = new CommandSet();
        this.rows = new CommandSet();
        boolean hasFocusables = false;
        this.rowY = 0;
        for( int ii = 0; ii < items.length; ii++ )
        {
            Item nextItem = items[ii];
            // remember whether any item is focusable
            if (nextItem.appearanceMode != 0) hasFocusables=true;
            placeItem(ii, nextItem, firstLineWidth, lineWidth);
        }
        // Flushes the last open row; with flags 0 it stays at the left.
        this.flushRow(lineWidth, 0);
        if (!hasFocusables)
            this.arrowFlags = 0;
        else
            this.arrowFlags = 3;
    }

    public void placeItem(int ii, Item nextItem, int firstLineWidth, int lineWidth)
    {
        int flags = nextItem.getFlags();
        // Items with 0x800 are measured with that bit cleared, then get it back, and always start
        // a new row.
        boolean fullWidth = (flags & 0x800) == 0x800;
        if (fullWidth)
        {
            // remove fullWidth to calculate it's intended width and height
            nextItem.setFlags(flags ^ 0x800);
        }
        // enabled is cleared at the first focusable item, so only the first measure picks an
        // initial focus.
        if (this.enabled && nextItem.appearanceMode != 0)
        {
            // this is the first focusable item, make it focused
            this.selectItemAt( ii, nextItem);
            this.enabled = false; // layout has been initialized
        }
        int itemWidth = nextItem.getContentWidth(firstLineWidth, lineWidth);
        int itemHeight = nextItem.getContentHeight(firstLineWidth, lineWidth);
        if (fullWidth)
        {
            nextItem.setFlags(flags);
        }
        // 0x100 starts a new row before the item; 0x200 ends the row after it.
        if (0x100 == (flags & 0x100) || fullWidth)
        {
            // close current row before rendering this
            this.flushRow(lineWidth, flags);
        }
        // The row wraps when the next item would pass lineWidth.
        if( this.rowWidth + this.spacingX + itemWidth > lineWidth)
        {
            // E.g. lineWidth 100, spacingX 4, two items of 30 giving rowWidth 64, and a third of
            // 40: 64 + 4 + 40 = 108 > 100, so it starts a new row.
            this.flushRow(lineWidth, flags);
        }
        this.rowWidth += itemWidth;
        // The first item of a row sets its height; later ones raise it to the tallest and add one
        // spacingX to rowWidth.
        if (this.currentRow.size() == 0)
        {
            this.rowHeight = itemHeight;
        }
        else
        {
            if (this.rowHeight < itemHeight)
            {
                this.rowHeight = itemHeight;
            }
            this.rowWidth += this.spacingX;
        }
        this.currentRow.add(nextItem);
        if (0x200 == (flags & 0x200))
        {
            this.flushRow(lineWidth, flags);
        }
    }

    private void flushRow(int lineWidth, int flags)
    {
        if (this.currentRow.size() == 0) return; // no row
        // Starts as lineWidth less the gaps between items and ends as the free space after every
        // width; e.g. width 100, three items of 20, spacing 5: 100 - 10 - 60 = 30.
        int widthLeft = lineWidth - (this.currentRow.size() - 1) * this.spacingX;//espacio pz spacing
        int columnX = 0;
        int columnY = this.rowY;
        int maxY = columnY + this.rowHeight;
        this.rowY+= this.rowHeight + this.spacingY;
        int alignment = 0;
        int rowX = 0;//relative x
        for( int ii = 0; ii < this.currentRow.size(); ii++)
        {
            Item nextItem = (Item)this.currentRow.get(ii);
            nextItem.originY = columnY; // top of the row
            nextItem.originX = rowX; // originX is relative to the container board inside
            // Only with 0x800 set is each item laid out again against the width remaining from its
            // x.
            if (0x800 == (flags & 0x800))
            {
                // this item is going to right-to-left
                nextItem.layout(lineWidth - rowX, lineWidth - rowX);
            }
            rowX += nextItem.contentWidth;
            widthLeft -= nextItem.contentWidth;
        }
        Item item = (Item)this.currentRow.get(0);
        // The flags are those of the item that caused the flush. Value 2 pushes the row right by
        // all free space, 3 centres it with half (30 free gives 15), others keep it left; the loop
        // below overwrites the originX set above.
        switch (flags & 3)
        {
            case 2:
            columnX = widthLeft;
            break;
            case 3:
            columnX = widthLeft >> 1;
            break;
        }
        for( int ii = 0; ii < this.currentRow.size(); ii++)
        {
            Item nextItem = (Item)this.currentRow.get(ii);
            nextItem.originX = columnX;
            columnX += nextItem.contentWidth + this.spacingX;
            if (0x2000 == (flags & 0x2000))
            {
                nextItem.originY = this.height;
                if (0x2000 != (flags & 0x2000))
                {
                    alignment = flags & 0x30;
                    switch( alignment)
                    {
                        case 32:
                        nextItem.originY += this.rowHeight - nextItem.contentHeight;
                        break;
                        case 48:
                        nextItem.originY += (this.rowHeight - nextItem.contentHeight) >> 1;
                        break;
                    }
                }
            }
        }
        // spacingY is added only between rows, so n rows give the sum of their heights plus (n -
        // 1) spacingY.
        if (this.rows.size() == 0)
        {
            this.height += this.rowHeight;
        }
        else
        {
            this.height += this.spacingY + this.rowHeight ;
        }
        // Layout width is the widest row.
        if (this.rowWidth > this.width) this.width = this.rowWidth;

        this.rows.add(this.currentRow);
        this.rowWidth = 0;
        this.rowHeight = 0;
        this.currentRow = new CommandSet();
    }

    public void paint(Item item, int x, int y, int clipLeft, int clipRight, Graphics g)
    {
        // The graphics clip is read once and passed to paintItem for every item.
        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();
        Item nextItem;

        for( int row = 0; row < this.rows.size(); row++)
        {
            CommandSet rowItems = (CommandSet)this.rows.get(row);
            for( int col = 0; col < rowItems.size(); col++)
            {
                nextItem = (Item)rowItems.get(col);
                int itemX =  x + (nextItem).originX;
                int itemY = y + nextItem.originY;
                // The horizontal span is cut to the clip bounds, e.g. an item at 90 of width 40
                // with clipRight 100 paints from 90 to 100.
                int xStart = Math.max(clipLeft, itemX);
                int xEnd = Math.min(clipRight, itemX + nextItem.contentWidth);
                paintItem(nextItem, row, itemX, itemY, xStart,
                    xEnd, cX, cY, cW, cH, g);
            }
        }
    }

    public Item findItemForKey( int keyCode, int action )
    {
        if (this.rows.size() == 0) return null;
        Item[] items = this.container.getItems();
        // Without a valid focus index, the first focusable item is focused and returned whatever
        // the key.
        if (this.focusIndex < 0 || this.focusIndex >= items.length)
        {
            // first focus
            for( int ii = 0; ii < items.length; ii++)
            {
                if (items[ii].appearanceMode != 0)
                {
                    this.setItemAt(ii, items[ii], action);
                    return items[ii];
                }
            }
        }
        Item currentItem = this.focusIndex < 0 || this.focusIndex >= items.length ? null : items[this.focusIndex];

        int row = 0;
        int currentFocusX = 0;
        for( int ii = 0; ii < this.rows.size(); ii++)
        {
            CommandSet rowItems = (CommandSet)this.rows.get(ii);
            for( int nn = 0; nn < rowItems.size(); nn++)
            {
                Item item = (Item)rowItems.get(nn);
                if (item == currentItem)
                {
                    row = ii; // we found the row
                    // Focus x is the item's centre, e.g. originX 40 and width 20 give 50.
                    currentFocusX = item.originX + (item.contentWidth >> 1);
                    ii = 10000; // exit outer loop
                    break;
                }
            }
        }

        Item nextItem = null;
        // A game action arriving through KEY_NUM2, 8, 6 or 4 moves nothing here.
        if (Canvas.UP == action && Canvas.KEY_NUM2 != keyCode)
        {
            if (this.lastFocusedX == -1) this.lastFocusedX = currentFocusX;
            // Rows without focusable items are skipped; from the top row nothing is found and
            // nextItem stays null.
            while( row > 0)
            {
                row--;
                nextItem = this.nearestItem((CommandSet)this.rows.get(row), this.lastFocusedX);
                if (nextItem != null) break;
            }
        }
        else if (Canvas.DOWN == action && Canvas.KEY_NUM8 != keyCode)
        {
            if (this.lastFocusedX == -1) this.lastFocusedX = currentFocusX;
            while( row < this.rows.size() -1)
            {
                row++;
                nextItem = this.nearestItem((CommandSet)this.rows.get(row), this.lastFocusedX);
                if (nextItem != null) break;
            }
        }
        else if (Canvas.RIGHT == action && Canvas.KEY_NUM6 != keyCode)
        {
            this.lastFocusedX = -1;
            nextItem = this.nextItem( items, true, 1, false);
        }
        else if (Canvas.LEFT == action && Canvas.KEY_NUM4 != keyCode)
        {
            this.lastFocusedX = -1;
            nextItem = this.nextItem( items, false, 1, false);
        }

        if (nextItem != null)
        {
            // The found item's index in the form's items is looked up so the focus can be
            // recorded.
            for( int ii = 0; ii < items.length; ii++)
            {
                if (items[ii] == nextItem)
                {
                    this.setItemAt(ii, nextItem, action);
                    break;
                }
            }
            return nextItem;
        }
        // With no move made and no valid focus, focus falls back to the first focusable item.
        if (this.focusIndex < 0 || this.focusIndex >= items.length)
        {
            for( int ii = 0; ii < items.length; ii++)
            {
                Item item = items[ii];
                if (item.appearanceMode != 0)
                {
                    // first focusable item
                    this.setItemAt(ii, item, action);
                    return item;
                }
            }
        }
        return nextItem;
    }

    private Item nearestItem(CommandSet items, int atX)
    {
        Item nearest = null;
        Item focusable = null;
        // Only a strictly smaller distance replaces the best, so on a tie the earlier item wins,
        // e.g. at x 50 centres 40 and 60 both give 10 and the first is kept; a row with no
        // focusable item returns null.
        int minDiff = 60000;
        int distance = 0;
        int focusX = 0;
        for( int ii = 0; ii < items.size(); ii++)
        {
            Item item = (Item)items.get(ii);
            if (item.appearanceMode != 0)
            {
                focusX = item.originX + (item.contentWidth >> 1);
                distance = atX - focusX;
                if (distance < 0) distance = -distance;
                if (distance < minDiff)
                {
                    minDiff = distance;
                    nearest = item;
                }
            }
        }
        return nearest;
    }


}
