import javax.microedition.lcdui.Graphics;

/**
 * Background painter of a style: fills the area behind an item or screen.
 */
public abstract class Layer {
	/**
	 * Border width drawn by this painter; an item without a border uses it as its border width.
	 */
	public int thickness;

	/**
	 * Fills the box at x, y of the given width and height.
	 */
	public abstract void paint(int x, int y, int width, int height, Graphics g);

	/**
	 * Advances an animation; true while the painter needs repainting.
	 */
	public boolean update() {
		// The default painter never animates.
		return false;
	}

	/**
	 * Releases held resources; called when the style cache is flushed.
	 */
	public void release() {
	}
}
