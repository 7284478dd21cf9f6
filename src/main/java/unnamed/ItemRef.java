package unnamed;

/**
 * Document node holding two text values.
 */
public final class ItemRef implements DataValue {
    public String tag;

    public String value;

    // Parent node.
    private DataValue parent;

    /** Returns parent node. */
    public final DataValue getParent() {
        return this.parent;
    }

    /** Stores parent reference. */
    public final void addChild(DataValue dataValue) {
        // Records the parent node. A later call replaces it.
        this.parent = dataValue;
    }

    /** Takes no child nodes. */
    public final void insertChild(int i, DataValue dataValue) {
    }

    /** Applies scalar attributes. */
    public final void setAttribute(int key, String value) {
        // Token 43 sets value and 44 sets tag. Every other key is ignored.
        switch(key) {
        case 43:
            this.value = value;
            return;
        case 44:
            this.tag = value;
            break;
        }
    }
}
