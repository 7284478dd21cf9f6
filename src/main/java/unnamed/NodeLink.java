/*
 * A node with a single child slot: addChild records its argument as the parent, insertChild keeps
 * only type-40 children, and attributes are ignored.
 */
package unnamed;

public final class NodeLink implements WbxmlNode {
    private WbxmlNode parent;
    public ComponentHolder child;

    public final WbxmlNode getParent() {
        return parent;
    }

    public final void addChild(WbxmlNode p) {
        parent = p;
    }

    public final void insertChild(int type, WbxmlNode c) {
        if (type == 40) {
            child = (ComponentHolder) c;
        }
    }

    public final void setAttribute(int name, String val) {
    }
}
