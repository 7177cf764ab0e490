/*
 * Shows a text item that word-wraps its string and draws it line by line. placeAt must run before
 * drawContent: it falls back to the default font when none is set and wraps the text into lines.
 * It also sets innerWidth to the widest line and innerHeight to the height of the wrapped block.
 * drawContent draws the first line at contentX and each later line at contentLeft, aligned left,
 * right or centred.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TitleBar extends Item {
	public String text;
	public String[] lines;
	public int color;
	public Font font;

	public TitleBar(String label, String text) {
		this(label, text, 0);
	}

	public TitleBar(String label, String text, Attributes attrs) {
		this(label, text, 0, attrs);
	}

	public TitleBar(String label, String text, int appearanceMode) {
		this(label, text, appearanceMode, null);
	}

	public TitleBar(String label, String text, int appearanceMode, Attributes attrs) {
		super(label, 0, appearanceMode, attrs);
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		setText(text, null);
	}

	public void setText(String text, Attributes attrs) {
		if (attrs != null)
			applyStyle(attrs);
		this.text = text;
		// Null text drops the wrapped lines; new non-null text keeps the old lines until placeAt
		// wraps again.
		if (text == null)
			this.lines = null;
		invalidateParents();
	}

	public void drawContent(int contentX, int contentY, int contentLeft, int contentRight, Graphics g) {
		if (this.text != null) {
			g.setFont(this.font);
			g.setColor(this.color);
			int lineHeight = this.font.getHeight() + this.gap;
			int xPos = 0;
			if (this.centered) {
				xPos = contentLeft + (contentRight - contentLeft) / 2;
			}
			for (int i = 0; i < this.lines.length; i++) {
				String line = this.lines[i];
				int x = contentX;
				int y = contentY;
				int anchor;
				if (this.rightAlign) {
					x = contentRight;
					anchor = Graphics.TOP | Graphics.RIGHT;
				} else if (this.centered) {
					x = xPos;
					anchor = Graphics.TOP | Graphics.HCENTER;
				} else {
					anchor = Graphics.TOP | Graphics.LEFT;
				}
				g.drawString(line, x, y, anchor);
				// Only the first line starts at contentX, because placeAt wrapped it to
				// firstLineWidth.
				contentX = contentLeft;
				contentY += lineHeight;
			}
		}
	}

	public void placeAt(int firstLineWidth, int maxWidth) {
		if ((this.text != null) && (this.font == null)) {
			this.font = Font.getDefaultFont();
		}
		if (this.text == null) {
			this.innerHeight = 0;
			this.innerWidth = 0;
			return;
		}
		String[] lines = StringUtil.wrapText(this.text, this.font, firstLineWidth, maxWidth);
		int lineHeight = this.font.getHeight();
		// Gaps fall only between lines: 3 lines at height 12 with gap 2 give 3 * 14 - 2 = 40.
		this.innerHeight = (lines.length * (lineHeight + this.gap) - this.gap);
		int actualWidth = 0;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int lineWidth = this.font.stringWidth(line);
			if (lineWidth > actualWidth) {
				actualWidth = lineWidth;
			}
		}
		this.innerWidth = actualWidth;
		this.lines = lines;
	}

	public void applyStyle(Attributes attrs) {
		super.applyStyle(attrs);
		// getColor makes a colorSource take precedence over the plain color value.
		this.color = attrs.getColor();
		this.font = attrs.font;
	}

	public String getTypeName() {
		// appearanceMode 2 gives "button", 1 gives "a", and any other mode gives "p".
		if (this.appearanceMode == 2)
			return "button";
		if (this.appearanceMode == 1) {
			return "a";
		}
		return "p";
	}
}
