/*
 * Paints a solid bar in one color that grows in steps from startHeight toward the height given to
 * paint, staying vertically centred. Any change of position restarts the growth, and each update
 * call adds one step.
 */
import javax.microedition.lcdui.Graphics;

public class AnimatedBar extends Layer {
	private int lastX;
	private int lastY;
	private int currentHeight;
	private int targetHeight;
	private boolean animating;
	private int color;
	private int startHeight;
	private int stepHeight;

	public AnimatedBar(int color, int startHeight, int stepHeight) {
		this.color = color;
		this.startHeight = startHeight;
		this.stepHeight = stepHeight;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
		if (x != lastX || y != lastY) {
			lastX = x;
			lastY = y;
			currentHeight = startHeight;
			targetHeight = height;
			animating = true;
		}
		if (animating) {
			int delta = height - currentHeight;
			height = currentHeight;
			// The bar is moved down by half the missing height to keep it centred. For example, a
			// target of 40 with a current height of 10 moves y down by 15.
			y += delta / 2;
		}
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	/**
	 * This returns true on every step, including the one that reaches the target.
	 */
	public boolean update() {
		if (animating) {
			currentHeight += stepHeight;
			if (currentHeight >= targetHeight) {
				animating = false;
			}
			return true;
		} else {
			return false;
		}
	}

	public AnimatedBar() {
	}
}
