package unnamed;

public final class ComponentHolder implements TreeNode2 {
	public NodeRef tabBar;
	public ValueHolder toolbar;
	public ValueHolder dialog;
	public DataHolder buttonBar;
	public ItemRef listView;
	public ItemReference primaryView;
	private TreeNode2 child;
	public boolean cancelled = false;

	public final TreeNode2 getParent() {
		return this.child;
	}

	public final void addChild(TreeNode2 n) {
		this.child = n;
	}

	// stores the child node under the slot selected by its tag id
	public final void insertChild(int name, TreeNode2 n) {
		switch (name) {
			case 14 :
				this.tabBar = (NodeRef) n;
				break;
			case 57 :
				this.buttonBar = (DataHolder) n;
				break;
			case 91 :
				this.listView = (ItemRef) n;
				break;
			case 92 :
				this.toolbar = (ValueHolder) n;
				break;
			case 105 :
				this.primaryView = (ItemReference) n;
				break;
			case 106 :
				this.dialog = (ValueHolder) n;
		}
	}

	public final void setAttribute(int attrName, String value) {
		switch (attrName) {
			case 60 :
				this.cancelled = true;
		}
	}

	public final void clearAll() {
		this.primaryView = null;
		this.listView = null;
		this.buttonBar = null;
		if (this.tabBar != null) {
			this.tabBar.reset();
		}
		this.tabBar = null;
		this.dialog = null;
		this.toolbar = null;
	}
}
