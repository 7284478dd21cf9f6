/*
 * Tree node that holds paging settings taken from attributes: id 50 sets pageNumber, 51 sets
 * pageSize and 87 sets flagged. Children are ignored, and addChild records the given node as this
 * node's parent.
 */
package unnamed;

public final class QueryParams implements WbxmlNode {
	public boolean flagged = false;
	/**
	 * Both paging fields stay -1 until their attribute arrives.
	 */
	public int pageSize = -1;
	public int pageNumber = -1;
	private WbxmlNode parent;

	public final void insertChild(int id, WbxmlNode child) {
	}

	public final void setAttribute(int id, String value) {
		switch (id) {
			case 50:
				// Non-numeric text makes Integer.parseInt throw NumberFormatException, which is
				// not caught here.
				this.pageNumber = Integer.parseInt(value);
				return;
			case 51:
				this.pageSize = Integer.parseInt(value);
				return;
			case 87:
				this.flagged = true;
				return;
			default:
		}
	}

	public final WbxmlNode getParent() {
		return this.parent;
	}

	public final void addChild(WbxmlNode node) {
		this.parent = node;
	}
}
