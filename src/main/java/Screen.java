/*
 * Base class for full-screen MIDP canvases that draw their own title bar, scrollable content form,
 * pop-up command menu and soft-key labels instead of the platform's command UI. The constructor
 * records the screen height and title. The first showNotify runs initialize, which applies the
 * style, sizes the soft-key bar, lays out the content area and starts the shared render thread.
 * paint, tick and the key handlers all synchronize on one lock. Commands added through addCommand
 * are split between the right soft key and the menu. Fired commands pass through
 * CommandDispatcher, which tries the focused item chain before the screen's listener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Screen extends Canvas {
  /**
   * Serializes paint, tick and key handling, so a render-thread animation step never interleaves
   * with drawing or with a key changing focus or the menu.
   */
  private final Object lock = new Object();

  /**
   * Stays installed for the screen's life; setCommandListener only swaps the listener inside it.
   */
  private CommandDispatcher commandDispatcher;
  /**
   * Commands that attachItem added for the current item, kept so detachItem removes only those and
   * leaves the screen's own commands alone.
   */
  private CommandSet addedCommands;
  /**
   * Command shown on the right soft key; it is kept out of commandList and commandMenu while it
   * holds this slot.
   */
  private Command secondaryCommand;
  /**
   * Set only while the command menu holds exactly one entry; the left soft key then fires it
   * directly instead of opening the menu.
   */
  private Command defaultCommand;
  private Item currentItem;

  private Item statusBar;
  public Item titleBar;
  public Overlay foreground;
  public Layer background;

  public String screenName;
  public final int width;
  /**
   * Top edge of the soft-key bar once initialize has run; before that it equals the full screen
   * height.
   */
  public int fullHeight;
  public int screenHeight;
  /**
   * Bottom edge of the content area: fullHeight when soft keys are shown, screenHeight in this
   * class's full-screen mode.
   */
  public int bottomY;

  public int titleHeight;
  public int statusHeight;
  public int softKeyHeight;
  public int gap;
  public int contentX;
  public int contentY;
  public int contentWidth;
  public int contentHeight;

  public FormItem menu;
  private TitleBar headerBar;
  private boolean headerVisible;

  private FormItem commandMenu;
  /**
   * Parallel to commandMenu: entry i of commandList is the command of menu item i, and
   * removeCommand deletes both at the same index, so the two must stay in step.
   */
  private CommandSet commandList;
  private boolean menuOpen;

  public Attributes style;
  private boolean initialized;
  /**
   * When set, the next setTitle(null) is swallowed instead of removing the title; it is re-armed
   * on construction, show and hide.
   */
  private boolean skipNextTitle = true;
  private boolean useSnapshot;
  private Image snapshot;

  private boolean showSoftKeys = true;
  private boolean invertLayout;
  private boolean titleInside;

  private int leftPad;
  private int rightPad;
  private int topPad;
  private int bottomPad;

  private boolean centered;
  private boolean rightAligned;
  private boolean vCentered;
  private boolean bottomAligned;
  private boolean shrinkWidth;
  private boolean shrinkHeight;

  private Font font;
  private int textColor = 0;
  private int backColor = 0xffffff;

  private boolean showArrows;
  private boolean arrowUp;
  private boolean arrowDown;
  private int arrowColor;
  private int arrowX;
  private int arrowY;
  private int arrowSize;

  private Command okCommand;

  private String leftLabel;
  private String rightLabel;

  public ItemSelectionListener screenListener;
  private boolean notified;

  /**
   * Routes a fired command to whichever item owns it before falling back to the screen's listener.
   */
  private static class CommandDispatcher implements CommandListener {
    private final Screen screen;
    public CommandListener listener;

    CommandDispatcher(Screen screen) { this.screen = screen; }

    public void commandAction(Command cmd, Displayable displayable) {
      // A current item with its own handler and command set claims only commands in that set; any
      // other command goes straight to the listener without descending. Only a FormItem without
      // such a handler has its focus chain walked, nested form by nested form, until some item's
      // set contains the command.
      Item item = screen.getCurrentItem();
      if (item != null && item.commandHandler != null && item.commands != null) {
        if (item.commands.contains(cmd)) {
          item.commandHandler.commandAction(cmd, item);
          return;
        }
      } else if (item instanceof FormItem) {
        Item current = ((FormItem)item).getFocusedItem();
        while (current != null) {
          if (current.commandHandler != null && current.commands != null) {
            if (current.commands.contains(cmd)) {
              current.commandHandler.commandAction(cmd, current);
              return;
            }
          }
          current = current instanceof FormItem ? ((FormItem)current).getFocusedItem() : null;
        }
      }
      if (listener != null) listener.commandAction(cmd, displayable);
    }
  }

  public Screen(String title, Attributes style, boolean includeMenu) {
    // Uses the Canvas method, not this class's override, so the canvas itself is always full
    // screen and getHeight includes the area where the soft-key bar is drawn.
    super.setFullScreenMode(true);
    screenHeight = getHeight();
    bottomY = screenHeight;
    fullHeight = bottomY;
    // layout is computed for a fixed width
    width = 128;
    // The content form is created only on request; paintContent and selectItem dereference menu,
    // so subclasses built without it must override those paths.
    if (includeMenu) {
      menu = new FormItem(true);
      menu.owner = this;
      menu.topLevel = true;
    }
    this.style = style;
    commandDispatcher = new CommandDispatcher(this);
    // Runs before initialize, so the title is measured with zero padding across the full 128
    // pixels; a null title here only clears skipNextTitle.
    setTitle(title);
  }

  private void initialize() {
    // The render thread is shared across screens through App; only the call that created it starts
    // it, and only after layout is done.
    boolean startedThread = false;
    if (App.renderThread == null) {
      App.renderThread = new RenderThread();
      startedThread = true;
    }
    // An explicit style is applied and supplies the name; without one, the name from getScreenName
    // is used to resolve a style through App.
    if (style != null) applyStyle(style);
    if (style == null) {
      screenName = getScreenName();
      applyStyle(App.resolveStyle(this));
    } else {
      screenName = style.label;
    }
    Attributes defaultAttributes = App.defaultStyle;
    if (defaultAttributes != null) {
      // The screen style's integer under key 16 wins over the default style's, and only a value
      // found in one of them replaces the white backColor used behind the soft keys.
      Integer bg = null;
      if (style != null) bg = style.getIntValue(16);
      if (bg == null) bg = defaultAttributes.getIntValue(16);
      if (bg != null) backColor = bg.intValue();
      textColor = defaultAttributes.getColor();
      if (defaultAttributes.font != null) font = defaultAttributes.font;
      else font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    } else {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }
    int fontHeight = font.getHeight();
    // One pixel of margin above and below the font. For example, font height 14 gives size 16,
    // arrowX = 64 - 8 = 56 and, on a 160-pixel screen, arrowY = 144; the second term is zero
    // because arrowSize equals size.
    int size = fontHeight + 2;
    arrowSize = size;
    arrowX = width / 2 - size / 2;
    arrowY = screenHeight - size + (size - arrowSize) / 2;
    softKeyHeight = size;
    updateSoftKeyLabels();
    // Keeps any existing difference between fullHeight and bottomY while moving fullHeight up
    // above the soft keys. On a 160-pixel screen with 16-pixel soft keys, the difference is 0, so
    // fullHeight and bottomY both become 144.
    int gapToSoft = fullHeight - bottomY;
    fullHeight = screenHeight - softKeyHeight;
    bottomY = fullHeight - gapToSoft;
    if (menu != null) menu.owner = this;
    layoutContent(0, 0, width, bottomY);
    if (startedThread) App.renderThread.start();
    initialized = true;
  }

  /**
   * Only the top padding reduces the height here. Example: width 128, height 144, pads 2/2/3,
   * titleHeight 18, no status or gap gives contentX 2, contentWidth 124, contentY 3 + 18 = 21 and
   * contentHeight 141 - 18 = 123, which also becomes the form's viewport height.
   */
  public void layoutContent(int x, int y, int width, int height) {
    int innerX = x + leftPad;
    int innerWidth = width - (leftPad + rightPad);
    int innerY = y + topPad;
    int innerHeight = height - topPad;
    int consume = titleHeight + statusHeight + gap;
    innerY += consume;
    int remaining = innerHeight - consume;
    contentX = innerX;
    contentY = innerY;
    contentWidth = innerWidth;
    contentHeight = remaining;
    if (menu != null) menu.setViewportHeight(remaining);
  }

  public void showNotify() {
    try {
      // Setup is deferred to the first show, so style, fonts and App state are read only when the
      // screen is actually displayed.
      if (!initialized) initialize();
      // When snapshots are enabled and the display still reports another Screen as current, that
      // screen is painted into an offscreen image reused as this screen's backdrop.
      if (useSnapshot) {
        Displayable previous = App.display.getCurrent();
        if (previous != this && previous instanceof Screen) {
          if (snapshot == null) snapshot = Image.createImage(width, screenHeight);
          Graphics g = snapshot.getGraphics();
          ((Screen)previous).paint(g);
        }
      }
      Item[] children = getChildren();
      for (int i = 0; i < children.length; i++) {
        Item child = children[i];
        child.owner = this;
        child.onShow();
      }
      if (menu != null) menu.onShow();
      skipNextTitle = true;
      super.setFullScreenMode(true);
      int innerWidth = width - (leftPad + rightPad);
      // Only the visible form is re-laid out: the command menu while open, otherwise the content
      // form; both use the padded inner width.
      if (menuOpen) {
        if (!commandMenu.layoutValid) commandMenu.layout(innerWidth, innerWidth);
      } else if (menu != null) {
        if (!menu.layoutValid) menu.layout(innerWidth, innerWidth);
      }
      if (titleBar != null) {
        if (!titleBar.layoutValid) titleBar.layout(innerWidth, innerWidth);
      }
      layoutContent(0, 0, width, bottomY);
    } catch (Exception ignored) {
    }
    App.currentScreen = this;
  }

  public void hideNotify() {
    // Dropping the backdrop forces a fresh capture of whatever screen precedes the next show.
    snapshot = null;
    Item[] children = getChildren();
    for (int i = 0; i < children.length; i++) children[i].onHide();
    if (menu != null) menu.onHide();
    skipNextTitle = true;
  }

  public abstract String getScreenName();

  public void applyStyle(Attributes newStyle) {
    // The old background is released only when the style object actually changes, so reapplying
    // the same style keeps its background alive.
    if (newStyle != style && style != null) style.releaseBackground();
    style = newStyle;
    background = style.background;
    foreground = style.border;
    topPad = style.paddingTop;
    bottomPad = style.paddingBottom;
    leftPad = style.paddingLeft;
    rightPad = style.paddingRight;
    if (menu != null) menu.inheritStyle(style, true);
    // Alignment comes from layout bits: both 0x10 and 0x20 mean vertical centering, 0x20 alone
    // means bottom, bits 1 and 2 together mean horizontal centering, and 2 alone means right. For
    // example, 0x22 yields bottomAligned and rightAligned. Bits 0x400 and 0x1000 shrink the drawn
    // box to the content's width and height.
    vCentered = (style.layoutFlags & 0x30) == 48;
    bottomAligned = !vCentered && (style.layoutFlags & 32) == 32;
    centered = (style.layoutFlags & 3) == 3;
    rightAligned = !centered && (style.layoutFlags & 2) == 2;
    shrinkWidth = (style.layoutFlags & 0x400) == 1024;
    shrinkHeight = (style.layoutFlags & 4096) == 4096;
    // A title that has already been laid out is invalidated and re-measured, because the new
    // padding changes the width it wraps to.
    if (titleBar != null && titleBar.layoutValid) {
      titleBar.layoutValid = false;
      int innerWidth = width - (leftPad + rightPad);
      titleHeight = titleBar.getContentHeight(innerWidth, innerWidth);
    }
    Boolean snapshotFlag = style.getBooleanValue(116);
    if (snapshotFlag != null) useSnapshot = snapshotFlag.booleanValue();
  }

  public Item[] getChildren() { return new Item[0]; }

  /**
   * Returns whether anything still animates, which tells the render thread to repaint; it returns
   * false before initialization or if any step throws. Only one of the open command menu and the
   * content form is animated.
   */
  public boolean tick() {
    if (!initialized) return false;
    synchronized (lock) {
      try {
        boolean active = false;
        if (background != null) active |= background.update();
        if (menuOpen) active |= commandMenu.animate();
        else if (menu != null) active |= menu.animate();
        if (titleBar != null) active |= titleBar.animate();
        return active;
      } catch (Exception e) {
        return false;
      }
    }
  }

  public void paint(Graphics graphics) {
    synchronized (lock) {
      // The captured previous screen is drawn first, so a partly covering background lets it show
      // through.
      if (useSnapshot && snapshot != null) graphics.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
      int baseWidth = width - leftPad - rightPad;
      int startX = leftPad;
      int endX = startX + baseWidth;
      int contentW = baseWidth;
      // When shrinking horizontally, the box takes the form's own width and is aligned in the
      // padded area. Centered example: width 128, no padding, form width 80 gives startX 24 and
      // endX 104. A title wider than the narrowed box is re-measured to wrap at that width.
      if (shrinkWidth) {
        int widthToUse = contentWidth;
        if (menu != null) {
          widthToUse = menu.getContentWidth(baseWidth, baseWidth);
          if (titleBar != null && titleBar.contentWidth > widthToUse) titleHeight = titleBar.getContentHeight(widthToUse, widthToUse);
        }
        contentW = widthToUse;
        if (rightAligned) {
          startX = endX - widthToUse;
        } else if (centered) {
          startX = (width - widthToUse) / 2;
          endX = width - startX;
        } else {
          endX = startX + widthToUse;
        }
      }
      int contentH = screenHeight - topPad - bottomPad;
      int startY = topPad;
      // When shrinking vertically, the box is the form height plus the title. Centered example:
      // topPad and bottomPad 0, bottomY 144 and contentH 100 give startY 22; bottom alignment
      // leaves one spare pixel below.
      if (shrinkHeight) {
        int height = contentHeight;
        if (menu != null) height = menu.getContentHeight(contentW, contentW);
        contentH = height + titleHeight;
        if (bottomAligned) startY = bottomY - (bottomPad + contentH + 1);
        else if (vCentered) startY = topPad + (bottomY - (bottomPad + topPad + contentH)) / 2;
      }
      if (background != null) {
        int bgH = contentH;
        int bgY = startY;
        if (invertLayout) bgH = bottomY - topPad - bottomPad + 1;
        if (titleInside) {
          bgH -= titleHeight;
          bgY += titleHeight;
        }
        background.paint(startX, bgY, contentW, bgH, graphics);
      } else {
        int bgH = contentH;
        int bgY = startY;
        if (invertLayout) bgH = bottomY - topPad - bottomPad + 1;
        if (titleInside) {
          bgH -= titleHeight;
          bgY += titleHeight;
        }
        graphics.setColor(0xffffff);
        graphics.fillRect(startX, bgY, contentW, bgH);
      }
      int headerY = startY;
      if (titleBar != null && showSoftKeys) {
        titleBar.paint(startX, startY, startX, endX, graphics);
        headerY += titleHeight;
      }
      if (statusBar != null) {
        statusBar.paint(startX, headerY, startX, endX, graphics);
        statusBar.originY = headerY;
        headerY += statusHeight;
      }
      int contentStartY = headerY;
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipW = graphics.getClipWidth();
      int clipH = graphics.getClipHeight();
      // The form is clipped to the region below the header so scrolled items cannot draw over the
      // title; the clip is then reset to the whole screen for the overlays.
      graphics.setClip(startX, headerY, contentW, bottomY - headerY);
      paintContent(graphics);
      graphics.setClip(0, 0, width, screenHeight);
      if (headerVisible) headerBar.paint(leftPad, contentStartY, leftPad, endX, graphics);
      int contentEndY = contentY + contentHeight;
      if (foreground != null) foreground.paint(startX, topPad, contentW, contentH, graphics);
      int menuX = 0;
      int menuW = width;
      int menuBottom = bottomY;
      // The open command menu is anchored just above the soft-key bar and grows upward. Example:
      // fullHeight 144 and menu height 60 give menuY 83. A 150-pixel menu would reach above
      // yStart, say 20, so it is pinned there with a 124-pixel viewport, and scroll arrows are
      // shown.
      if (menuOpen) {
        int yStart = headerY - gap;
        int menuHeight = commandMenu.getContentHeight(width, width);
        int menuY = fullHeight - (menuHeight + 1);
        if (menuY < yStart) {
          showArrows = true;
          arrowUp = commandMenu.scrollOffset != 0;
          arrowDown = commandMenu.focusedIndex != commandMenu.getItemCount() - 1 && commandMenu.scrollOffset + menuHeight > fullHeight - yStart;
          menuY = yStart;
        } else {
          showArrows = false;
        }
        commandMenu.setViewportHeight(fullHeight - yStart);
        graphics.setClip(menuX, yStart, width, fullHeight - yStart);
        commandMenu.paint(menuX, menuY, menuX, menuX + width, graphics);
        graphics.setClip(0, 0, width, screenHeight);
      }
      // The soft-key bar is drawn whenever the command menu is open, even in full-screen mode; a
      // backColor of -1 leaves it unfilled so only the labels are drawn.
      if (showSoftKeys || menuOpen) {
        if (backColor != -1) {
          graphics.setColor(backColor);
          graphics.fillRect(menuX, fullHeight, menuW, softKeyHeight);
        }
        graphics.setColor(textColor);
        graphics.setFont(font);
        String left = leftLabel;
        if (left != null) graphics.drawString(left, menuX + 2, fullHeight + 2, Graphics.TOP | Graphics.LEFT);
        String right = rightLabel;
        if (right != null) graphics.drawString(right, menuW, fullHeight + 2, Graphics.TOP | Graphics.RIGHT);
      }
      if (showArrows) {
        graphics.setColor(arrowColor);
        int ax = arrowX;
        int ay = arrowY;
        int as = arrowSize;
        int mid = as / 2;
        // Both arrows share one square at the bottom centre: the up triangle points to its top
        // edge and the down triangle to its bottom edge, split one pixel either side of the
        // middle.
        if (arrowUp) graphics.fillTriangle(ax, ay + mid - 1, ax + as, ay + mid - 1, ax + mid, ay);
        if (arrowDown) graphics.fillTriangle(ax, ay + mid + 1, ax + as, ay + mid + 1, ax + mid, ay + as);
      }
    }
  }

  /**
   * Runs before the command-menu section of paint, so arrows set here are overridden by that
   * section while the menu is open.
   */
  public void paintContent(Graphics graphics) {
    int x = contentX;
    int y = contentY;
    int height = contentHeight;
    int availableWidth = contentWidth;
    int menuHeight = menu.getContentHeight(availableWidth, availableWidth);
    showArrows = false;
    // A form taller than its viewport scrolls, and no vertical alignment is applied. The down
    // arrow stays while items or an oversized focused item remain below.
    if (menuHeight > menu.viewportHeight) {
      showArrows = true;
      arrowUp = menu.scrollOffset != 0;
      arrowDown = (menu.focusedIndex != menu.getItemCount() - 1 || menu.focusedItem != null && menu.focusedItem.contentHeight > menu.viewportHeight) && menu.getScrollPosition() + menuHeight > menu.viewportHeight;
    } else if (vCentered) {
      if (shrinkHeight) y = graphics.getClipY();
      else y += (height - menuHeight) / 2;
    } else if (bottomAligned) {
      if (shrinkHeight) y = graphics.getClipY();
      else y += height - menuHeight;
    }
    int menuWidthFull = menu.contentWidth;
    // Horizontal alignment narrows the width to the form's own. Centered example: 124 available
    // and a form 100 wide move x by 12 and leave width 100.
    if (centered) {
      int diff = availableWidth - menuWidthFull;
      x += diff / 2;
      availableWidth -= diff;
    } else if (rightAligned) {
      int diff = availableWidth - menuWidthFull;
      x += diff;
      availableWidth -= diff;
    }
    menu.originX = x;
    menu.originY = y;
    menu.paint(x, y, x, x + availableWidth, graphics);
  }

  public String getTitle() {
    if (titleBar == null) return null;
    if (!(titleBar instanceof TitleBar)) return null;
    return ((TitleBar)titleBar).getText();
  }

  public void setTitle(String title) { setTitleWithStyle(title, null); }

  public void setTitleWithStyle(String text, Attributes attributes) {
    // A null title is ignored once after each show or hide, which keeps an existing title across
    // that first clear.
    if (text == null && skipNextTitle) {
      skipNextTitle = false;
      return;
    }
    if (text != null) {
      // Each new title replaces the previous bar object, and its height is measured at the current
      // inner width so layoutContent can reserve space for it.
      titleBar = new TitleBar(null, text, App.title);
      titleBar.owner = this;
      if (attributes != null) titleBar.applyStyle(attributes);
      int innerWidth = width - (leftPad + rightPad);
      titleHeight = titleBar.getContentHeight(innerWidth, innerWidth);
    } else {
      titleBar = null;
      titleHeight = 0;
    }
    // Layout is redone immediately only on a visible, initialized screen; otherwise showNotify or
    // initialize picks up the new titleHeight.
    if (initialized && super.isShown()) {
      layoutContent(0, 0, width, bottomY);
      repaint();
    }
  }

  public void keyPressed(int keyCode) {
    synchronized (lock) {
      int gameAction = -1;
      try {
        try {
          // A key with no game action keeps -1 here, so it can never match FIRE below.
          gameAction = getGameAction(keyCode);
        } catch (Exception ignored) {
        }
        boolean handled = false;
        // The content form sees the key first unless the command menu is open, in which case the
        // menu takes every key.
        if (!menuOpen) handled = handleKeyAction(keyCode, gameAction);
        if (!handled) {
          // -21 and -22 are the left and right soft keys
          if (keyCode == -21) {
            if (defaultCommand != null) {
              fireCommand(defaultCommand);
              return;
            }
            if (!menuOpen && commandMenu != null && commandMenu.getItemCount() != 0) {
              setMenuOpen(true);
              repaint();
              return;
            }
            gameAction = Canvas.FIRE;
          } else if (keyCode == -22 && !menuOpen && secondaryCommand != null) {
            fireCommand(secondaryCommand);
            return;
          }
          boolean softKey = keyCode == -21 || keyCode == -22;
          if (menuOpen) {
            // While the menu is open, the right key is sent to the menu as LEFT; the menu closes
            // unless that press was handled without changing the selection.
            if (keyCode == -22) {
              int before = commandMenu.getSelectedIndex();
              if (!commandMenu.handleKeyPress(0, Canvas.LEFT) || before != commandMenu.getSelectedIndex()) setMenuOpen(false);
            } else {
              commandMenu.handleKeyPress(keyCode, gameAction);
            }
            repaint();
            return;
          }
          if (softKey) return;
        }
        if (!handled) {
          // FIRE that the content did not use triggers the OK command, except from the numeric 5
          // key.
          if (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && okCommand != null) fireCommand(okCommand);
        }
        // Only a press the content handled notifies the screen listener and repaints.
        if (handled) {
          notifyScreenListener();
          repaint();
        }
      } catch (Exception e) {
        e.printStackTrace();
        return;
      } finally {
        // lets the listener be notified again on the next key press
        notified = false;
      }
    }
  }

  public void keyRepeated(int keyCode) {
    // The game action is resolved outside the lock and falls back to 0 if the mapping throws;
    // while the command menu is open, it alone receives repeats.
    int gameAction = 0;
    try {
      gameAction = getGameAction(keyCode);
    } catch (Exception ignored) {
    }
    synchronized (lock) {
      if (menuOpen && commandMenu != null) {
        if (commandMenu.handleKeyRepeated(keyCode, gameAction)) repaint();
        return;
      }
      if (handleKeyRepeat(keyCode, gameAction)) repaint();
    }
  }

  public void keyReleased(int keyCode) {
    // Releases follow the same routing as repeats: the open command menu takes them exclusively,
    // otherwise the content form.
    int gameAction = 0;
    try {
      gameAction = getGameAction(keyCode);
    } catch (Exception ignored) {
    }
    synchronized (lock) {
      if (menuOpen && commandMenu != null) {
        if (commandMenu.handleKeyReleased(keyCode, gameAction)) repaint();
        return;
      }
      if (handleKeyRelease(keyCode, gameAction)) repaint();
    }
  }

  public boolean handleKeyAction(int keyCode, int gameAction) {
    if (menu == null) return false;
    return menu.handleKeyPress(keyCode, gameAction);
  }

  public boolean handleKeyRepeat(int keyCode, int gameAction) {
    if (menu == null) return false;
    return menu.handleKeyRepeated(keyCode, gameAction);
  }

  public boolean handleKeyRelease(int keyCode, int gameAction) {
    if (menu == null) return false;
    return menu.handleKeyReleased(keyCode, gameAction);
  }

  /**
   * The notified flag limits the listener to one onItemChosen per key press; keyPressed clears it
   * when it finishes.
   */
  public void notifyScreenListener() {
    if (screenListener != null && !notified) {
      notified = true;
      screenListener.onItemChosen(this);
    }
  }

  public void setCommandListener(CommandListener listener) { commandDispatcher.listener = listener; }

  private void updateSoftKeyLabels() {
    String left = null;
    String right = null;
    int startX = 0;
    int endX = width;
    if (commandMenu != null && commandMenu.getItemCount() > 0) {
      // With menu entries, the left label is "Elegir" while the menu is open, otherwise the sole
      // command's label or "Opciones"; the open menu puts "Cancelar" on the right. A closed menu
      // shows the secondary command's label on the right instead.
      left = menuOpen ? "Elegir" : defaultCommand != null ? defaultCommand.getLabel() : "Opciones";
      if (menuOpen) right = "Cancelar";
    }
    if (secondaryCommand != null && !menuOpen) right = secondaryCommand.getLabel();
    leftLabel = left;
    rightLabel = right;
  }

  private void setMenuOpen(boolean opened) {
    // Only real state changes call onShow or onHide, so repeated closes from fireCommand are
    // harmless; opening always starts at the first entry.
    if (!opened && menuOpen) commandMenu.onHide();
    else if (opened && !menuOpen) {
      commandMenu.setSelectedIndex(0);
      commandMenu.onShow();
    }
    menuOpen = opened;
    updateSoftKeyLabels();
  }

  public void addCommand(Command command) { insertCommand(command, App.menuItem); }

  public void insertCommand(Command command, Attributes menuStyle) {
    int type = command.getCommandType();
    // An OK command replaces the current one only when its priority number is larger. It still
    // joins the menu below like any other command.
    if (type == Command.OK && (okCommand == null || okCommand.getPriority() < command.getPriority())) {
      okCommand = command;
    }
    // The list and menu are created together on the first command, so both exist whenever
    // commandList is non-null.
    if (commandList == null) {
      commandList = new CommandSet(6, 50);
      commandMenu = new FormItem(true, App.defaultStyle);
      commandMenu.owner = this;
      if (commandMenu.style != null) commandMenu.applyStyle(commandMenu.style);
      commandMenu.flags |= 0x400;
    }
    if (command == defaultCommand || command == secondaryCommand) return;
    if (commandList.contains(command)) return;

    // CANCEL, BACK and EXIT compete for the right key, and the smaller priority number wins. A
    // displaced holder is appended to the end of the menu regardless of priority and becomes the
    // default command if it is the only entry. A losing command falls through to the menu.
    boolean isSecondary = type == Command.CANCEL || type == Command.BACK || type == Command.EXIT;
    if (isSecondary && (secondaryCommand == null || command.getPriority() < secondaryCommand.getPriority())) {
      if (secondaryCommand != null) {
        CommandItem promoted = new CommandItem(secondaryCommand, commandMenu, menuStyle);
        promoted.owner = this;
        commandMenu.append(promoted);
        if (commandMenu.getItemCount() == 1) defaultCommand = secondaryCommand;
        else defaultCommand = null;
        commandList.add(secondaryCommand);
      }
      secondaryCommand = command;
      if (super.isShown()) {
        updateSoftKeyLabels();
        repaint();
      }
      return;
    }

    CommandItem commandItem = new CommandItem(command, commandMenu, menuStyle);
    commandItem.owner = this;
    // Commands are kept in ascending priority order: a new one goes before the first entry with a
    // larger number, and ties keep insertion order. With priorities 1 and 3 present, adding 2
    // inserts at index 1. Any second entry clears defaultCommand, so the left key then opens the
    // menu.
    if (commandList.size() != 0) {
      defaultCommand = null;
      int priority = command.getPriority();
      Command[] commands = (Command[])commandList.toArray(new Command[commandList.size()]);
      boolean inserted = false;
      for (int i = 0; i < commands.length; i++) {
        Command other = commands[i];
        if (command == other) return;
        int otherPriority = other.getPriority();
        if (otherPriority > priority) {
          commandList.insertAt(i, command);
          commandMenu.insert(i, commandItem);
          inserted = true;
          break;
        }
      }
      if (!inserted) {
        commandList.add(command);
        commandMenu.append(commandItem);
      }
    } else {
      commandList.add(command);
      commandMenu.append(commandItem);
      // The very first menu command becomes the default, so the left key fires it without showing
      // a menu.
      defaultCommand = command;
    }
    if (super.isShown()) {
      updateSoftKeyLabels();
      repaint();
    }
  }

  public void removeCommand(Command command) {
    // Removing the right-key command promotes the first CANCEL or BACK found in the menu, in list
    // order, back to that key, deleting it from the menu and the list at the same index.
    if (secondaryCommand == command) {
      secondaryCommand = null;
      if (commandList != null) {
        Command[] commands = (Command[])commandList.toArray(new Command[commandList.size()]);
        for (int i = 0; i < commands.length; i++) {
          Command other = commands[i];
          int otherType = other.getCommandType();
          if (otherType == Command.CANCEL || otherType == Command.BACK) {
            commandMenu.delete(i);
            commandList.removeAt(i);
            // A promoted command that was the menu's only entry no longer fires from the left key.
            if (defaultCommand == other) defaultCommand = null;
            secondaryCommand = other;
            break;
          }
        }
      }
      if (super.isShown()) {
        updateSoftKeyLabels();
        repaint();
      }
      return;
    }
    if (commandList == null) return;
    // The index from commandList is used for commandMenu as well, relying on the two staying
    // parallel. The default is not reassigned even if one entry remains.
    int index = commandList.indexOf(command);
    if (index == -1) return;
    commandList.removeAt(index);
    if (defaultCommand == command) {
      defaultCommand = null;
      commandMenu.delete(index);
    } else {
      commandMenu.delete(index);
    }
    if (super.isShown()) {
      updateSoftKeyLabels();
      repaint();
    }
  }

  public void attachItem(Item item) {
    currentItem = item;
    // Only commands the screen did not already have are added and recorded. An item without
    // commands just clears the record without removing anything.
    if (item.commands != null) {
      Command[] commands = (Command[])item.commands.toArray(new Command[item.commands.size()]);
      if (addedCommands == null) addedCommands = new CommandSet(commands.length);
      for (int i = 0; i < commands.length; i++) {
        Command command = commands[i];
        // The screen's own right soft-key command is not in commandList, yet it is not the item's.
        if (command == secondaryCommand) continue;
        if (commandList == null || !commandList.contains(command)) {
          addCommand(command);
          addedCommands.add(command);
        }
      }
    } else if (addedCommands != null) {
      addedCommands.clear();
    }
  }

  public void detachItem(Item item) {
    if (item.commands != null && addedCommands != null) {
      Command[] commands = (Command[])addedCommands.toArray(new Command[addedCommands.size()]);
      for (int i = 0; i < commands.length; i++) removeCommand(commands[i]);
    }
    if (currentItem == item) currentItem = null;
  }

  public void fireCommand(Command command) {
    // The menu is closed before dispatch, so a handler that shows another screen or changes
    // commands sees a closed menu; exceptions thrown by handlers are swallowed.
    setMenuOpen(false);
    if (commandDispatcher != null) {
      try {
        commandDispatcher.commandAction(command, this);
      } catch (Exception ignored) {
      }
    }
  }

  public void setFullScreenMode(boolean enabled) {
    // The canvas stays full screen regardless; this only toggles the drawn soft-key bar and title
    // and moves the content bottom between screenHeight and fullHeight.
    showSoftKeys = !enabled;
    if (enabled) bottomY = screenHeight;
    else bottomY = fullHeight;
    if (initialized) layoutContent(0, 0, width, bottomY);
    repaint();
  }

  public void sizeChanged(int w, int h) {
    // Before initialization, sizes are ignored because initialize reads the current height.
    // Example: h 176 with 16-pixel soft keys gives bottomY and fullHeight 160 and arrowY 159.
    if (!initialized) return;
    screenHeight = h;
    bottomY = h - softKeyHeight;
    fullHeight = bottomY;
    arrowY = h - arrowSize - 1;
    layoutContent(0, 0, width, bottomY);
  }

  public void selectItem(Item item) {
    // The item's position in the content form decides the index; a null item gives -1 and clears
    // the selection.
    int index = item == null ? -1 : menu.items.indexOf(item);
    selectItemAt(index, item, false);
  }

  public void selectItemAt(int index, Item item, boolean force) {
    // Only focusable items are focused unless force is set; index -1 clears the selection.
    if (index != -1 && item != null && (item.appearanceMode != 0 || force)) {
      menu.focus(index, item, 0);
      // Focusing the first item also scrolls the form back to its top.
      if (index == 0) menu.scrollOffset = 0;
    } else if (index == -1) {
      menu.setSelectedIndex(-1);
    }
  }

  public Item getCurrentItem() {
    if (menu != null) {
      // In auto-focus mode, the current item is the first one at or after autoFocusStart with a
      // nonzero appearanceMode, falling back to the form's focused item. Without a content form,
      // the item set by attachItem is used.
      if (menu.autoFocus) {
        Item[] items = menu.getItems();
        for (int i = 0; i < items.length; i++) {
          if (i < menu.autoFocusStart) continue;
          Item item = items[i];
          if (item.appearanceMode != 0) return item;
        }
      }
      return menu.focusedItem;
    }
    return currentItem;
  }
}
