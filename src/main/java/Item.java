/*
 * Base class for laid-out items: an optional label, a style supplying margins, padding, border,
 * background and alignment flags, and an optional inner LayoutItem that can measure and paint the
 * body. The style is applied lazily, when layout first calls applyStyle or init. layout measures
 * the item and decides whether the label sits beside or above the body, and paint uses those
 * measures to place label, background, border and content. Subclasses implement placeAt, after
 * which layout reads innerWidth and innerHeight, and drawContent. Changes to label, flags or
 * commands clear layoutValid and repaint through the parent chain to the owning Screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class Item {
	public Item parent;
	public Screen owner;
	public TitleBar textBlock;
	private boolean textInline;
	public int flags;
	public int appearanceMode;
	public CommandListener2 commandHandler;
	public CommandSet commands;
	public Command defaultCommand;
	public boolean centered;
	public boolean fullWidth;
	public boolean rightAlign;
	public boolean layoutValid;
	/**
	 * originX and originY are the item's position within its parent. shiftX and shiftY are set by
	 * paint to the offset from there to the content, and repaint adds both for each level.
	 */
	public int originX;
	public int originY;
	public int shiftX;
	public int shiftY;
	public int unsetMarker = -9999;
	public Attributes style;
	public boolean styleApplied;
	public String typeName;
	public int contentWidth;
	public int contentHeight;
	/**
	 * drawWidth and drawHeight are the box that background and border fill: the content size minus
	 * margins and minus the label's share.
	 */
	public int drawWidth;
	public int drawHeight;
	/**
	 * The border's thickness, or the background's thickness when there is no border, otherwise 0.
	 */
	public int borderWidth;
	public int insetLeft;
	public int insetTop;
	public int insetRight;
	public int extraTop;
	public int extraRight;
	public int extraLeft;
	public int insetBottom;
	public int gap;
	public int spacingX;
	public int offsetX;
	public int offsetY;
	public int offsetRight;
	public int offsetBottom;
	public int minHeight;
	public int padTop;
	public int padBottom;
	public int padLeft;
	public Layer background;
	public Overlay border;
	/**
	 * This is added to y when painting background and border, and detachStyle resets it to 0.
	 */
	public int bgOffsetY;
	public int innerWidth;
	public int innerHeight;
	public boolean attached;
	public Attributes defaultTextStyle = App.defaultStyle;
	public Attributes overrideStyle;
	public LayoutItem innerLayout;

	public Item() {
		this(null, 0, 0, null);
	}

	/**
	 * Null or empty text creates no label block, so getLabel returns null. A given style is stored
	 * but only applied when layout first runs.
	 */
	public Item(String text, int layout, int appearanceMode, Attributes style) {
		this.style = style;
		this.flags = layout;
		this.appearanceMode = appearanceMode;
		if (text != null && text.length() != 0) {
			setLabel(text);
		}		
		if (style == null) {
			this.flags = layout;
		} else {
			this.style = style;
			styleApplied = false;
		}
	}

	/**
	 * The first label creates a TitleBar in defaultTextStyle with the current parent; later calls
	 * only change its text. A relayout is requested only if the item was already laid out.
	 */
	public void setLabel(String text) {
		if (textBlock == null) {
			textBlock = new TitleBar(null, text, defaultTextStyle);
			textBlock.parent = parent;
		} else {
			textBlock.setText(text);
		}
		if (layoutValid) {
			layoutValid = false;
			relayout();
		}
	}

	public String getLabel() {
		if (textBlock == null) {
			return null;
		} else {
			return textBlock.getText();
		}
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		if (flags != this.flags) {
			this.flags = flags;
			if (layoutValid) {
				layoutValid = false;
				relayout();
			}
		}
	}

	/**
	 * Marks the layout stale and copies every spacing, alignment and decoration value out of the
	 * style. Flag bits 1 and 2 together mean centred, bit 2 alone means right-aligned, and bit
	 * 0x800 means full width; for example, 0x803 gives centered and fullWidth.
	 */
	public void applyStyle(Attributes style) {
		layoutValid = false;
		styleApplied = true;
		this.style = style;
		// Only a style other than App.defaultStyle replaces the flags given to the constructor.
		if (style != App.defaultStyle) {
			this.flags = style.layoutFlags;
		}		
		if ((this.flags & 3) == 3) {
			centered = true;
			rightAlign = false;
		} else {
			centered = false;
			if ((this.flags & 2) == 2) {
				rightAlign = true;
			} else {
				rightAlign = false;
			}
		}
		if ((this.flags & 0x800) == 0x800) {
			fullWidth = true;
		} else {
			fullWidth = false;
		}
		this.background = style.background;
		this.border = style.border;
		if (border != null) {
			this.borderWidth = style.border.thickness;
		} else if (background != null) {
			this.borderWidth = background.thickness;
		} else {
			borderWidth = 0;
		}
		this.insetLeft = style.paddingLeft;
		this.insetRight = style.paddingRight;
		this.insetTop = style.paddingTop;
		this.insetBottom = style.paddingBottom;
		this.gap = style.spacingY;
		this.spacingX = style.spacingX;
		this.offsetX = style.marginLeft;
		this.offsetRight = style.marginRight;
		this.offsetY = style.marginTop;
		this.offsetBottom = style.marginBottom;
		this.defaultTextStyle = App.defaultStyle;
		if (textBlock != null) {
			textBlock.applyStyle(defaultTextStyle);
		}
		// Style slot 1 may hold another style, kept as overrideStyle. A null in that slot leaves
		// any earlier override in place.
		Attributes override = (Attributes) style.getRawValue(1);
		if (override != null) {
			overrideStyle = override;
		}
		// Style slot 39 may hold a LayoutItem. It replaces innerLayout only when there is none or
		// its class differs.
		LayoutItem layoutItem = (LayoutItem) style.getRawValue(39);
		if (layoutItem != null) {
			if (innerLayout == null || innerLayout.getClass() != layoutItem.getClass()) {
				try {
					// a layout already bound to another item is cloned
					if (layoutItem.owner != null) {
						layoutItem = (LayoutItem) layoutItem.getClass().newInstance();
					}
					layoutItem.owner = this;
					innerLayout = layoutItem;
				} catch (Exception ex) {
					// If cloning fails, innerLayout keeps its previous value.
					layoutItem = null;
				}
			}
		}
		if (innerLayout != null) {
			innerLayout.applyStyle(style);
		}
	}

	/**
	 * Both getters re-run layout when it is stale or when the cached width exceeds the new
	 * lineWidth. A narrower line therefore forces a new measurement.
	 */
	public int getContentWidth(int firstLineWidth, int lineWidth) {
		if (!layoutValid || (this.contentWidth > lineWidth)) {
			layout(firstLineWidth, lineWidth);
		}
		return this.contentWidth;
	}

	public int getContentHeight(int firstLineWidth, int lineWidth) {
		if (!layoutValid || (this.contentWidth > lineWidth)) {
			layout(firstLineWidth, lineWidth);
		}
		return this.contentHeight;
	}

	/**
	 * A command already in the set is ignored. The first real addition turns appearance mode 0
	 * into 1, and once attached the command is also added to the owning screen.
	 */
	public void addCommand(Command command) {
		if (commands == null) {
			commands = new CommandSet();
		}
		if (!commands.contains(command)) {
			commands.add(command);
			if (appearanceMode == 0) {
				appearanceMode = 1;
			}
			if (attached) {
				Screen screen = getOwner();
				if (screen != null) {
					screen.addCommand(command);
				}
			}
			if (layoutValid) {
				relayout();
			}
		}
	}

	public void repaintArea() {
		repaint(this.originX, this.originY, this.contentWidth, this.contentHeight);
		if (parent instanceof FormItem) {
			((FormItem) parent).formValid = false;
		}
		Screen screen = getOwner();
		if (screen != null && screen == App.currentScreen) {
			screen.repaint();
		}
	}

	/**
	 * When layout is still valid, passing -shiftX and -shiftY cancels the shift that repaint adds
	 * for this item. The repainted rectangle therefore starts at the item's origin.
	 */
	public void relayout() {
		if (layoutValid) {
			repaint(-shiftX, -shiftY, contentWidth, contentHeight);
		} else {
			repaintArea();
		}
	}

	/**
	 * Converts item-relative coordinates to screen ones by adding each level's origin and shift,
	 * plus any FormItem's scrollOffset. For example, an item at (5,10) with shift (2,3), inside a
	 * FormItem at (0,40) with scrollOffset -20, maps (0,0) to (7,33). Only the current screen is
	 * repainted.
	 */
	public void repaint(int x1, int y1, int width, int height) {
		if (parent instanceof FormItem) {
			((FormItem) parent).formValid = false;
		}
		for (Item item = this; item != null; item = item.parent) {
			x1 += (item.originX + item.shiftX);
			y1 += (item.originY + item.shiftY);
			if (item instanceof FormItem) {
				y1 += ((FormItem) item).scrollOffset;
			}
		}
		Screen screen = getOwner();
		if (screen != null && screen == App.currentScreen) {
			screen.repaint(x1, y1, width, height);
		}
	}

	/**
	 * Marks every ancestor for relayout. This item is relaid out only if it was valid.
	 */
	public void invalidateParents() {
		Item item;
		for (item = parent; item != null; item = item.parent) {
			item.layoutValid = false;
		}
		if (layoutValid) {
			layoutValid = false;
			relayout();
		}
	}

	/**
	 * Uses this item's owner, otherwise the owner of the topmost ancestor. Owners of intermediate
	 * parents are not consulted.
	 */
	public Screen getOwner() {
		if (owner != null) {
			return owner;
		} else if (parent != null) {
			Item item = parent;
			while (item.parent != null) {
				item = item.parent;
			}
			return item.owner;
		} else {
			return null;
		}
	}

	public abstract String getTypeName();

	public abstract void placeAt(int firstLineWidth, int lineWidth);

	/**
	 * Throws IllegalStateException unless the current screen, or the owner when there is no
	 * current screen, is a PopupChoice.
	 */
	public void requestFocus() {
		Screen ps = App.currentScreen;
		if (ps == null) {
			ps = getOwner();
		}
		if (!(ps instanceof PopupChoice) || ps == null) {
			throw new IllegalStateException();
		}
		ps.selectItem(this);
	}

	/**
	 * FIRE runs the default command of this item, or of the parent when this item has none, with
	 * this item as the source. It does so only when that target also has a commandHandler; all
	 * other cases return false.
	 */
	public boolean handleKey(int keyCode, int gameAction) {		
		Item target = this;
		if (this.defaultCommand == null && parent != null) {
			target = parent;
		}
		if (gameAction == Canvas.FIRE) {				
			if (target.defaultCommand != null && target.commandHandler != null) {					
				target.commandHandler.commandAction(target.defaultCommand, this);					
				return true;
			}
		}
		return false;
	}

	public boolean handleKeyPress(int keyCode, int gameAction) {
		return handleKey(keyCode, gameAction);
	}

	public boolean handleTouch(int x, int y) {
		return false;
	}

	/**
	 * Returns true if the background or inner layout changed this tick.
	 */
	public boolean animate() {
		boolean changed = false;
		if (background != null) {
			changed = background.update();
		}
		if (innerLayout != null) {
			changed |= innerLayout.animate();
		}
		return changed;
	}

	/**
	 * Lays out again with the width from x to clipRight when the layout is stale or wider than the
	 * clip. It then draws the label either to the left, when inline, or above. Next it aligns the
	 * box within the spare width, paints background and border, and steps in past border and
	 * padding to draw the body.
	 */
	public void paint(int x, int y, int clipLeft, int clipRight, Graphics g) {
		int availWidth = clipRight - clipLeft;
		int startX = x;
		int startY = y;
		if (!layoutValid || availWidth < contentWidth) {
			layout(clipRight - x, availWidth);
		}
		// Flag 0x400 narrows the inner clip to the aligned box. For example, with availWidth 100,
		// contentWidth 60 and centring, x moves 20 and the clip shrinks by 20 on each side.
		boolean shrink = (flags & 0x400) == 0x400;
		if (textBlock != null) {
			if (textInline) {
				// An inline label's clip stops short of the body width plus spacingX, so the label
				// does not paint over the body.
				textBlock.paint(x, y, clipLeft, clipRight - (innerWidth + spacingX), g);
				x += textBlock.contentWidth;
				clipLeft += textBlock.contentWidth;
			} else {
				textBlock.paint(x, y, clipLeft, clipRight, g);
				y += textBlock.contentHeight;
			}
		}
		int innerClipLeft = clipLeft + (offsetX + borderWidth + insetLeft);
		int innerClipRight = clipRight - (offsetRight + borderWidth + insetRight);
		if (centered && availWidth > contentWidth) {
			int halfSpare = (availWidth - contentWidth) / 2;
			x += halfSpare;
			if (shrink) {
				innerClipLeft += halfSpare;
				innerClipRight -= halfSpare;
			}
		} else if (rightAlign && availWidth > contentWidth) {
			x += availWidth - contentWidth;
			if (shrink) {
				innerClipLeft += availWidth - contentWidth;
			}
		} else if (shrink && availWidth > contentWidth) {
			innerClipRight -= availWidth - contentWidth;
		}
		x += offsetX;
		y += offsetY;
		if (background != null) {
			background.paint(x, y + this.bgOffsetY, this.drawWidth, this.drawHeight, g);
		}
		if (border != null) {
			border.paint(x, y + this.bgOffsetY, this.drawWidth, this.drawHeight, g);
		}
		x += borderWidth + insetLeft;
		y += borderWidth + insetTop;
		// These shifts are what repaint later adds when converting coordinates.
		this.shiftX = x - startX;
		this.shiftY = y - startY;
		if (innerLayout != null) {
			innerLayout.paint(this, x, y, innerClipLeft, innerClipRight, g);

		} else {
			this.drawContent(x, y, innerClipLeft, innerClipRight, g);
		}
	}

	public void layout(int firstLineWidth, int lineWidth) {
		if (style != null && !styleApplied) {
			applyStyle(style);
		} else if (style == null) {
			init();
		}
		int totalTextWidth = 0;
		int totalTextHeight = 0;
		if (textBlock != null) {
			if (!textBlock.layoutValid) {
				textBlock.layout(firstLineWidth, lineWidth);
			}
			totalTextWidth = textBlock.contentWidth;
			totalTextHeight = textBlock.contentHeight;
		}
		// Both widths lose margins, borders and padding on both sides. For example, lineWidth 120
		// with margin 2, border 1 and padding 4 per side gives 106.
		int innerFirstLineWidth = firstLineWidth - (offsetX + borderWidth + insetLeft + insetRight + borderWidth + offsetRight);
		int innerLineWidth = lineWidth - (offsetX + borderWidth + insetLeft + insetRight + borderWidth + offsetRight);
		if (innerLayout != null) {
			innerLayout.measure(this, innerFirstLineWidth, innerLineWidth);
			innerWidth = innerLayout.width;
			innerHeight = innerLayout.height;
		} else {
			this.placeAt(innerFirstLineWidth, innerLineWidth);
		}		
		// With an empty body, the item is sized to its label alone and no background box is drawn.
		if (innerWidth == 0 && innerHeight == 0) {
			contentWidth = totalTextWidth;
			contentHeight = totalTextHeight;
			drawWidth = 0;
			drawHeight = 0;
			layoutValid = true;
			return;
		}
		contentWidth = innerWidth + (offsetX + borderWidth + insetLeft + insetRight + borderWidth + offsetRight);
		int bodyHeight = innerHeight;
		int verticalInsets = (offsetY + borderWidth + insetTop + insetBottom + borderWidth + offsetBottom);		
		// The label goes inline only if label plus body fit the line and neither label flag 0x200
		// nor item flag 0x100 forces it above. An inline label also stretches the body, so the box
		// is at least as tall as the label.
		if (contentWidth + totalTextWidth <= lineWidth) {
			textInline = true;
			if (textBlock != null && ((textBlock.flags & 0x200) != 0 || (flags & 0x100) == 0x100)) {
				textInline = false;
				bodyHeight += totalTextHeight;
			}
			if (textInline) {
				contentWidth += totalTextWidth;
			}
			if (bodyHeight + verticalInsets < totalTextHeight) {
				bodyHeight = totalTextHeight - verticalInsets;
			}
		} else {
			textInline = false;
			bodyHeight += totalTextHeight;
		}
		// fullWidth stretches the item to the line. Otherwise the width is capped at the line,
		// even if the content then overflows.
		if (fullWidth) {
			contentWidth = lineWidth;
		} else if (contentWidth > lineWidth) {
			contentWidth = lineWidth;
		}
		if (bodyHeight + verticalInsets < minHeight) {
			bodyHeight = minHeight - verticalInsets;
		}
		contentHeight = bodyHeight + verticalInsets;
		// The drawn box excludes the margins and the label's width or height, depending on where
		// the label sits.
		if (textInline) {
			drawWidth = contentWidth - offsetX - offsetRight - totalTextWidth;
			drawHeight = (bodyHeight + verticalInsets) - offsetY - offsetBottom;
		} else {
			drawWidth = contentWidth - offsetX - offsetRight;
			drawHeight = (bodyHeight + verticalInsets) - offsetY - offsetBottom - totalTextHeight;
		}
		layoutValid = true;
	}

	/**
	 * Reached from layout only when no style exists. It fixes the owner from the parent chain, or
	 * from the current screen when there is no parent, and applies the style App.resolveStyle
	 * picks for this item.
	 */
	public void init() {
		if (owner == null) {
			if (parent != null) {
				owner = getOwner();
			} else {
				owner = App.currentScreen;
			}
		}
		if (style == null) {
			typeName = this.getTypeName();
			applyStyle(App.resolveStyle(this));
		} else {
			typeName = style.label;
		}
		styleApplied = true;
	}

	public abstract void drawContent(int x, int y, int contentLeft, int contentRight, Graphics g);

	public void onShow() {
	}

	public void onHide() {
	}

	/**
	 * Applies the override style if one exists, otherwise the given one, marks the item attached,
	 * and registers it with the owner when it has commands. Returns the style held before, or
	 * App.defaultStyle when there was none.
	 */
	public Attributes attachStyle(Attributes item, int attributes) {
		Attributes defaultAttributes = style;
		if (overrideStyle != null) {
			item = overrideStyle;
		}
		applyStyle(item);
		this.attached = true;
		if (commands != null) {
			Screen screen = getOwner();
			if (screen != null) {
				screen.attachItem(this);
			}
		}
		// applyStyle has just marked the layout stale, so the next measurement recomputes
		// contentHeight and drops these 5 pixels.
		contentHeight += 5;
		if (defaultAttributes == null) {
			defaultAttributes = App.defaultStyle;
		}
		return defaultAttributes;
	}

	/**
	 * A null style drops background, border and style, so the next layout goes through init again.
	 */
	public void detachStyle(Attributes item) {
		bgOffsetY = 0;
		if (item != null) {
			applyStyle(item);
		} else {
			background = null;
			border = null;
			style = null;
		}
		attached = false;
		if (commands != null) {
			Screen screen = getOwner();
			if (screen != null) {
				screen.detachItem(this);
			}
		}
	}

	/**
	 * Returns the nearest overrideStyle up the parent chain, falling back to App.focused.
	 */
	public Attributes getStyle() {
		if (overrideStyle != null) {
			return overrideStyle;
		} else if (parent != null) {
			return parent.getStyle();
		}
		return App.focused;
	}
}
