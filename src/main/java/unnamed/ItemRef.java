package unnamed;

/**
 * Document node holding two text values.
 */
public final class ItemRef implements WbxmlNode {
    public String tag;

    public String value;

    // Parent node.
    private WbxmlNode parent;

    /** Returns parent node. */
    public final WbxmlNode getParent() {
        return this.parent;
    }

    /** Stores parent reference. */
    public final void addChild(WbxmlNode dataValue) {
        // Records the parent node. A later call replaces it.
        this.parent = dataValue;
    }

    /** Takes no child nodes. */
    public final void insertChild(int i, WbxmlNode dataValue) {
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
