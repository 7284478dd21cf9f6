/*
 * Node that stores typed child nodes in named slots chosen by tag id, records a cancel flag from
 * one attribute, and drops its children on clearAll.
 */
package unnamed;

public final class ComponentHolder implements WbxmlNode {
	public NodeRef tabBar;
	public ValueHolder sourceParent;
	public ValueHolder targetParent;
	public DataHolder itemMeta;
	public ItemRef itemSource;
	public ItemReference itemTarget;
	private WbxmlNode parent;
	public boolean cancelled = false;

	public final WbxmlNode getParent() {
		return this.parent;
	}

	public final void addChild(WbxmlNode n) {
		this.parent = n;
	}

	// stores the child node under the slot selected by its tag id
	public final void insertChild(int name, WbxmlNode n) {
		// Ids not listed here are ignored. A node of the wrong class for its id fails the cast
		// with a ClassCastException.
		switch (name) {
			case 14 :
				this.tabBar = (NodeRef) n;
				break;
			case 57 :
				this.itemMeta = (DataHolder) n;
				break;
			case 91 :
				this.itemSource = (ItemRef) n;
				break;
			case 92 :
				this.sourceParent = (ValueHolder) n;
				break;
			case 105 :
				this.itemTarget = (ItemReference) n;
				break;
			case 106 :
				this.targetParent = (ValueHolder) n;
		}
	}

	public final void setAttribute(int attrName, String value) {
		switch (attrName) {
			// Only the attribute id matters here; its value is ignored.
			case 60 :
				this.cancelled = true;
		}
	}

	public final void clearAll() {
		this.itemTarget = null;
		this.itemSource = null;
		this.itemMeta = null;
		// tabBar is reset before its reference is dropped; the other slots are simply cleared.
		if (this.tabBar != null) {
			this.tabBar.reset();
		}
		this.tabBar = null;
		this.targetParent = null;
		this.sourceParent = null;
	}
}
