import javax.microedition.lcdui.Graphics;

/**
 * Border painter of a style: drawn over the edge of an item or screen.
 */
public abstract class Overlay {
	/**
	 * Border width in pixels; Shadow draws one ring per pixel.
	 */
	public int thickness;

	public abstract void paint(int x, int y, int width, int height, Graphics g);
}
