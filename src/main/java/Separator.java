/**
 * Plain rectangular border, thickness pixels wide: a Shadow with square corners.
 */
public class Separator extends Shadow {

	public Separator(int color, int thickness) {
		// Arcs of 0 make drawRoundRect draw square corners.
		super(color, thickness, 0, 0);
	}
}
