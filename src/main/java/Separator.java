import javax.microedition.lcdui.Graphics;

/**
 * Plain rectangular border, thickness pixels wide.
 */
public class Separator extends Overlay {
	private int color;

	public Separator(int color, int thickness) {
		this.color = color;
		this.thickness = thickness;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(color);
		for (int i = 0; i < thickness; i++)
			g.drawRect(x + i, y + i, width - 2 * i, height - 2 * i);
	}
}
