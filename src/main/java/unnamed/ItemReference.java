package unnamed;

/**
 * Document node holding two text values and one child item.
 */
public final class ItemReference implements WbxmlNode {
    public String tag;

    public String value;

    public ResourceNode element;

    // Parent node.
    private WbxmlNode parent;

    /** Returns parent node. */
    public final WbxmlNode getParent() {
        return this.parent;
    }

    /** Stores parent reference. */
    public final void addChild(WbxmlNode dataValue) {
        this.parent = dataValue;
    }

    /** Attaches the child item. */
    public final void insertChild(int i, WbxmlNode dataValue) {
        // Only child token 29 is kept. The cast throws if that node is not a ResourceNode.
        if (i == 29) {
            this.element = (ResourceNode) dataValue;
        }
    }

    /** Applies scalar attributes. */
    public final void setAttribute(int key, String value) {
        // Token 43 (LocName) sets tag and 44 (LocURI) sets value. Every other key is ignored.
        switch(key) {
        case 43:
            this.tag = value;
            return;
        case 44:
            this.value = value;
            break;
        }
    }
}
