/*
 * Node that keeps two typed children from insertChild: tag 105 gives an ItemReference and tag 91
 * an ItemRef. Each is cast, so a child of another type throws ClassCastException; other tags and
 * all attributes are ignored.
 */
package unnamed;

/**
 * 持有 ItemReference 与 ItemRef 两个子节点.
 * 实现 WbxmlNode 节点接口.
 */
public final class ItemHolder implements WbxmlNode {

    private WbxmlNode parent;
    public ItemReference styleInfo;
    public ItemRef listInfo;

    public final WbxmlNode getParent() {
        return parent;
    }

    public final void addChild(WbxmlNode newChild) {
        parent = newChild;
    }

    public final void insertChild(int tag, WbxmlNode newChild) {
        switch (tag) {
            case 105:
                styleInfo = (ItemReference)newChild;
                break;
            case 91:
                listInfo = (ItemRef)newChild;
                break;
        }
    }

    public final void setAttribute(int tag, String value) {
    }
}
