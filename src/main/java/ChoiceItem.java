/*
 * Shows a radio button or check box icon to the left of the item's text when the choice kind is
 * exclusive or multiple; other kinds lay out and draw exactly as the superclass does. layout
 * fetches the on and off icons, reserves a column as wide as the wider icon plus spacingX, and
 * lays the text out in what is left. It then records iconY and topShift, which drawContent uses to
 * place the icon and the text. The icons are built once and kept in static fields shared by every
 * instance, so they carry the color of whichever item built them first. setSelected only swaps
 * currentIcon between the two cached icons.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Choice and check box implementation.
 *
 */
public class ChoiceItem extends IconItem
{

    /**
     * Cached icon image for radio button on.
     */
    private static Image radioOnIcon;
    /**
     * Cached icon image for radio button off.
     */
    private static Image radioOffIcon;
    /**
     * Cached icon image for check box on.
     */
    private static Image checkOnIcon;
    /**
     * Cached icon image for check box off.
     */
    private static Image checkOffIcon;
    /**
     * Specifies is this a check box or radio button.
     */
    private boolean checkbox;
    /**
     * Icon for On state.
     */
    private Image onIcon;
    /**
     * Icon for Off state.
     */
    private Image offIcon;
    /**
     * Specifies the selected state.
     */
    public boolean selected;
    /**
     * Current icon used for display.
     */
    private Image currentIcon;
    /**
     * Width of the determined check/radio button icon.
     */
    private int iconAreaWidth;
    /**
     * Extra height of item if icon is larger then the text displayed.
     */
    private int topShift;
    /**
     * Specifies if this choice is selectable
     */
    public boolean selectable;
    /**
     * Specifies the choice type.
     */
    private int kind;
    /**
     * Specifies ifthe Off icon should be hidden.
     */
    private boolean hideOffIcon;
    /**
     * Icon vertical offset if icon is smaller then the text displayed.
     */
    private int iconY;

    /**
     * Only Choice.EXCLUSIVE and Choice.MULTIPLE make the item selectable; implicit and popup items
     * skip every icon branch in layout and drawContent.
     */
    public ChoiceItem(String text, Image image, int kind, Attributes style)
    {
        super(text, image, style);
        // 1 = radio box, 2 = check box
        selectable = kind == Choice.EXCLUSIVE || kind == Choice.MULTIPLE;
        this.kind = kind;
        checkbox = kind == Choice.MULTIPLE;

        appearanceMode = 3;
    }

    /**
     * Any kind other than EXCLUSIVE, MULTIPLE or IMPLICIT, including Choice.POPUP, maps to
     * "popup".
     */
    public String getKind()
    {
        String kindStr;
        if (kind == Choice.EXCLUSIVE)
        {
            kindStr = "radiobox";
        }
        else if (kind == Choice.MULTIPLE)
        {
            kindStr = "checkbox";
        }
        else if (kind == Choice.IMPLICIT)
        {
            kindStr = "listitem";
        }
        else
        {
            kindStr = "popup";
        }
        return kindStr;
    }

    public void layout(int w, int h)
    {
        if (!selectable)
        {
            super.layout(w, h);
            return;
        }

        // Icons are fetched only on the first layout, so onIcon and offIcon stay null until then.
        if (onIcon == null)
        {
            onIcon = buildOnIcon();
        }
        if (offIcon == null && !hideOffIcon)
        {
            offIcon = buildOffIcon();
        }

        // For example, 12-pixel check box icons with spacingX 2 give an indent of 14.
        int indent = onIcon.getWidth();
        if (!hideOffIcon && offIcon.getWidth() > indent)
        {
            indent = offIcon.getWidth();
        }

        indent += spacingX;
        iconAreaWidth = indent;

        int iconHeight = onIcon.getHeight();
        if (!hideOffIcon && offIcon.getHeight() > iconHeight)
        {
            iconHeight = offIcon.getHeight();
        }

        // The text gets the space left after the icon column, and the column is then added back so
        // contentWidth covers the icon and the text.
        super.layout(w - indent, h - indent);
        contentWidth += indent;

        // When the icon is taller than the text, the item grows to the icon's height and topShift
        // pushes the text down. For example, text 10 high and an icon 12 high give topShift 2 and
        // contentHeight 12.
        if (contentHeight < iconHeight)
        {
            topShift = iconHeight - contentHeight;
            contentHeight = iconHeight;
            iconY = 0;
        }
        else
        {
            // Layout icon: 0x10 = top, 0x20 = bottom, otherwise centered
            if ((flags & 0x10) == 0x10)
            {
                iconY = 0;
            }
            else if ((flags & 0x20) == 0x20)
            {
                iconY = contentHeight - iconHeight;
            }
            else
            {
                // For example, contentHeight 20 and an icon 12 high give iconY 4.
                iconY = (contentHeight - iconHeight) / 2;
            }
            topShift = 0;
        }

        // The icon is chosen here as well as in setSelected, because setSelected may run before
        // the icons exist.
        if (selected)
        {
            currentIcon = onIcon;
        }
        else
        {
            currentIcon = offIcon;
        }
    }

    /**
     * The check box icon is two nested squares crossed by both diagonals. The radio icon is a
     * square filled in this item's color, a white disc, and a smaller disc in the item color. Each
     * icon is drawn only on its first request and is reused from then on.
     */
    private Image buildOnIcon()
    {
        if (checkbox)
        {
            if (checkOnIcon == null)
            {
                checkOnIcon = Image.createImage(12, 12);
                Graphics icon = checkOnIcon.getGraphics();
		icon.setColor(this.color);
                icon.drawRect(0, 0, 11, 11);
                icon.drawRect(1, 1, 9, 9);
                icon.drawLine(0, 0, 11, 11);
                icon.drawLine(11, 0, 0, 11);
            }
            return checkOnIcon;
        }
        else
        {
            if (radioOnIcon == null)
            {
                radioOnIcon = Image.createImage(11, 11);
                Graphics icon = radioOnIcon.getGraphics();
                icon.setColor(this.color);
                icon.fillRect(0, 0, 12, 12);
                icon.setColor(255,255,255);
                icon.fillArc(1, 1, 9, 9, 0, 360);
                icon.setColor(this.color);
                icon.fillArc(3, 3, 5, 5, 0, 360);
            }
            return radioOnIcon;
        }
    }

    /**
     * Same outlines as buildOnIcon, without the cross or the inner dot.
     */
    private Image buildOffIcon()
    {
        if (checkbox)
        {
            if (checkOffIcon == null)
            {
                checkOffIcon = Image.createImage(12, 12);
                Graphics icon = checkOffIcon.getGraphics();
		icon.setColor(this.color);
                icon.drawRect(0, 0, 11, 11);
                icon.drawRect(1, 1, 9, 9);
            }
            return checkOffIcon;
        }
        else
        {
            if (radioOffIcon == null)
            {
                radioOffIcon = Image.createImage(11, 11);
                Graphics icon = radioOffIcon.getGraphics();
                icon.setColor(this.color);
                icon.fillRect(0, 0, 12, 12);
                icon.setColor(255,255,255);
                icon.fillArc(1, 1, 9, 9, 0, 360);
                
            }
            return radioOffIcon;
        }
    }

    /**
     * The icon is drawn at the item's left edge. x and contentLeft then move right by the icon
     * column and y moves down by topShift, so the superclass draws the text beside the icon.
     */
    public void drawContent(int x, int y, int contentLeft, int contentRight, Graphics g)
    {
        // Draw only icon
        if (selectable)
        {
            if (currentIcon != null)
            {
                g.drawImage(currentIcon, x, y + iconY, Graphics.TOP | Graphics.LEFT);
            }
            x += iconAreaWidth;
            contentLeft += iconAreaWidth;
            y += topShift;
        }
        super.drawContent(x, y, contentLeft, contentRight, g);
    }

    public void applyStyle(Attributes style)
    {
        super.applyStyle(style);
        if (selectable)
        {
            Attributes boxStyle = null;

            // Extract Radiobox/Checkbox style
            if (parent != null)
            {
                boxStyle = parent.style;

            }
        }
    }

    /**
     * Only the icon reference changes. If this runs before layout, currentIcon becomes null, and
     * the next layout picks the icon again from selected.
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
        if (selected)
        {
            currentIcon = onIcon;
        }
        else
        {
            currentIcon = offIcon;
        }
    }

    public void toggleSelected()
    {
        setSelected(!selected);
    }
}
