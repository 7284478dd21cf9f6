package unnamed;

public final class TxContentType implements TreeNode2 {
	public String title;

	public String value;

	private TreeNode2 parent;

	public TreeNode2 getParent() {
		return parent;
	}

	/**
	 * Records the argument as the parent. Children are ignored, as are attributes other than the
	 * two tags.
	 */
	public void addChild(TreeNode2 parent) {
		this.parent = parent;
	}

	public void insertChild(int tag, TreeNode2 child) {
	}

	public void setAttribute(int tag, String attr) {
		if (tag == 13) {
			title = attr;
		} else if (tag == 113) {
			value = attr;
		}
	}
}
