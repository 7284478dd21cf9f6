package unnamed;

/**
 * Document node holding a name and a value.
 */
public final class DataLocation implements WbxmlNode {
    public String name;

    public String value;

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

    /** Takes no child nodes. */
    public final void insertChild(int i, WbxmlNode dataValue) {
    }

    /** Applies scalar attributes. */
    public final void setAttribute(int key, String value) {
        // Token 42 sets name and 64 sets value. Every other key is ignored.
        switch(key) {
        case 42:
            this.name = value;
            return;
        case 64:
            this.value = value;
            break;
        }
    }
}
