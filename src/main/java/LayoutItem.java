import javax.microedition.lcdui.Graphics;

/**
 * Layout objects are used to implement the layout for the component Form.
 * Each layout object must measure the size of the container Form
 * based on the layout properties of its contained items.
 */
public abstract class LayoutItem
{
	/**
	 * Base for layouts: holds the measured size and the spacing and alignment settings taken from a
	 * style.
	 */
	public int width;
    public int height;
    public int spacingY;
	public int spacingX;
	public int styleFlags;
	public boolean centered;
	public boolean rightAligned;
	public Item owner;
	public boolean dirty;


	abstract public void measure(Item item, int firstLineWidth, int lineWidth);

	abstract public void paint(Item item, int x, int y, int clipLeft, int clipRight, Graphics g);

	public boolean animate()
	{
		return false;
	}

	public void applyStyle(Attributes style)
	{
		this.spacingX = style.spacingX;
		this.spacingY = style.spacingY;
		this.styleFlags = style.layoutFlags;
		// Bits 1 and 2 both set mean centred; bit 2 alone means right-aligned; otherwise
		// neither.
		if ((this.styleFlags & 3) == 3)
		{
			this.centered = true;
			this.rightAligned = false;
		}
		else
		{
			this.centered = false;
			if ((styleFlags & 2) == 2)
			{
				this.rightAligned = true;
			}
			else
			{
				this.rightAligned = false;
			}
		}
	}
}
