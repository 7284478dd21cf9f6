/*
 * Draws a list row with an optional icon, a main label and two optional secondary texts. The icon
 * and label are centred in a row that is 4px taller than the taller of the two. The secondary text
 * appears below only when the row is focused or displayMode is 2, and the hint only when focused
 * or displayMode is 3. So a row grows when it takes focus, and getContentHeight follows the same
 * rules. Focus also paints a bordered background first. setWidth gives every text the width left
 * after 10px of padding and the icon.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LabeledItem extends AbstractWidget {

    public BorderBox background = new BorderBox();
    public ImageSprite icon = null;
    public TextLabel label;
    public TextLabel subLabel;
    public TextLabel hintText;
    public boolean focused = false;
    public int displayMode = 1;
    private Font savedFont = null;

    public LabeledItem(Image img) {
        this(img, null, null, null);
    }

    public LabeledItem(String text) {
        this(null, text, null, null);
    }

    public LabeledItem(Image img, String text) {
        this(img, text, null, null);
    }

    public LabeledItem(Image img, String text, String sub) {
        this(img, text, sub, null);
    }

    /**
     * At least one of img or text must be non-null: getRowHeight dereferences label when icon is
     * null.
     */
    public LabeledItem(Image img, String text, String sub, String hint) {
        if (img != null) {
            icon = new ImageSprite(img);
        }
        if (text != null) {
            label = new TextLabel(text);
            label.setWrap(true);
        }
        if (sub != null) {
            subLabel = new TextLabel(sub);
            subLabel.setWrap(true);
            subLabel.color = 3051458;
        }
        if (hint != null) {
            hintText = new TextLabel(hint);
            hintText.setWrap(true);
            hintText.color = 3051458;
        }
        background.borderColor = 4040924;
        background.fillColor = 16702838;
    }

    public void paint(Graphics g) {
        if (focused) {
            background.x = x;
            if (label == null) {
                // With no label the focus background only spans the icon plus 6px.
                background.setWidth(icon.getWidth() + 6);
                background.fillColor = -1;
            } else {
                background.setWidth(getWidth());
            }
            background.y = y;
            background.contentHeight = getContentHeight();
            background.offsetY = offsetY;
            background.paint(g);
        }
        int contentX = x + 5;
        int ly = y + 1;
        if (icon != null) {
            icon.x = x + 5;
            int rowH;
            // h is one text line plus 4px; a taller icon is centred in the full row instead.
            // Example: a 16px font gives h = 20, so a 12px icon gets y offset (20-12)/2 = 4.
            int h = rowH = TextLabel.defaultFont.getHeight() + 4;
            rowH = (icon.getContentHeight() > h) ?
                    getRowHeight() : h;
            icon.y = y + (rowH - icon.getContentHeight()) / 2;
            icon.offsetY = offsetY;
            icon.paint(g);
            // Text starts 2px right of the icon; with no icon it starts 5px in from x.
            contentX = 2 + icon.getRight();
        }
        if (label != null) {
            label.x = contentX;
            // Label is centred in the row. Example: a 30px icon and a 16px label give a 34px row
            // and a y offset of 9.
            label.y = y + (getRowHeight()
                    - label.getContentHeight()) / 2;
            label.offsetY = offsetY;
            label.paint(g);
            // ly tracks the next free line, 1px below the last text painted.
            ly = 1 + label.getBottom();
        }
        if (subLabel != null) {
            if (focused || displayMode == 2) {
                subLabel.x = contentX;
                subLabel.y = ly;
                subLabel.offsetY = offsetY;
                subLabel.paint(g);
                ly = 1 + subLabel.getBottom();
            }
        }
        if (hintText != null) {
            if (focused || displayMode == 3) {
                hintText.x = contentX;
                hintText.y = ly;
                hintText.offsetY = offsetY;
                hintText.paint(g);
                ly = 1 + hintText.getBottom();
            }
        }
    }

    public void setWidth(int w) {
        super.setWidth(w);
        int pad = 10;
        if (icon != null) {
            // The icon width is added to pad because the text starts to the right of the icon.
            pad += icon.getWidth();
        }
        if (label != null) {
            label.setMaxWidth(getWidth() - pad);
        }
        if (subLabel != null) {
            subLabel.setMaxWidth(getWidth() - pad);
        }
        if (hintText != null) {
            hintText.setMaxWidth(getWidth() - pad);
        }
    }

    /**
     * Example: a 24px icon and a 16px label give 28; with only a 16px label, 20.
     */
    public final int getRowHeight() {
        if (label == null || icon == null) {
            return icon != null ? icon.getContentHeight() + 4
                    : label.getContentHeight() + 4;
        }
        return (icon.getContentHeight() > label.getContentHeight()) ?
                icon.getContentHeight() + 4 : label.getContentHeight() + 4;
    }

    public int getContentHeight() {
        // Must match paint: the same visibility rules for subLabel and hintText, each adding 1px of
        // spacing.
        int h = 0 + 1 + getRowHeight();
        // Example: a 20px row, focused, with a 16px subLabel gives 1 + 20 + 1 + 16 = 38.
        if (subLabel != null) {
            if (focused || displayMode == 2) {
                h += 1 + subLabel.getContentHeight();
            }
        }
        if (hintText != null) {
            if (focused || displayMode == 3) {
                h += 1 + hintText.getContentHeight();
            }
        }
        return h;
    }

    public final String getTitle() {
        return label != null ? label.text : "";
    }

    /**
     * Saves the current font so restoreFont can put it back; a second setFont before restoring
     * overwrites the saved one. Both methods require a label.
     */
    public final void setFont(Font font) {
        savedFont = label.getFont();
        label.font = font;
    }

    public final void restoreFont() {
        label.font = savedFont;
    }

    /**
     * Every part is null afterwards, so the row must not be painted or measured again.
     */
    public void discard() {
        if (icon != null) {
            icon.discard();
        }
        icon = null;
        if (label != null) {
            label.discard();
        }
        if (subLabel != null) {
            subLabel.discard();
        }
        if (hintText != null) {
            hintText.discard();
        }
        label = null;
        subLabel = null;
        hintText = null;
        if (background != null) {
            background.discard();
        }
        background = null;
        super.discard();
    }
}
