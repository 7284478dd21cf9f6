/*
 * Draws text in one font and colour, either as the whole string on one row or, when maxWidth is
 * set, split into rows that stay near maxWidth. splitLines builds the rows once and caches them in
 * lines; setText, setMaxWidth, setWrap and setMaxLines clear the cache, so the next paint or size
 * query rebuilds it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel
  extends AbstractWidget
{
  public String text;
  public Font font;
  public int color;
  public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public boolean centered = false;
  /**
   * -1 means no wrapping: the whole text, newlines included, is a single row.
   */
  public int maxWidth = -1;
  public Vector lines = null;
  /**
   * When false, splitting stops after the first row and the height is one font line.
   */
  public boolean multiLine = false;

  public TextLabel(String t)
  {
    setText(t);
  }

  public final void paint(Graphics g)
  {
    if (!this.visible)
      return;

    g.setFont(getFont());

    g.setColor(this.color);
    int i;
    for (i = 0; i < splitLines().size(); ++i)
    {
      // Rows stack one font height apart; with a 12-pixel font, row 2 starts 24 pixels below y.
      int rowY = this.y - this.offsetY + i * getFont().getHeight();
      // skip lines outside the visible area
      if ((rowY < -0 - getFont().getHeight()) || (rowY > BaseScreen.getCanvas().getHeight()))
        continue;

      int indent = 0;
      if (this.centered)
        indent = (getWidth() - getFont().stringWidth((String)splitLines().elementAt(i))) / 2;
      // 20 is Graphics.TOP | Graphics.LEFT, so (x, rowY) is the row's top-left corner.
      g.drawString((String)splitLines().elementAt(i), this.x + indent - this.offsetX, rowY, 20);
    }
	
    return;
  }

  private Vector splitLines() {
    try {
      if (this.lines == null) {
        this.lines = new Vector();
        StringBuffer row;
        int n;
        if (this.maxWidth != -1)
        {
          row = new StringBuffer();
          int rowWidth = 0;

          for (n = 0; n < this.text.length(); n++)
          {
            char ch = this.text.charAt(n);
            // CR is dropped; LF closes the row, but an empty row is not kept, so blank lines
            // vanish.
            if (ch == 13)
            {
              continue;
            }
            if (ch == 10)
            {
              if (row.length() <= 0) {
                continue;
              }
              this.lines.addElement(row.toString());
              row.delete(0, row.length());

              rowWidth = 0;
            }
            else
            {
              row.append(ch);
              rowWidth += getFont().charWidth(ch);
              // A row closes only after the overflowing char is added, so with maxWidth 100 it
              // closes once it passes 86 pixels.
              if (rowWidth > this.maxWidth - 14) {
                this.lines.addElement(row.toString());
                row.delete(0, row.length());

                rowWidth = 0;
              }
            }
            // With maxLines -1 the size never matches, so wrapped rows are unlimited.
            if (!this.multiLine ? 
              this.lines.size() == 1 : this.lines.size() == this.maxLines)
            {
              break;
            }

          }

          if (row.length() > 0)
          {
            this.lines.addElement(row.toString());
          }
        } else {
          this.lines.addElement(this.text);
        }
      }
    } catch (Exception e) {
      System.out.println("_text: " + this.text);
      e.printStackTrace();
    }
    return this.lines;
  }

  public final void setText(String t)
  {
    this.text = t;
    this.lines = null;
    if (this.text == null)
      this.text = "";
  }

  public final int getContentHeight()
  {
    // Single-line mode reports one font line even when several rows exist.
    return this.multiLine ? 
      getFont().getHeight() * splitLines().size() : 
      getFont().getHeight();
  }

  public final int getWidth()
  {
    if (this.maxWidth != -1)
    {
      return this.maxWidth;
    }
    int widest = 0;
    for (int j = 0; j < splitLines().size(); ++j)
    {
      int w = getFont().stringWidth((String)splitLines().elementAt(j));
      if (w > widest)
        widest = w;
    }
    return widest;
  }

  public final Font getFont()
  {
    return this.font == null ? 
      defaultFont : this.font;
  }

  public final void setMaxWidth(int width)
  {
    this.maxWidth = width;
    this.lines = null;
  }

  public final void setWrap(boolean wrap)
  {
    this.multiLine = wrap;
    this.lines = null;
  }

  public int maxLines = -1;

  public final void setMaxLines(int count) {
    this.maxLines = count;
    // Setting a limit also turns on wrapped mode.
    setWrap(true);
    this.lines = null;
  }
  public final void discard() {
    if (this.lines != null) {
      this.lines.removeAllElements();
    }
    this.lines = null;
    this.text = null;
    this.font = null;
    super.discard();
  }
}
