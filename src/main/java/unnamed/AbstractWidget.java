/*
 * Base for drawable widgets that keep a position, a width, a content height and scroll offsets.
 * Subclasses supply paint and may override the size getters, and the final edge and hit-test
 * methods are built on those getters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class AbstractWidget {
	public int x = 0;
	public int y = 0;
	public int groupY = 0;
	public int width = 0;
	public int contentHeight = 0;
	public int offsetY = 0;
	public int offsetX = 0;
	public String hint = null;
	public boolean visible = true;

	public abstract void paint(Graphics g);

	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getContentHeight() {
		return this.contentHeight;
	}

	public final int getBottom() {
		return this.y + getContentHeight();
	}

	public final int getRight() {
		return this.x + getWidth();
	}

	public final int getGroupBottom() {
		return this.groupY + getContentHeight();
	}

	public final boolean contains(int wx, int wy) {
		return containsWithOffset(wx, wy, true);
	}

	public final boolean containsWithOffset(int wx, int wy, boolean useOffset) {
		int xoffset = 0;
		int yoffset = 0;
		if (useOffset) {
			xoffset = this.offsetX;
			yoffset = this.offsetY;
		}
		// Both edges are inclusive. With x 10, width 20 and no offset, wx from 10 through 30 hits.
		// The offsets shift the box left and up.
		return wx > (this.x - xoffset) - 1 && wx < (getRight() - xoffset) + 1 && wy > (this.y - yoffset) - 1 && wy < (getBottom() - yoffset) + 1;
	}

	public void discard() {
		this.hint = null;
	}
}
