/*
 * Draws a form entry as an outer box, a box inset by one pixel inside it, and a text label on top,
 * and swaps border colours when focused. paint recomputes all three positions from the field's own
 * x, y and offsetY on every call, so moving the field needs no other update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListItemView extends FormField
{
  public BorderBox titleStyle = new BorderBox();
  public BorderBox bodyStyle = new BorderBox();

  public TextLabel label;

  public ListItemView(String text, String hint)
  {
    super(text, null, -1);
    this.label = new TextLabel(text);
    this.label.color = 16777215;
    this.titleStyle.contentHeight = this.label.getContentHeight();
    this.titleStyle.fillColor = 9556461;
    this.titleStyle.borderColor = 4040924;
    this.bodyStyle.fillColor = 9556461;
    this.bodyStyle.borderColor = 4040924;
    // Two less than the outer box, so the inner box fits one pixel inside it at the top and
    // bottom.
    this.bodyStyle.contentHeight = (this.titleStyle.getContentHeight() - 2);
    this.hint = hint;
  }

  public final void paint(Graphics g)
  {
    this.label.x = (this.x + 2);
    this.label.y = this.y;
    this.label.offsetY = this.offsetY;
    this.titleStyle.x = this.x;
    // Label width plus 4 leaves 2 pixels either side, matching the label's x + 2.
    this.titleStyle.setWidth(this.label.getWidth() + 4);
    this.titleStyle.y = this.label.y;
    this.bodyStyle.x = (this.titleStyle.x + 1);
    this.bodyStyle.setWidth(this.titleStyle.getWidth() - 2);
    this.bodyStyle.y = (this.titleStyle.y + 1);
    this.titleStyle.offsetY = this.offsetY;
    this.bodyStyle.offsetY = this.offsetY;
    if (this.focused) {
      this.titleStyle.borderColor = 292507;
      this.bodyStyle.borderColor = 4040924;
    } else {
      this.titleStyle.borderColor = 4040924;
      this.bodyStyle.borderColor = 9556461;
    }
    // The order is outer box, then inner box over it, then the label last so it stays visible.
    this.titleStyle.paint(g);
    this.bodyStyle.paint(g);
    this.label.paint(g);
  }

  public final int getContentHeight()
  {
    // Five pixels more than the label, room for the borders around the text.
    return this.label.getContentHeight() + 5;
  }
}
