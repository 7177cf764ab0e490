import javax.microedition.lcdui.Graphics;

/**
 * Rounded border: thickness nested rings in one color.
 */
public class Shadow extends Overlay {
	private int color;
	private int arcWidth;
	private int arcHeight;

	public Shadow(int color, int thickness, int arcWidth, int arcHeight) {
		this.color = color;
		this.thickness = thickness;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(color);
		// Each ring is inset one pixel on every side. Thickness 3 on a 100 by 40 box draws 100x40,
		// 98x38 and 96x36.
		for (int i = 0; i < thickness; i++)
			g.drawRoundRect(x + i, y + i, width - 2 * i, height - 2 * i, arcWidth, arcHeight);
	}
}
