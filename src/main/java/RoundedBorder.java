import javax.microedition.lcdui.Graphics;

/**
 * Rounded box in one color, optionally ringed by a border of another color.
 */
public class RoundedBorder extends Layer {
	private int color;
	private int arcWidth;
	private int arcHeight;
	private Shadow border;

	public RoundedBorder(int color, int arcWidth, int arcHeight) {
		// A border width of 0 makes the Shadow draw nothing, leaving a plain filled box.
		this(color, arcWidth, arcHeight, color, 0);
	}

	public RoundedBorder(int color, int arcWidth, int arcHeight, int borderColor, int borderWidth) {
		this.color = color;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
		// The ring uses the same arcs, so it follows the fill's corners.
		this.border = new Shadow(borderColor, borderWidth, arcWidth, arcHeight);
		// Reported as the border width for an item that has no border of its own.
		this.thickness = borderWidth;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(color);
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		border.paint(x, y, width, height, g);
	}
}
