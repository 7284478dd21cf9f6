/*
 * Defines a node that can add or insert child nodes, return its parent and set attributes by
 * index.
 */
package unnamed;

public interface WbxmlNode {
	void addChild(WbxmlNode child);
	
	public void insertChild(final int index, final WbxmlNode child);
	
	public WbxmlNode getParent();
	
	void setAttribute(int attributeIndex, String attributeValue);
}
