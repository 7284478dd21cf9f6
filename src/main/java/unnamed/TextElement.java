/*
 * Holds text fields set by integer key through setAttribute. Keys that repeat collect their values
 * in vectors that are created on first use, and addChild stores the given node as this element's
 * parent.
 */
package unnamed;

import java.util.Vector;

public final class TextElement implements WbxmlNode {

	public String name;
	public String value;
	public Vector lines;
	public Vector items;
	private WbxmlNode parent;

	private void addLine(String text) {
		if (lines == null) { lines = new Vector(); }
		lines.addElement(text);
	}

	private void addItem(String text) {
		if (items == null) { items = new Vector(); }
		items.addElement(text);
	}

	/**
	 * Unknown keys are ignored, and keys 113 and 13 overwrite the field on each call.
	 */
	public final void setAttribute(int key, String data) {
		switch (key) {
			case 113: 	value = data; break;
			case 31: 		addLine(data); break;
			case 73: 		addItem(data); break;
			case 13: 		name = data; break;
		}
	}


	public final WbxmlNode getParent() { return parent; }
	public final void addChild(WbxmlNode parent) { this.parent = parent; }
	public final void insertChild(int index, WbxmlNode node) { }
}
