package unnamed;

/**
 * Children can be appended or placed at a given index. Attributes are addressed by integer index,
 * not by name.
 */
public interface TreeNode2 {
	void addChild(TreeNode2 child);
	
	public void insertChild(final int index, final TreeNode2 child);
	
	public TreeNode2 getParent();
	
	void setAttribute(int attributeIndex, String attributeValue);
}
