/*
 * Holds application-wide user-interface state as static members: a lazily created image cache, a
 * fixed set of prebuilt style objects, a hashtable that maps lookup keys to styles, and two shared
 * commands. Styles are built by the field initializers in textual order, then the static block
 * registers some of them under keys and gives every style a label. resolveStyle turns an item's
 * screen, parent and type names into keys, falls back through less specific keys to the default
 * style, and writes the answer back into the same map. clearCache empties the image cache and
 * calls releaseBackground on whatever styleMap holds.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Application-wide resources: the image cache, the named styles used by the
 * user interface and the shared commands.
 */
public final class App {

    /**
     * Cache of loaded images, keyed by resource path.
     *
     * @see #loadImage
     * @see #clearCache
     */
    public static Hashtable imageCache;

    public static Screen currentScreen;

    public static Display display;

    public static RenderThread renderThread;

    /**
     * Built once when the class initializes and shared by defaultStyle and by several of the
     * styles below.
     */
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * These are typed nulls, passed where a style has no background or border.
     */
    public static final Layer nullBackground = null;
    public static final Overlay nullBorder = null;

    /**
     * Fallback of both resolveStyle methods and the answer for items that have no owner. It is not
     * registered under a key of its own, but resolveStyle can cache it under composite keys;
     * releaseBackground reaches it in clearCache only then.
     */
    public static final Attributes defaultStyle = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0x0000000, null, defaultFont, nullBackground, nullBorder, null, null);
    
    public static final Attributes mainScreen = new Attributes(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2099, 0x0000000, null, defaultFont, new AnimatedBar(0xffffff, 2, 15), null, null, null);
    
    public static final Attributes tabBar = new Attributes(0, 0, 0, 0, 1, 1, 1, 0, 1, 1, 2048, 0x0000000, null, defaultFont, new FillPainter(new ColorProvider(0xffffff, false)), null, new short[]{0x2f, 5, 4}, (new Object[]{new ColorProvider(0x0, false), "50,126", new Integer(2)}));
    
    public static final Attributes itemMenu = new Attributes(1, 1, 1, 1, 2, 2, 1, 1, 1, 2, 1, 0x505558, new ColorProvider(0x505558, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, new short[]{6, 7}, new Object[]{"/icon%INDEX%.png", new Integer(0)});
    
    public static final Attributes activeTab = new Attributes(0, 0, 0, 0, 10, 8, 1, 1, 1, 1, 0, 0xffffff, new ColorProvider(0xffffff, false), Font.getDefaultFont(), new RoundedBorder(0xc0c0c0, 8, 8), null, null, null);
    
    public static final Attributes labelBlack = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0x0000000, new ColorProvider(0x0, false), Font.getDefaultFont(), null, null, null, null);
    
    public static final Attributes inactiveTab = new Attributes(2, 2, 0, 0, 6, 4, 1, 1, 1, 1, 0, 0xc0c0c0, new ColorProvider(0xc0c0c0, false), Font.getDefaultFont(), new RoundedBorder(0x808080, 8, 8), null, null, null);
    
    public static final Attributes menuItem = new Attributes(0, 0, 1, 0, 3, 1, 1, 1, 1, 1, 1, 0x505558, new ColorProvider(0x505558, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null, null);
    
    public static final Attributes choiceItem = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0x0000000, new ColorProvider(0x0, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), new FillPainter(new ColorProvider(0xffffff, false)), null, null, null);
    
    public static final Attributes title = new Attributes(0, 0, 0, 2, 1, 1, 1, 1, 1, 1, 2051, 0xffffff, new ColorProvider(0xffffff, false), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), new FillPainter(new ColorProvider(0xe04627, false)), null, null, null);
    
    public static final Attributes multipleChoice = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0x8000, new ColorProvider(0x8000, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), new FillPainter(new ColorProvider(0xffffff, false)), null, null, null);
    
    public static final Attributes labelRed = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0xff0000, new ColorProvider(0xff0000, false), Font.getDefaultFont(), null, null, null, null);
    
    public static final Attributes browser = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0x0, null, defaultFont, null, null, new short[]{0x27}, ((new Object[]{new WrapLayout()})));
    
    public static final Attributes label = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0x0, new ColorProvider(0x0, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), new FillPainter(new ColorProvider(0xffffff, false)), null, null, null);

    public static final Attributes focused = new Attributes(0, 0, 0, 0, 5, 2, 1, 1, 1, 5, 2049, 0xffffff, new ColorProvider(0xffffff, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), new RoundedBorder(0xe04627, 8, 8), new Shadow(0x505558, 2, 8, 8), null, null);

    public static final Attributes menuFocused = new Attributes(0, 0, 1, 0, 3, 1, 1, 1, 1, 1, 2049, 0xffffff, new ColorProvider(0xffffff, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), new FillPainter(new ColorProvider(0x0, false)), null, null, null);
    
    public static final Attributes input = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0x0, null, defaultFont, new FillPainter(new ColorProvider(0xf5ad61, false)), new Separator(0, 1), new short[]{0x1f, 0x1e, 0x1d, 0x1c, 0x20, 0x1b}, ((new Object[]{"|", new ColorProvider(0xff0000, false), Attributes.TRUE_VALUE, new Integer(9), Attributes.TRUE_VALUE, new Integer(40)})));
    
    public static final Attributes browserLinkFocused = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0xff0000, new ColorProvider(0xff0000, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null, null, new short[]{0xd1}, ((new Object[]{Attributes.FALSE_VALUE})));
    
    public static final Attributes browserTextBoldItalicFocused = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0xff0000, new ColorProvider(0xff0000, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM), null, null, new short[]{0xd1}, ((new Object[]{Attributes.FALSE_VALUE})));
    
    public static final Attributes browserTextBoldFocused = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0xff0000, new ColorProvider(0xff0000, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null, null, new short[]{0xd1}, ((new Object[]{Attributes.FALSE_VALUE})));
    
    public static final Attributes browserTextFocused = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0xff0000, new ColorProvider(0xff0000, false), Font.getDefaultFont(), null, null, new short[]{0xd1}, new Object[]{Attributes.FALSE_VALUE});

    public static final Attributes browserTextItalicFocused = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0xff0000, new ColorProvider(0xff0000, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM), null, null, new short[]{0xd1}, ((new Object[]{Attributes.FALSE_VALUE})));
    
    public static final Attributes browserInputFocused = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2049, 0xff0000, new ColorProvider(0xff0000, false), Font.getDefaultFont(), null, new Shadow(0x142850, 2, 10, 10), new short[]{0xd1}, ((new Object[]{Attributes.FALSE_VALUE})));
    
    public static final Attributes input1 = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0x0, null, defaultFont, new FillPainter(new ColorProvider(0xf5ad61, false)), new Separator(0, 1), new short[]{0x1f, 0x1e, 0x1d, 0x1c, 0x20, 0x1b}, ((new Object[]{"|", new ColorProvider(0xe04627, false), Attributes.TRUE_VALUE, new Integer(9), Attributes.FALSE_VALUE, new Integer(40)})));
    
    /**
     * Static finals initialize in textual order, so a style that embeds another through the
     * qualified name App.x must be declared after it. Here browserTextBoldItalicFocused appears
     * above; if the order were reversed, this array would hold null.
     */
    public static final Attributes browserTextBoldItalic = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0x0000000, new ColorProvider(0x0, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM), null, null, new short[]{0xd1, 0x1}, ((new Object[]{Attributes.FALSE_VALUE, App.browserTextBoldItalicFocused})));
    
    /**
     * Embeds menuFocused, which is declared above and therefore already built at this point.
     */
    public static final Attributes menu = new Attributes(1, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0xffffff, new ColorProvider(0xffffff, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), new RoundedBorder(0xffffff, 10, 10, 0xffffff, 2), null, new short[]{1, 0x10}, ((new Object[]{menuFocused, new ColorProvider(0x505558, false)})));
    
    public static final Attributes browserText = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0x0, new ColorProvider(0x0, false), Font.getDefaultFont(), null, null, new short[]{0xd1, 0x1}, new Object[]{Attributes.FALSE_VALUE, browserTextFocused});
    
    public static final Attributes browserInput = new Attributes(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2049, 0x0, new ColorProvider(0x0, false), Font.getDefaultFont(), null, new Shadow(0x1e5556, 1, 10, 10), new short[]{0xd1, 0x1}, ((new Object[]{Attributes.FALSE_VALUE, browserInputFocused})));
    
    public static final Attributes browserTextBold = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0x0000000, new ColorProvider(0x0, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null, null, new short[]{0xd1, 0x1}, ((new Object[]{Attributes.FALSE_VALUE, browserTextBoldFocused})));
    
    public static final Attributes browserLink = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0xff, new ColorProvider(0xff, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null, null, new short[]{0xd1, 0x1}, ((new Object[]{Attributes.FALSE_VALUE, browserLinkFocused})));
    
    /**
     * Embeds input1 in its object array. The same declare-first ordering rule applies to
     * formulario and input below.
     */
    public static final Attributes formulario1 = new Attributes(0, 0, 0, 0, 1, 1, 1, 0, 1, 1, 0, 0x0000000, null, defaultFont, new FillPainter(new ColorProvider(0xffffff, false)), null, new short[]{1}, ((new Object[]{input1})));
    
    public static final Attributes browserTextItalic = new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0x0000000, new ColorProvider(0x0, false), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM), null, null, new short[]{0xd1, 0x1}, new Object[]{Attributes.FALSE_VALUE, App.browserTextItalicFocused});
    
    public static final Attributes formulario = new Attributes(0, 0, 0, 0, 1, 1, 1, 0, 1, 1, 0, 0x0000000, null, defaultFont, new FillPainter(new ColorProvider(0xffffff, false)), null, new short[]{5, 4, 1}, ((new Object[]{"70,90", new Integer(2), input})));

    /** Styles looked up by name; resolved lookup keys are cached here as well. */
    public static final Hashtable styleMap = new Hashtable(33);

    static {
        // Only the fifteen styles put here can be found by key, so resolveStyle never returns
        // title, tabBar, focused or the other styles that are not registered.
        styleMap.put("0", browserTextBoldItalicFocused);
        styleMap.put("1", menuFocused);
        styleMap.put("2", browserTextFocused);
        styleMap.put("3", browserInputFocused);
        styleMap.put("4", browserTextBoldFocused);
        styleMap.put("5", browserLinkFocused);
        styleMap.put("6", input1);
        styleMap.put("7", browserTextItalicFocused);
        styleMap.put("8", input);
        styleMap.put("formulario", formulario);
        styleMap.put("formulario1", formulario1);
        styleMap.put("labelred", labelRed);
        styleMap.put("labelblack", labelBlack);
        styleMap.put("multiplechoice", multipleChoice);
        styleMap.put("choiceitem", choiceItem);

        // The static block runs after every style field above has been initialized, so none of
        // these references is null. A label need not match the style's map key; for example
        // itemMenu is labelled "maincommand", and the styles stored under "0" to "8" carry
        // descriptive labels.
        defaultStyle.label = "default";
        mainScreen.label = "mainscreen";
        tabBar.label = "tabbar";
        itemMenu.label = "maincommand";
        activeTab.label = "activetab";
        labelBlack.label = "labelblack";
        inactiveTab.label = "inactivetab";
        menuItem.label = "menuitem";
        choiceItem.label = "choiceitem";
        title.label = "title";
        multipleChoice.label = "multiplechoice";
        labelRed.label = "labelred";
        browser.label = "browser";
        label.label = "label";
        focused.label = "focused";
        menuFocused.label = "menufocused";
        input.label = "input";
        browserLinkFocused.label = "browserlinkfocused";
        browserTextBoldItalicFocused.label = "browsertextbolditalicfocused";
        browserTextBoldFocused.label = "browsertextboldfocused";
        browserTextFocused.label = "browsertextfocused";
        browserTextItalicFocused.label = "browsertextitalicfocused";
        browserInputFocused.label = "browserinputfocused";
        input1.label = "input1";
        browserTextBoldItalic.label = "browsertextbolditalic";
        menu.label = "menu";
        browserText.label = "browsertext";
        browserInput.label = "browserinput";
        browserTextBold.label = "browsertextbold";
        browserLink.label = "browserlink";
        formulario1.label = "formulario1";
        browserTextItalic.label = "browsertextitalic";
        formulario.label = "formulario";

    }
    /**
     * These are initialized after the static block because they follow it in the source. In MIDP a
     * lower priority number means higher priority, so OK (2) ranks above Cancelar (3).
     */
    public final static Command okCommand = new Command("OK", Command.OK, 2);
    public final static Command cancelCommand = new Command("Cancelar", Command.CANCEL, 3);

    /**
     * Loads an Image from a resource, returning the cached Image when one
     * exists for the path.
     *
     * @param path the resource path of the image
     * @param source not used
     * @param cache true to keep a newly created Image in the cache
     * @return an Image, created or taken from the cache
     * @see #clearCache
     */
    public static Image loadImage(String path, Object source, boolean cache) throws IOException {
        // The source argument is not read. The result depends only on the path and on the current
        // cache contents.
        Image img = null;

        // The cache is created only when an image is kept. A cached image is returned even when
        // cache is false.
        if (imageCache != null) {
            img = (Image) imageCache.get(path);
            if (img != null) {
                return img;
            }
        }
        if (img == null) {
            // Image.createImage throws IOException when the resource cannot be read. The exception
            // leaves the method before anything is cached.
            img = Image.createImage(path);
        }

        // Example: with cache false on two calls for the same path, two separate Images are
        // created. With cache true on the first call, the second call returns that same Image.
        if (cache) {
            if (imageCache == null) {
                imageCache = new Hashtable();
            }
            imageCache.put(path, img);
        }
        return img;
    }

    /**
     * Looks up the style of an item. Keys built from the screen name, the
     * parent's type name and the item's type name are tried in turn, then the
     * item's type name alone, then the default style. The result is cached
     * under the most specific key.
     *
     * @param m Item that needs to be resolved for a style
     * @return a Style that is to be used
     */
    public static Attributes resolveStyle(Item m) {
        // An item without an owner has no screen name to build keys from, so it gets defaultStyle
        // and nothing is cached.
        if (m.owner == null) {
            return defaultStyle;
        }
        /* Get strings that are needed for queries */
        String name = m.typeName;
        if (name == null) {
            // As for the parent below, an unset typeName field is taken from getTypeName().
            name = m.getTypeName();
        }
        String screenName = m.owner.screenName;
        String typeName;
        Attributes style = null;
        StringBuffer buf = new StringBuffer();
        // StringBuffer.append writes the text "null" for a null reference, so a screen without a
        // name yields keys such as "null>label".
        buf.append(screenName);
        String cacheKey = null;
        // Top-level item. Example: screen "main", type "label" gives cacheKey "main>label", then
        // "main label". The final fallback, the key "label", is not registered, so defaultStyle is
        // returned and stored under "main>label".
        if (m.parent == null) {
            buf.append('>');
            buf.append(name);
            cacheKey = buf.toString();
            style = (Attributes) styleMap.get(cacheKey);
            if (style != null) {
                return style;
            }
            style = (Attributes) styleMap.get(new StringBuffer().append(screenName).append(" ").append(name).toString());
        } else if (m.parent.parent == null) {
            Item p = m.parent;
            typeName = p.typeName;
            if (typeName == null) {
                typeName = p.getTypeName();
            }
            buf.append('>');
            buf.append(typeName);
            buf.append('>');
            buf.append(name);
            cacheKey = buf.toString();
            style = (Attributes) styleMap.get(cacheKey);
            if (style != null) {
                return style;
            }
            style = (Attributes) styleMap.get(new StringBuffer().append(screenName).append(" ").append(name).toString());
            if (style == null) {
                style = (Attributes) styleMap.get(new StringBuffer().append(screenName).append("*").append(name).toString());
                if (style == null) {
                    style = (Attributes) styleMap.get(new StringBuffer().append(typeName).append(">").append(name).toString());
                    if (style == null) {
                        style = (Attributes) styleMap.get(new StringBuffer().append(typeName).append(" ").append(name).toString());
                    }
                }
            }
        } else {
            // Items nested two or more levels deep skip the composite keys. They go straight to
            // the type-name lookup and the result is not cached.
            cacheKey = null;
        }
        if (style == null) {
            // name is not null here: an unset typeName was taken from getTypeName() above.
            style = (Attributes) styleMap.get(name);
            if (style == null) {
                style = defaultStyle;
            }
        }
        // A cached key wins over every fallback on later calls. A style registered under a type
        // name afterwards is not seen for composite keys that were already cached, even if they
        // cached defaultStyle.
        if (cacheKey != null && style != null) {
            styleMap.put(cacheKey, style);
        }
        return style;
    }

    /**
     * Returns the style registered under the screen's name, or the default
     * style when there is none.
     */
    public static Attributes resolveStyle(Screen s) {
        Attributes style;
        // Hashtable.get throws NullPointerException for a null key, so a screen whose screenName
        // is null does not reach the default branch.
        style = (Attributes) styleMap.get(s.screenName);

        if (style == null) {
            return defaultStyle;
        }
        return style;
    }

    /**
     * Clears the image cache and calls releaseBackground on every registered style.
     */
    public static void clearCache() {
        if (imageCache != null) {
            imageCache.clear();
        }
        // This walks every map value, including cached composite entries. A style reachable under
        // several keys has releaseBackground called once per key, and styles never put in styleMap are
        // not called. Cached entries stay in the map.
        Enumeration e = styleMap.elements();
        while (e.hasMoreElements()) {
            ((Attributes) (e.nextElement())).releaseBackground();
        }
    }
}
