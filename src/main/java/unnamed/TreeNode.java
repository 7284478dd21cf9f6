/*
 * Mutable XML tree node with a key, text value, lazily created child Vector and attribute
 * Hashtable. The two-argument constructor links a new node into its parent. Name lookups run
 * Vector.indexOf with a parentless probe node, which works because equals compares keys ignoring
 * case; findChild therefore returns the first matching child.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * XML 树节点。子节点与属性分别通过 children 与 attributes 保存，
 * getChildValue/findChild 提供按名称的便捷访问。
 */
public final class TreeNode {

    public Vector children;
    private Hashtable attributes = null;
    public TreeNode parent;
    public String key = null;
    public String value;

    public final String getValue() {
        // Null text reads as "", so getChildValue returns null only when the child itself is
        // absent.
        if (value == null)
            return "";
        return value;
    }

    public final void clear() {
        if (attributes != null)
            attributes.clear();
        attributes = null;
        // Clears descendants depth first; the node is not removed from its parent's children
        // vector.
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                ((TreeNode)children.elementAt(i)).clear();
            }
            children.removeAllElements();
        }
        children = null;
        value = null;
        key = null;
        parent = null;
    }

    public final TreeNode getChild(int index) {
        if (children == null)
            return null;
        if (children.size() > index)
            return (TreeNode)children.elementAt(index);
        return null;
    }

    public final String getChildValue(String tag) {
        TreeNode node = this.findChild(tag);
        if (node == null)
            return null;
        return node.getValue();
    }

    /**
     * Looks one level further: the index-th child of the first child keyed tag, or null when
     * either level is missing.
     */
    public final TreeNode getChildAt(String tag, int index) {
        TreeNode child = this.findChild(tag);
        if (child == null)
            return null;
        if (child.children == null)
            return null;
        if (child.children.size() > index)
            return (TreeNode)child.children.elementAt(index);
        return null;
    }

    public TreeNode() {
        this.attributes = null;
        this.children = null;
        this.value = null;
    }

    public TreeNode(String key, TreeNode parent) {
        this();
        this.key = key;
        this.parent = parent;
        // A null parent, as for the findChild probe, leaves the node unattached.
        if (parent != null) {
            parent.addChild(this);
        }
    }

    public final void removeChild(TreeNode child) {
        if (children != null) {
            children.removeElement(child);
        }
    }

    public final void addChild(TreeNode child) {
        if (this.children == null) {
            children = new Vector();
        }
        children.addElement(child);
    }

    public final TreeNode findChild(String key) {
        if (children == null)
            return null;

        TreeNode dummy = new TreeNode(key, null);
        // indexOf calls the probe's equals on each child in order, so "RES" finds a child keyed
        // "res".
        int pos = children.indexOf(dummy);
        if (pos == -1)
            return null;
        return (TreeNode)children.elementAt(pos);
    }

    public final boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof TreeNode) {
            TreeNode node = (TreeNode)o;
            // Only keys are compared; values, attributes and children are ignored.
            return this.key.equalsIgnoreCase(node.key);
        }
        return false;
    }

    public final void putAttribute(String key, String value) {
        if (attributes == null) {
            attributes = new Hashtable();
        }
        // A repeated key replaces the earlier value.
        attributes.put(key, value);
    }

    public final String getAttribute(String key) {
        if (attributes == null)
            return null;
        return (String)attributes.get(key);
    }
}
