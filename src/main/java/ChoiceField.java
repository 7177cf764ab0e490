import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

/**
 * Text input item: the label plus the edited text (TitleBar content). NUMERIC takes digits,
 * DECIMAL digits and one '.' (from '*' or '#'), ANY multi-tap letters from the T9 key table.
 */
public class ChoiceField extends TitleBar {
	public int maxSize;
	public int constraints;
	private int lastKey = -1;
	private int tapIndex;
	private long lastTime;

	public ChoiceField(String label, String text, int maxSize, int constraints) {
		this(label, text, maxSize, constraints, null);
	}

	public ChoiceField(String label, String text, int maxSize, int constraints, Attributes style) {
		super(label, text, 3, style);
		this.maxSize = maxSize;
		this.constraints = constraints;
	}

	public String getValue() {
		return getText();
	}

	public void setValue(String value) {
		setText(value);
	}

	public boolean handleKey(int keyCode, int gameAction) {
		String value = getText();
		if (value == null) value = "";
		// The mask drops modifier flags such as PASSWORD, so only the input kind is compared.
		int mode = constraints & TextField.CONSTRAINT_MASK;
		long now = System.currentTimeMillis();
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			int digit = keyCode - Canvas.KEY_NUM0;
			if (mode == TextField.NUMERIC || mode == TextField.DECIMAL) {
				// Digit entry ends any multi-tap run.
				lastKey = -1;
				// This cast gives the digit character because KEY_NUM0 to KEY_NUM9 are the
				// character codes of '0' to '9'. Once the text reaches maxSize, the key is still
				// consumed.
				if (value.length() < maxSize) setText(value + (char) keyCode);
				return true;
			}
			String letters = T9SearchList.keyLetters[digit];
			// The same key pressed again within a second replaces the last letter with the next one.
			if (keyCode == lastKey && now - lastTime < 1000 && value.length() > 0) {
				// The letter index wraps around. With three letters it goes 0, 1, 2, 0.
				tapIndex = (tapIndex + 1) % letters.length();
				value = value.substring(0, value.length() - 1);
			} else if (value.length() < maxSize) {
				tapIndex = 0;
			} else {
				// When the field is full and this is not a repeat tap, the key is swallowed and
				// nothing is added.
				return true;
			}
			lastKey = keyCode;
			lastTime = now;
			setText(value + letters.charAt(tapIndex));
			return true;
		}
		// Any other key ends the multi-tap run, so pressing the same digit next adds a new letter.
		lastKey = -1;
		if (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
			// Only one '.' is ever added, and only in DECIMAL mode.
			if (mode == TextField.DECIMAL && value.indexOf('.') < 0 && value.length() < maxSize) {
				setText(value + '.');
			}
			return true;
		}
		return super.handleKey(keyCode, gameAction);
	}
}
