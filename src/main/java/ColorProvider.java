/*
 * Resolves an integer color from a stored index. When the system-color flag is off, the index
 * itself is the color. When the flag is on, the index is looked up through App.display, and -1
 * passes through unchanged. getColorValue keeps the first resolved value.
 */
import javax.microedition.lcdui.Display;

public class ColorProvider
{
    private int colorIndex;
    private boolean useSystemColor;
    
    private transient Integer cachedColor;
    
    public ColorProvider(int index, boolean useSystem)
    {
        this.colorIndex = index;
        this.useSystemColor = useSystem;
    }
    
    /**
     * The first successful call fixes the value for this instance, so later calls never consult
     * App.display again. If the display is still null on that first call, resolveColor's exception
     * propagates and nothing is cached.
     */
    public Integer getColorValue()
    {
        /*
         * Cache the resolved color.
         */
        if (cachedColor == null)
            cachedColor = new Integer(resolveColor());
        return cachedColor;
    }

    public int resolveColor()
    {
        if (!useSystemColor)
            return colorIndex;
        if (colorIndex == -1)
            return -1;
        
        Display d = App.display;
        if (d == null)
            throw new IllegalStateException();
        return d.getColor(colorIndex);
    }

    @Override
    public String toString()
    {
        // Falls back to the default Object text when no display is available, so printing never
        // throws.
        try
        {
            return ""+resolveColor();
        }
        catch (IllegalStateException ex)
        {
            return super.toString();
        }
    }

    public ColorProvider()
    {
    }
}
