/*
 * Paints the widget as an outline in borderColor and a fill in fillColor, each skipped when its
 * color is -1; the fill starts one pixel inside the outline's top-left corner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;


public final class BorderBox
  extends AbstractWidget
{
  public int borderColor = -1;
  public int fillColor = -1;

  public final void paint(Graphics g)
  {
    if (this.borderColor != -1)
    {
      g.setColor(this.borderColor);

      g.drawRect(this.x - this.offsetX, 
        this.y - this.offsetY, 
        getWidth(), getContentHeight());
    }

    if (this.fillColor != -1)
    {
      g.setColor(this.fillColor);

      g.fillRect(this.x + 1 - this.offsetX, 
        this.y - this.offsetY + 1, 
        getWidth() - 1, getContentHeight() - 1);
    }
  }
}
