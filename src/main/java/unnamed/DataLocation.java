package unnamed;

/**
 * Document node holding a name and a value.
 */
public final class DataLocation implements TreeNode2 {
    public String name;

    public String value;

    // Parent node.
    private TreeNode2 parent;

    /** Returns parent node. */
    public final TreeNode2 getParent() {
        return this.parent;
    }

    /** Stores parent reference. */
    public final void addChild(TreeNode2 dataValue) {
        this.parent = dataValue;
    }

    /** Takes no child nodes. */
    public final void insertChild(int i, TreeNode2 dataValue) {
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
