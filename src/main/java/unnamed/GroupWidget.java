package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GroupWidget extends AbstractWidget {
	public Vector children = new Vector();

	public final void addChild(AbstractWidget child) {
		this.children.addElement(child);
	}

	/**
	 * On every paint, each child's y is the group's y plus that child's groupY, and the
	 * child takes the group's vertical offset.
	 */
	public final void paint(Graphics g) {
		for (int i = 0; i < this.children.size(); i++) {
			AbstractWidget child = (AbstractWidget) this.children.elementAt(i);
			child.y = (this.y + child.groupY);
			child.offsetY = this.offsetY;
			child.paint(g);
		}
	}

	/**
	 * children is null afterwards, so addChild and paint must not run again.
	 */
	public final void discard() {
		this.children.removeAllElements();
		this.children = null;
		super.discard();
	}
}
