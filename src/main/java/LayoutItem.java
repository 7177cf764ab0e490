import javax.microedition.lcdui.Graphics;

/**
 * Layout objects are used to implement the layout for the component Form.
 * Each layout object must measure the size of the container Form
 * based on the layout properties of its contained items.
 */
public abstract class LayoutItem
{
	/**
	 * Base for layouts: holds the measured size and the spacing and fill settings taken from a
	 * style.
	 */
	public int width;
    public int height;
    public int spacingY;
	public int spacingX;
	public int styleFlags;
	public boolean fillWidth;
	public boolean fillHeight;
	public Item owner;
	public boolean dirty;


	abstract public void measure(Item item, int width, int height);

	abstract public void paint(Item item, int clipX, int clipY, int clipWidth, int clipHeight, Graphics g);

	public boolean isFocusable()
	{
		return false;
	}

	public void applyStyle(Attributes style)
	{
		this.spacingX = style.spacingX;
		this.spacingY = style.spacingY;
		this.styleFlags = style.layoutFlags;
		// Bits 1 and 2 both set mean fill width only; bit 2 alone means fill height; otherwise
		// neither fills.
		if ((this.styleFlags & 3) == 3)
		{
			this.fillWidth = true;
			this.fillHeight = false;
		}
		else
		{
			this.fillWidth = false;
			if ((styleFlags & 2) == 2)
			{
				this.fillHeight = true;
			}
			else
			{
				this.fillHeight = false;
			}
		}
	}
}
