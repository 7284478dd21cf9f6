/*
 * Stores tag 13 as title and tag 113 as value, ignores other tags and all children, and keeps
 * addChild's argument as its parent.
 */
package unnamed;

public final class TxContentType implements WbxmlNode {
	public String title;

	public String value;

	private WbxmlNode parent;

	public WbxmlNode getParent() {
		return parent;
	}

	public void addChild(WbxmlNode parent) {
		this.parent = parent;
	}

	public void insertChild(int tag, WbxmlNode child) {
	}

	public void setAttribute(int tag, String attr) {
		if (tag == 13) {
			title = attr;
		} else if (tag == 113) {
			value = attr;
		}
	}
}
