/*
 * Holds one style's resolved margins, padding, spacing, layout flags, colour, font, background and
 * border, plus optional extra properties kept as parallel key and value arrays. Each typed getter
 * scans keys in order and returns the value at the same index in values. The getters return null
 * when keys is null or the key is absent. getIntValue turns a ColorProvider value into a number
 * through getColorValue. getColor resolves the style's own colour through colorSource when one is
 * set.
 */
import javax.microedition.lcdui.Font;

public class Attributes {
	public int marginLeft;
	public int marginRight;
	public int marginTop;
	public int marginBottom;
	public int paddingLeft;
	public int paddingRight;
	public int paddingTop;
	public int paddingBottom;
	public int spacingY;
	public int spacingX;
	public String label;
	public final int layoutFlags;
	public static final Boolean TRUE_VALUE = Boolean.TRUE;
	public static final Boolean FALSE_VALUE = Boolean.FALSE;
	public final Layer background;
	public final Overlay border;
	private final ColorProvider colorSource;
	public final Font font;
	public final int color;
	/**
	 * values[i] belongs to keys[i], so values must be at least as long as keys or a matching key
	 * past its end throws.
	 */
	private final Object[] values;

	private final short[] keys;

	public Attributes(int marginLeft, int marginRight, int marginTop, int marginBottom, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom, int spacingY, int spacingX, int layoutFlags, int color,
			ColorProvider colorSource, Font font, Layer background, Overlay border, short[] keys, Object[] values) {
		this.marginLeft = marginLeft;
		this.marginRight = marginRight;
		this.marginTop = marginTop;
		this.marginBottom = marginBottom;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.paddingTop = paddingTop;
		this.paddingBottom = paddingBottom;
		this.spacingY = spacingY;
		this.spacingX = spacingX;
		this.layoutFlags = layoutFlags;
		this.color = color;
		this.colorSource = colorSource;
		this.font = font;
		this.background = background;
		this.border = border;
		this.values = values;
		this.keys = keys;
	}

	/**
	 * With duplicate keys only the first match counts, and a stored null gives null rather than
	 * the string "null".
	 */
	public String getStringValue(int key) {
		if (keys == null)
			return null;
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == key) {
				Object value = values[i];
				if (value != null) {
					return value.toString();
				}
				return null;
			}
		}
		return null;
	}

	public Object getRawValue(int key) {
		if (keys == null)
			return null;
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == key) {
				return values[i];
			}
		}
		return null;
	}

	public Integer getIntValue(int key) {
		if (keys == null)
			return null;
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == key) {
				Object value = values[i];
				if (value instanceof ColorProvider)
					return ((ColorProvider) value).getColorValue();
				// A null value returns null; any other type that is neither ColorProvider nor
				// Integer makes this cast throw ClassCastException.
				return (Integer) value;
			}
		}
		return null;
	}

	public Boolean getBooleanValue(int key) {
		if (keys == null)
			return null;
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == key) {
				// Like getIntValue, a stored value that is not a Boolean makes this cast throw.
				return (Boolean) values[i];
			}
		}
		return null;
	}

	public void releaseBackground() {
		if (background != null)
			background.release();
	}

	/**
	 * TitleBar uses this as its text colour: colorSource when present, otherwise color.
	 */
	public int getColor() {
		if (this.colorSource != null) {
			return this.colorSource.resolveColor();
		}
		return this.color;
	}
}
