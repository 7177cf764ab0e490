import javax.microedition.lcdui.Graphics;

/**
 * Rounded box in one color, optionally ringed by a border of another color.
 */
public class RoundedBorder extends Layer {
	private int color;
	private int arcWidth;
	private int arcHeight;
	private int borderColor;

	public RoundedBorder(int color, int arcWidth, int arcHeight) {
		this(color, arcWidth, arcHeight, color, 0);
	}

	public RoundedBorder(int color, int arcWidth, int arcHeight, int borderColor, int borderWidth) {
		this.color = color;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
		this.borderColor = borderColor;
		this.thickness = borderWidth;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(color);
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		if (thickness > 0) {
			g.setColor(borderColor);
			for (int i = 0; i < thickness; i++)
				g.drawRoundRect(x + i, y + i, width - 2 * i, height - 2 * i, arcWidth, arcHeight);
		}
	}
}
