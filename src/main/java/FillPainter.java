/*
 * Paints a solid rectangle in a color that is taken from a ColorProvider on the first paint and
 * then cached, so later paints skip the provider.
 */
import javax.microedition.lcdui.Graphics;

public class FillPainter extends Layer {
	private int color;
	private ColorProvider source;
	private boolean colorLoaded;
	
	public FillPainter(ColorProvider source) {
		this.source = source;
		colorLoaded = false;
	}
	
	public void paint(int x, int y, int width, int height, Graphics graphics) {
		// The color is fetched once, then the provider is released
		if (!colorLoaded) {
			color = source.resolveColor();
			colorLoaded = true;
			source = null;
		}
		graphics.setColor(color);
		// The fill is one pixel wider than the given width.
		graphics.fillRect(x, y, width + 1, height);
	}
	
	public FillPainter() {
	}
}
