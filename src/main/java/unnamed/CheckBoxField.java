/*
 * Draws a form field as a check icon followed by a wrapped label, with no value box. checked picks
 * which of two preloaded icons is painted, and focus switches the label colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckBoxField extends FormField {

    public TextLabel textLabel;
    public ImageSprite uncheckedIcon;
    public ImageSprite checkedIcon;
    /** 是否被勾选 */
    public boolean checked = false;

    public CheckBoxField(String label) {
        super(label, null, -2);
        textLabel = new TextLabel(label);
        textLabel.setWrap(true);
        uncheckedIcon = new ImageSprite(AppUtils.loadImage("chk0"));
        checkedIcon = new ImageSprite(AppUtils.loadImage("chk1"));
    }

    public final String getLabel() {
        return textLabel.text;
    }

    public final void paint(Graphics g) {
        if (checked) {
            checkedIcon.x = x;
            checkedIcon.y = y;
            checkedIcon.offsetY = offsetY;
            checkedIcon.paint(g);
            // Text starts 4px right of the icon, the same 4px gap that setWidth leaves out of the
            // wrap width.
            textLabel.x = 4 + checkedIcon.getRight();
        } else {
            uncheckedIcon.x = x;
            uncheckedIcon.y = y;
            uncheckedIcon.offsetY = offsetY;
            uncheckedIcon.paint(g);
            textLabel.x = 4 + uncheckedIcon.getRight();
        }
        textLabel.y = y;
        textLabel.offsetY = offsetY;
        if (focused) {
            textLabel.color = 16711680;
        } else {
            textLabel.color = 0;
        }
        textLabel.paint(g);
    }

    public final void setWidth(int w) {
        super.setWidth(w);
        // Uses the unchecked icon's width for both states, so the text width does not change when
        // the box is ticked.
        textLabel.setMaxWidth(getWidth() - uncheckedIcon.getWidth() - 4);
    }

    public final int getContentHeight() {
        // Height follows the label only, plus 2px; the icon's height is not added.
        return textLabel.getContentHeight() + 2;
    }
}
