package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text widget. The rows it draws are cached in lines and built lazily by splitLines. Every
 * setter that changes the text or the wrapping discards the cache.
 */
public final class TextLabel
  extends AbstractWidget
{
  public String text;
  public Font font;
  public int color;
  public static Font defaultFont = Font.getFont(0, 0, 8);
  public boolean centered = false;
  public int maxWidth = -1;
  public Vector lines = null;
  public boolean multiLine = false;

  public TextLabel(String t)
  {
    setText(t);
  }

  public final void paint(Graphics paramGraphics)
  {
    if (!this.visible)
      return;

    paramGraphics.setFont(getFont());

    paramGraphics.setColor(this.color);
    int i;
    for (i = 0; i < splitLines().size(); ++i)
    {
      // Row i is drawn i font heights below the first row. Rows lying wholly above the top or
      // below the canvas are skipped.
      int j = this.y - this.offsetY + i * getFont().getHeight();
      // skip lines outside the visible area
      if ((j < -0 - getFont().getHeight()) || (j > BaseScreen.getCanvas().getHeight()))
        continue;

      int k = 0;
      if (this.centered)
        k = (getWidth() - getFont().stringWidth((String)splitLines().elementAt(i))) / 2;
      // Anchor 20 is Graphics.TOP | LEFT (16 + 4).
      paramGraphics.drawString((String)splitLines().elementAt(i), this.x + k - this.offsetX, j, 20);
    }
	
    return;
  }

  /**
   * With maxWidth at -1 the whole text is one row. Otherwise CR is dropped, LF ends a row (empty
   * rows are skipped), and a row is cut once its width passes maxWidth - 14. Without wrap,
   * splitting stops after the first row. With wrap it stops at maxLines; -1 never matches a size,
   * so then there is no cap.
   */
  private Vector splitLines() {
    try {
      if (this.lines == null) {
        this.lines = new Vector();
        StringBuffer localStringBuffer;
        int n;
        if (this.maxWidth != -1)
        {
          localStringBuffer = new StringBuffer();
          int i = 0;

          for (n = 0; n < this.text.length(); n++)
          {
            char j = this.text.charAt(n);
            if (j == 13)
            {
              continue;
            }
            if (j == 10)
            {
              if (localStringBuffer.length() <= 0) {
                continue;
              }
              this.lines.addElement(localStringBuffer.toString());
              localStringBuffer.delete(0, localStringBuffer.length());

              i = 0;
            }
            else
            {
              localStringBuffer.append(j);
              i += getFont().charWidth(j);
              // For example, with maxWidth 100 a row is emitted as soon as its accumulated width
              // exceeds 86.
              if (i > this.maxWidth - 14) {
                this.lines.addElement(localStringBuffer.toString());
                localStringBuffer.delete(0, localStringBuffer.length());

                i = 0;
              }
            }
            if (!this.multiLine ? 
              this.lines.size() == 1 : this.lines.size() == this.maxLines)
            {
              break;
            }

          }

          if (localStringBuffer.length() > 0)
          {
            this.lines.addElement(localStringBuffer.toString());
          }
        } else {
          this.lines.addElement(this.text);
        }
      }
    } catch (Exception localException) {
      // On failure the rows gathered so far are kept and returned.
      System.out.println("_text: " + this.text);
      localException.printStackTrace();
    }
    return this.lines;
  }

  public final void setText(String paramString)
  {
    this.text = null;
    this.text = paramString;
    this.lines = null;
    // A null text is stored as "", so splitLines never sees null.
    if (this.text == null)
      this.text = "";
  }

  public final int getContentHeight()
  {
    // Without wrap this is one font height. With wrap it is one per row, e.g. 3 rows of a 12-pixel
    // font give 36.
    return this.multiLine ? 
      getFont().getHeight() * splitLines().size() : 
      getFont().getHeight();
  }

  public final int getWidth()
  {
    // A set maxWidth is the width; otherwise it is the widest row.
    if (this.maxWidth != -1)
    {
      return this.maxWidth;
    }
    int i = 0;
    for (int j = 0; j < splitLines().size(); ++j)
    {
      int k = getFont().stringWidth((String)splitLines().elementAt(j));
      if (k > i)
        i = k;
    }
    return i;
  }

  public final Font getFont()
  {
    return this.font == null ? 
      this.defaultFont : this.font;
  }

  public final void setMaxWidth(int paramInt)
  {
    this.maxWidth = paramInt;
    this.lines = null;
  }

  public final void setWrap(boolean paramBoolean)
  {
    this.multiLine = paramBoolean;
    this.lines = null;
  }

  public int maxLines = -1;

  public final void setMaxLines(int paramInt) {
    this.maxLines = paramInt;
    // Setting a line limit also turns wrapping on.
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
