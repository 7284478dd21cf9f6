/*
 * Node holding a parent link, a label from attribute 32, and two typed children: index 76 sets
 * body, 26 sets header, and others are ignored.
 */
package unnamed;

public final class ResourceNode implements WbxmlNode {
	public NodeLink header;
	public HeadingHolder body;
	public String label;
	private WbxmlNode parent;

	public final WbxmlNode getParent() {
		return this.parent;
	}

	public final void addChild(WbxmlNode parent) {
		this.parent = parent;
	}

	/**
	 * A child of the wrong type for its index throws ClassCastException.
	 */
	public final void insertChild(int formIndex, WbxmlNode child) {
		switch (formIndex) {
		case 76:
			this.body = ((HeadingHolder) child);
			break;
		case 26:
			this.header = ((NodeLink) child);
			break;
		case 57:
		}
	}

	public final void setAttribute(int cmdId, String value) {
		if (cmdId == 32)
			this.label = value;
	}
}
