/*
 * Draws a labelled input: a label line, an optional grey hint to its right, and a bordered box
 * below it that holds the current value. paint lays all parts out again on each call from x, y,
 * offsetY and the field width, so moving or resizing needs no other step. When inputType is
 * TextField.PASSWORD, paint shows the value as asterisks. The box starts one text line tall, and
 * setLineCount makes it taller. options only collects strings here. discard clears them and drops
 * the texts.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class FormField extends AbstractWidget {

    public BorderBox valueBox = new BorderBox();
    public TextLabel labelText;
    public TextLabel hintText;
    public TextLabel valueText;
    /** 输入类型（65536 时以星号显示） */
    public int inputType;
    /** 选项列表 */
    public Vector options = null;
    /** 当前选中的选项索引 */
    public int selectedIndex = -1;
    /** 是否可用（不可用时文字显示为灰色） */
    public boolean enabled = true;
    public String editCommand = null;
    /** 当前输入的文本值 */
    public String value;
    /** 是否获得焦点 */
    public boolean focused = false;

    public FormField(String label, String val, int type) {
        this(label, null, val, type);
    }

    public FormField(String label, String hint, String val, int type) {
        value = val;
        inputType = type;
        labelText = new TextLabel(label);
        if (hint != null) {
            hintText = new TextLabel(hint);
        }
        valueText = new TextLabel(val);
        // The box starts one value line tall; setLineCount is the only place that makes it taller.
        valueBox.contentHeight = valueText.getContentHeight();
        valueBox.borderColor = 4040924;
        this.hint = "";
    }

    public final void addOption(String opt) {
        if (options == null) {
            options = new Vector();
        }
        options.addElement(opt);
    }

    /**
     * Sets the line count. Values of 0 or less are ignored. 3 lines of 16px
     * make the box 48px tall.
     */
    public final void setLineCount(int maxLines) {
        if (maxLines > 0) {
            valueText.setMaxLines(maxLines);
            valueBox.contentHeight = valueText.getContentHeight() * maxLines;
        }
    }

    public String getLabel() {
        return labelText.text;
    }

    public void paint(Graphics g) {
        labelText.x = x;
        labelText.y = y;
        labelText.offsetY = offsetY;
        labelText.paint(g);
        if (hintText != null) {
            hintText.color = 10066329;
            hintText.x = labelText.getRight();
            hintText.y = y;
            hintText.offsetY = offsetY;
            hintText.paint(g);
        }
        valueBox.x = x;
        valueBox.setWidth(getWidth());
        // The box sits right under the label's bottom, so a wrapped or taller label pushes it
        // down.
        valueBox.y = labelText.getBottom();
        valueBox.offsetY = offsetY;
        if (focused) {
            valueBox.fillColor = 16702838;
        } else {
            valueBox.fillColor = 16777215;
        }
        valueBox.paint(g);
        valueText.x = 1 + valueBox.x;
        valueText.y = 1 + valueBox.y;
        // Only the disabled case sets the colour; an enabled field keeps whatever colour valueText
        // already has.
        if (!enabled) {
            valueText.color = 10066329;
        }
        // Text wraps inside a 1px inset on each side of the box.
        valueText.setMaxWidth(valueBox.getWidth() - 2);
        if (inputType == TextField.PASSWORD) {
            // The mask has one '*' per character, so the length stays visible; value must be
            // non-null here, and also after discard is not allowed.
            char[] masked = new char[value.length()];
            for (int i = 0; i < value.length(); i++) {
                masked[i] = '*';
            }
            valueText.setText(new String(masked));
        } else {
            valueText.setText(value);
        }
        valueText.offsetY = offsetY;
        valueText.paint(g);
    }

    public int getContentHeight() {
        // Adds 2px beyond the label and box heights.
        return labelText.getContentHeight()
                + valueBox.getContentHeight() + 2;
    }

    public final void clearOptions() {
        if (options != null) {
            options.removeAllElements();
        }
    }

    /**
     * After this the label and value texts and value are null, so paint and getLabel must not be
     * called again.
     */
    public final void discard() {
        if (options != null) {
            options.removeAllElements();
        }
        options = null;
        value = null;
        editCommand = null;
        if (labelText != null) {
            labelText.discard();
        }
        if (valueText != null) {
            valueText.discard();
        }
        valueText = null;
        labelText = null;
        super.discard();
    }
}
