package unnamed;

public final class NodeLink implements TreeNode2 {
    private TreeNode2 parent;
    public ComponentHolder child;

    public final TreeNode2 getParent() {
        return parent;
    }

    /**
     * Despite its name, this stores p as the parent and replaces any earlier one.
     */
    public final void addChild(TreeNode2 p) {
        parent = p;
    }

    public final void insertChild(int type, TreeNode2 c) {
        // Only type 40 is kept and other types are dropped. c must be a ComponentHolder, or the
        // cast throws.
        if (type == 40) {
            child = (ComponentHolder) c;
        }
    }

    public final void setAttribute(int name, String val) {
    }
}
