import javax.microedition.lcdui.Font;

/**
 * Style bundle made of fixed geometry fields plus a lookup held in parallel keys/values arrays.
 */
public class Attributes {
	public int x;
	public int y;
	public int width;
	public int height;
	public int anchor;
	public int padPixels;
	public int gapPixels;
	public int border;
	public int bleed;
	public int flexibility;
	public String label;
	public final int columns;
	public static final Boolean TRUE_VALUE = Boolean.TRUE;
	public static final Boolean FALSE_VALUE = Boolean.FALSE;
	public final Layer handler;
	public final Overlay renderer;
	private final ColorProvider valueSource;
	public final Font font;
	public final int defaultValue;
	private final Object[] values;

	private final short[] keys;

	/**
	 * Parameters map to shifted fields: width goes to anchor, origWidth to width, origLabel to
	 * defaultValue.
	 */
	public Attributes(int x, int y, int origWidth, int origHeight, int width, int origPadPixels, int origGapPixels, int origBorder, int origBleed, int origFlexibility, int columns, int origLabel,
			ColorProvider origValueSource, Font font, Layer origHandler, Overlay origRenderer, short[] keys, Object[] values) {
		this.x = x;
		this.y = y;
		this.width = origWidth;
		this.height = origHeight;
		this.anchor = width;
		this.padPixels = origPadPixels;
		this.gapPixels = origGapPixels;
		this.border = origBorder;
		this.bleed = origBleed;
		this.flexibility = origFlexibility;
		this.columns = columns;
		this.defaultValue = origLabel;
		this.valueSource = origValueSource;
		this.font = font;
		this.handler = origHandler;
		this.renderer = origRenderer;
		this.values = values;
		this.keys = keys;
	}

	/**
	 * keys[i] pairs with values[i] and the first match wins. A null keys array or a missing key
	 * gives null.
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
				// A ColorProvider value resolves to its colour. Any other value that is not an
				// Integer throws ClassCastException.
				if (value instanceof ColorProvider)
					return ((ColorProvider) value).getColorValue();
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
				return (Boolean) values[i];
			}
		}
		return null;
	}

	public void invokeHandler() {
		if (handler != null)
			handler.invoke();
	}

	/**
	 * TitleBar uses this as its text colour: valueSource when present, otherwise defaultValue.
	 */
	public int getSize() {
		if (this.valueSource != null) {
			return this.valueSource.resolveColor();
		}
		return this.defaultValue;
	}
}
