package unnamed;

/**
 * Document node holding two text values and one child item.
 */
public final class ItemReference implements DataValue {
    public String tag;

    public String value;

    public FileInfo element;

    // Parent node.
    private DataValue parent;

    /** Returns parent node. */
    public final DataValue getParent() {
        return this.parent;
    }

    /** Stores parent reference. */
    public final void addChild(DataValue dataValue) {
        this.parent = dataValue;
    }

    /** Attaches the child item. */
    public final void insertChild(int i, DataValue dataValue) {
        // Only child token 29 is kept. The cast throws if that node is not a FileInfo.
        if (i == 29) {
            this.element = (FileInfo) dataValue;
        }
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
