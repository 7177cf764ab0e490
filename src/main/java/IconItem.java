/*
 * Shows an item with an image placed left, right, above, below or centered on its content. layout
 * measures the image and lets the superclass lay out the remaining space. It then grows
 * contentWidth and contentHeight and stores the offsets that drawContent uses, so layout must run
 * before drawing. drawContent draws the image and passes shifted coordinates to the superclass.
 * Style attributes choose the placement and can load the image from a URL, which is resolved
 * against the enclosing FormItem.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconItem extends TitleBar {
    /**
     * One of Graphics.LEFT, RIGHT, TOP, BOTTOM or HCENTER|VCENTER, and changed only by applyStyle.
     */
    private int alignment = Graphics.LEFT;
    public Image image;
    /**
     * After layout, imageWidth includes spacingX for side placement, and imageHeight includes gap
     * for the other placements.
     */
    private int imageWidth;
    private int imageHeight;
    private int textOffsetY;
    private int imageOffsetY;

    public IconItem(String label, Image image) {
        this(null, label, image, null);
    }

    public IconItem(String label, Image image, Attributes attributes) {
        this(null, label, image, attributes);
    }

    /**
     * A null image leaves the field unset, so layout treats the item as having no image.
     */
    public IconItem(String title, String label, Image image, Attributes attributes) {
        super(title, label, 1, attributes);
        if (image != null) {
            setImage(image);
        }
    }

    public String getKind() {
        return "icon";
    }

    public void layout(int newWidth, int newHeight) {
        if (image == null) {
            super.layout(newWidth, newHeight);
        } else {
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();

            // Side placement: the superclass content gets the width left after the image plus
            // spacingX.
            if (alignment == Graphics.LEFT || alignment == Graphics.RIGHT) {
                imageWidth += spacingX;
                int textWidth = newWidth - imageWidth;
                super.layout(textWidth, newHeight - imageWidth);

                // vertical layout bits: 0x30 or none = centered, 0x20 = bottom, otherwise top
                if (imageHeight > contentHeight) {
                    imageOffsetY = 0;
                    // Example: a 20-pixel image beside 12 pixels of content gives textOffsetY 4
                    // when centered and 8 at the bottom, and the item becomes 20 tall.
                    int vAlign = flags & 0x30;
                    if (vAlign == 0x30 || vAlign == 0) {
                        textOffsetY = (imageHeight - contentHeight) / 2;
                    } else if (vAlign == 0x20) {
                        textOffsetY = imageHeight - contentHeight;
                    } else {
                        textOffsetY = 0;
                    }
                    contentHeight = imageHeight;
                } else if (contentHeight > imageHeight) {
                    textOffsetY = 0;
                    int vAlign = flags & 0x30;
                    if (vAlign == 0x30 || vAlign == 0) {
                        imageOffsetY = (contentHeight - imageHeight) / 2;
                    } else if (vAlign == 0x20) {
                        imageOffsetY = contentHeight - imageHeight;
                    } else {
                        imageOffsetY = 0;
                    }
                } else {
                    imageOffsetY = 0;
                    textOffsetY = 0;
                }

                // For a full-width item with the image on the right, the content width is widened
                // to all the space left, so the image ends at the right edge.
                if (fullWidth && (alignment == Graphics.RIGHT)) {
                    contentWidth = textWidth;
                }
                contentWidth += imageWidth;
            } else {
                // Every other placement, centered included, stacks the image height plus gap onto
                // the content height. The item is then made at least as wide as the image.
                imageHeight += gap;
                super.layout(newWidth, newHeight);
                contentHeight += imageHeight;
                if (imageWidth > contentWidth) {
                    contentWidth = imageWidth;
                }
            }
        }
    }

    /**
     * Relies on imageWidth, the offsets and contentHeight from the last layout call.
     */
    public void drawContent(int x, int y, int contentLeft, int contentRight, Graphics g) {
        if (image != null) {
            if (alignment == Graphics.LEFT) {
                g.drawImage(image, x, y + imageOffsetY, Graphics.TOP | Graphics.LEFT);
                // Moving x and contentLeft past the image and its spacing keeps the content from
                // drawing over it.
                x += imageWidth;
                contentLeft += imageWidth;
                y += textOffsetY;
            } else if (alignment == Graphics.RIGHT) {
                // The icon is anchored by its right edge at x plus the laid-out width.
                g.drawImage(image, x + contentWidth, y + imageOffsetY, Graphics.TOP | Graphics.RIGHT);
                contentRight -= imageWidth;
                y += textOffsetY;
            } else if (alignment == Graphics.TOP) {
                // The horizontal center here is taken from contentLeft and contentRight, not from
                // x.
                final int xc = (contentLeft + ((contentRight - contentLeft) / 2));
                g.drawImage(image, xc, y, Graphics.TOP | Graphics.HCENTER);
                // The content starts below the image and its gap.
                y += imageHeight;
            } else if (alignment == Graphics.BOTTOM) {
                final int xc = (contentLeft + ((contentRight - contentLeft) / 2));
                final int y0 = y + contentHeight;
                // The image sits at the bottom of the item; the content keeps y and draws from the
                // top.
                g.drawImage(image, xc, y0, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                final int xc = (contentLeft + ((contentRight - contentLeft) / 2));
                final int yc = (y + (contentHeight / 2));
                // Centered: the image is drawn over the middle of the content, which is not
                // shifted.
                g.drawImage(image, xc, yc, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        super.drawContent(x, y, contentLeft, contentRight, g);
    }

    public void applyStyle(Attributes attributes) {
        super.applyStyle(attributes);

        // Attribute 7 picks the placement; values outside 0 to 4 leave it unchanged.
        Integer alignmentVal = attributes.getIntValue(7);
        if (alignmentVal != null) {
            switch (alignmentVal.intValue()) {
                case 0:
                    alignment = Graphics.LEFT;
                    break;
                case 1:
                    alignment = Graphics.RIGHT;
                    break;
                case 2:
                    alignment = Graphics.TOP;
                    break;
                case 3:
                    alignment = Graphics.BOTTOM;
                    break;
                case 4:
                    alignment = Graphics.HCENTER | Graphics.VCENTER;
                    break;
            }
        }

        String imageURL = attributes.getStringValue(6);
        if (imageURL != null) {
            // Walks up to the nearest FormItem ancestor and keeps in item the child just below it,
            // so the URL is resolved for that branch. If the root is reached first, the URL is
            // used as given.
            Item item = this;
            Item docItem;
            for (docItem = parent; docItem != null; docItem = docItem.parent) {
                if (docItem instanceof FormItem || docItem.parent == null) {
                    break;
                }
                item = docItem;
            }
            if (docItem instanceof FormItem) {
                imageURL = ((FormItem) docItem).resolve(imageURL, item);
            }
            try {
                // When loading returns null or throws IOException, the current image stays.
                final Image loadedImage = App.loadImage(imageURL, this, true);
                if (loadedImage != null) {
                    image = loadedImage;
                }
            } catch (IOException e) {
            }
        }
    }

    public void setImage(Image image) {
        setImageWithProperties(image, null);
    }

    /**
     * Attributes are applied first, so the image passed here replaces any image loaded from an
     * attribute URL, even when it is null. A relayout happens now only if the layout was valid;
     * otherwise the next layout picks up the image.
     */
    public void setImageWithProperties(Image image, Attributes attributes) {
        if (attributes != null) {
            applyStyle(attributes);
        }
        this.image = image;
        if (layoutValid) {
            layoutValid = false;
            relayout();
        }
    }
}
