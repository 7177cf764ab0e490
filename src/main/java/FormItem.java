import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Container item: holds child items, lays them out and paints them through its innerLayout (a
 * GridItemList unless the style names another layout under key 39) and moves the focus between
 * them. A container given a viewport height scrolls its content within that height.
 */
public class FormItem extends Item {
	/**
	 * Children in display order; focusedIndex indexes into this set.
	 */
	public CommandSet items = new CommandSet();
	public Item focusedItem;
	public int focusedIndex = -1;
	/** Vertical shift of the content inside the viewport; 0 or negative. */
	public int scrollOffset;
	public int viewportHeight;
	/** The root container of a screen. */
	public boolean topLevel;
	/** On the next layout, the first focusable child at or after autoFocusStart takes the focus. */
	public boolean autoFocus;
	public int autoFocusStart;
	public boolean wrapAround = true;
	/** Cleared when a child repaints or changes; the children are measured again before painting. */
	public boolean formValid;
	/** The focused child's own style, given back when it loses the focus; null while it is not styled. */
	private Attributes focusedStyle;
	private boolean scrollPending;

	public FormItem(boolean autoFocus) {
		this(null, autoFocus, null, 0);
	}

	public FormItem(boolean autoFocus, Attributes style) {
		this(null, autoFocus, style, 0);
	}

	public FormItem(String label, boolean autoFocus, Attributes style, int autoFocusStart) {
		super(label, 0, 0, style);
		this.autoFocus = autoFocus;
		this.autoFocusStart = autoFocusStart;
		innerLayout = new GridItemList();
		innerLayout.owner = this;
	}

	public Item[] getItems() {
		Item[] result = new Item[items.size()];
		items.toArray(result);
		return result;
	}

	public int getItemCount() {
		return items.size();
	}

	public void append(Item item) {
		insert(items.size(), item);
	}

	public void insert(int index, Item item) {
		item.parent = this;
		items.insertAt(index, item);
		// Keeps focusedIndex on the same child when a child is inserted at or before it.
		if (index <= focusedIndex) focusedIndex++;
		// a container holding a focusable child can take the focus itself
		if (item.appearanceMode != 0 && appearanceMode == 0) appearanceMode = 1;
		invalidateParents();
	}

	public void delete(int index) {
		// Removing the focused child clears the focus first, so its focus style is given back. A
		// child removed before it shifts the index down.
		if (index == focusedIndex) focus(-1, null, 0);
		else if (index < focusedIndex) focusedIndex--;
		items.removeAt(index);
		invalidateParents();
	}

	public void clearItems() {
		focus(-1, null, 0);
		items.clear();
		// An emptied container starts unscrolled.
		scrollOffset = 0;
		invalidateParents();
	}

	public Item getFocusedItem() {
		return focusedItem;
	}

	public int getSelectedIndex() {
		return focusedIndex;
	}

	/** An index out of range clears the focus. */
	public void setSelectedIndex(int index) {
		if (index < 0 || index >= items.size()) focus(-1, null, 0);
		else focus(index, (Item) items.get(index), 0);
	}

	/**
	 * Moves the focus to item (at index), or clears it when item is null. The child gets its focus
	 * style only while this container shows a focus: as a root, or while focused itself.
	 */
	public void focus(int index, Item item, int direction) {
		// Refocusing the same child restyles it only when it holds no focus style yet, for example
		// after the container itself gained the focus.
		if (item != focusedItem || focusedStyle == null) {
			if (focusedStyle != null) {
				focusedItem.detachStyle(focusedStyle);
				focusedStyle = null;
			}
			focusedItem = item;
			if (item != null && (topLevel || parent == null || attached)) styleFocused(direction);
		}
		// focusedIndex is -1 whenever no child is focused.
		focusedIndex = item == null ? -1 : index;
		// An explicit focus cancels autoFocus, so the next layout does not move it.
		autoFocus = false;
		// The focused child is scrolled into view on the next paint, once its position is known.
		scrollPending = item != null;
		syncLayout();
		invalidateParents();
	}

	private void styleFocused(int direction) {
		// The child's style must be initialised or applied before getStyle() is read for the focus
		// style.
		Item item = focusedItem;
		if (item.style == null) item.init();
		else if (!item.styleApplied) item.applyStyle(item.style);
		// What attachStyle returns is kept so that detachStyle can give it back later.
		focusedStyle = item.attachStyle(item.getStyle(), direction);
	}

	/** Focuses the first focusable child from start on, going backwards for UP; false if none. */
	private boolean focusFirst(int start, int direction) {
		int step = direction == Canvas.UP ? -1 : 1;
		// The search stops at either end of the list; it does not wrap.
		for (int i = start; i >= 0 && i < items.size(); i += step) {
			Item item = (Item) items.get(i);
			if (item.appearanceMode != 0) {
				focus(i, item, direction);
				return true;
			}
		}
		return false;
	}

	/** The grid paints the focused child last, as its tail. */
	private void syncLayout() {
		if (innerLayout instanceof GridItemList) {
			((GridItemList) innerLayout).focusIndex = focusedIndex;
			((GridItemList) innerLayout).tailItem = focusedItem;
		}
	}

	public Attributes attachStyle(Attributes style, int direction) {
		Attributes previous = super.attachStyle(style, direction);
		// A container that gains the focus passes it on to a child. Entered with UP, the search
		// starts from the last child. If a child is already focused, it gets its focus style now
		// that the container shows a focus.
		if (focusedItem == null) focusFirst(direction == Canvas.UP ? items.size() - 1 : 0, direction);
		else if (focusedStyle == null) styleFocused(direction);
		return previous;
	}

	public void detachStyle(Attributes style) {
		// The child loses its focus style before the container's own style is removed.
		if (focusedStyle != null) {
			focusedItem.detachStyle(focusedStyle);
			focusedStyle = null;
		}
		super.detachStyle(style);
	}

	/**
	 * Takes the screen's style: its focus style (key 1) and layout keys reach the children, while
	 * its background, border and padding stay with the screen, which paints them.
	 */
	public void inheritStyle(Attributes parentStyle, boolean addCommands) {
		applyStyle(parentStyle);
		background = null;
		border = null;
		borderWidth = 0;
		insetLeft = 0;
		insetTop = 0;
		insetRight = 0;
		insetBottom = 0;
		Screen screen = getOwner();
		if (addCommands && commands != null && screen != null) {
			for (int i = 0; i < commands.size(); i++) screen.addCommand((Command) commands.get(i));
		}
	}

	public void setViewportHeight(int height) {
		viewportHeight = height;
	}

	public int getScrollPosition() {
		return scrollOffset;
	}

	public String getTypeName() {
		return "container";
	}

	public void layout(int firstLineWidth, int lineWidth) {
		super.layout(firstLineWidth, lineWidth);
		syncLayout();
		if (autoFocus) {
			// A negative start counts as 0.
			focusFirst(autoFocusStart < 0 ? 0 : autoFocusStart, 0);
			// the focus style changes the child's size
			if (!layoutValid) super.layout(firstLineWidth, lineWidth);
		}
		formValid = true;
	}

	public int getContentWidth(int firstLineWidth, int lineWidth) {
		// A changed child forces the whole container to be measured again.
		if (!formValid) layoutValid = false;
		return super.getContentWidth(firstLineWidth, lineWidth);
	}

	public int getContentHeight(int firstLineWidth, int lineWidth) {
		if (!formValid) layoutValid = false;
		return super.getContentHeight(firstLineWidth, lineWidth);
	}

	/** Not reached: innerLayout is always set, and it measures the children. */
	public void placeAt(int firstLineWidth, int lineWidth) {
		innerWidth = 0;
		innerHeight = 0;
	}

	public void drawContent(int x, int y, int contentLeft, int contentRight, Graphics g) {
	}

	public void paint(int x, int y, int clipLeft, int clipRight, Graphics g) {
		if (!formValid) layoutValid = false;
		if (viewportHeight <= 0) {
			super.paint(x, y, clipLeft, clipRight, g);
			return;
		}
		// Lays out again when the layout is stale or the clip is narrower than the content. The
		// first line runs from x to the clip's right edge.
		if (!layoutValid || clipRight - clipLeft < contentWidth) layout(clipRight - x, clipRight - clipLeft);
		// Scrolling to the focus happens once per focus change, so a manual scroll is not undone
		// on the next paint.
		if (scrollPending) {
			scrollPending = false;
			scrollToFocused();
		}
		// Clamps the offset again because the content height may have changed.
		scrollTo(scrollOffset);
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// clipRect intersects with the current clip. The saved clip is restored after the children
		// are painted.
		g.clipRect(clipX, y, clipWidth, viewportHeight);
		super.paint(x, y + scrollOffset, clipLeft, clipRight, g);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/** Sets the scroll offset, kept between viewportHeight - contentHeight and 0; true if it moved. */
	private boolean scrollTo(int offset) {
		// With a viewport of 100 and content of 250, the offset stays between -150 and 0. Content
		// shorter than the viewport always ends at 0.
		if (offset < viewportHeight - contentHeight) offset = viewportHeight - contentHeight;
		if (offset > 0) offset = 0;
		boolean moved = offset != scrollOffset;
		scrollOffset = offset;
		return moved;
	}

	private void scrollToFocused() {
		if (focusedItem == null) return;
		int top = shiftY + focusedItem.originY;
		int offset = scrollOffset;
		// If the child's bottom is below the viewport, the content moves up until its bottom edge
		// meets the viewport's bottom. The top check runs second, so a child taller than the
		// viewport shows its top.
		if (top + focusedItem.contentHeight + offset > viewportHeight) offset = viewportHeight - (top + focusedItem.contentHeight);
		if (top + offset < 0) offset = -top;
		scrollTo(offset);
	}

	/**
	 * The focused child gets the key first; then the arrows scroll through a focused child that
	 * sticks out of the viewport, move the focus through the grid, or scroll the content.
	 */
	public boolean handleKey(int keyCode, int gameAction) {
		if (focusedItem != null && focusedItem.handleKeyPress(keyCode, gameAction)) return true;
		boolean up = gameAction == Canvas.UP;
		boolean vertical = up || gameAction == Canvas.DOWN;
		// The step is a third of the viewport; a viewport of 90 scrolls by 30. UP raises the
		// offset, which moves the content down.
		int step = up ? viewportHeight / 3 : -(viewportHeight / 3);
		if (vertical && viewportHeight > 0 && focusedItem != null) {
			int top = shiftY + focusedItem.originY + scrollOffset;
			// Scrolls only when the focused child sticks out in the direction of travel and the
			// offset actually changed. Otherwise the key goes on to move the focus.
			if ((up ? top < 0 : top + focusedItem.contentHeight > viewportHeight) && scrollTo(scrollOffset + step)) return true;
		}
		// The grid handles focus moves only when it belongs to this container. A non-null result
		// means it took the key.
		if (innerLayout instanceof GridItemList && ((GridItemList) innerLayout).container == this
				&& ((GridItemList) innerLayout).findItemForKey(keyCode, gameAction) != null) return true;
		// When no focus move took the key, the content itself scrolls.
		if (vertical && viewportHeight > 0 && scrollTo(scrollOffset + step)) return true;
		return super.handleKey(keyCode, gameAction);
	}

	/** A held arrow key repeats its move. */
	public boolean handleKeyRepeated(int keyCode, int gameAction) {
		// Only arrow keys repeat while held; other keys act once.
		if (gameAction == Canvas.UP || gameAction == Canvas.DOWN || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)
			return handleKey(keyCode, gameAction);
		return false;
	}

	public boolean handleKeyReleased(int keyCode, int gameAction) {
		// Key releases are never used here.
		return false;
	}

	public boolean animate() {
		boolean changed = super.animate();
		// |= does not short-circuit, so every child animates even after one has reported a change.
		for (int i = 0; i < items.size(); i++) changed |= ((Item) items.get(i)).animate();
		return changed;
	}

	public void onShow() {
		super.onShow();
		for (int i = 0; i < items.size(); i++) ((Item) items.get(i)).onShow();
	}

	public void onHide() {
		super.onHide();
		for (int i = 0; i < items.size(); i++) ((Item) items.get(i)).onHide();
	}

	/** Replaces %INDEX% in url with the child's index, e.g. "/icon%INDEX%.png" gives "/icon2.png". */
	public String resolve(String url, Item child) {
		int at = url.indexOf("%INDEX%");
		if (at < 0) return url;
		// 7 is the length of "%INDEX%". A child not in this container gives -1.
		return url.substring(0, at) + items.indexOf(child) + url.substring(at + 7);
	}
}
