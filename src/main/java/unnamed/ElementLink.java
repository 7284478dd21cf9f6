package unnamed;

/**
 * Link node whose DataHolder arrives through insertChild with token 57; all other tokens are
 * ignored.
 */
public final class ElementLink
implements TreeNode2 {

    public DataHolder element;

    private TreeNode2 parent;

    public final TreeNode2 getParent() {
        return parent;
    }

    /**
     * Despite the name, this stores the argument as the parent.
     */
    public final void addChild(TreeNode2 node) {
        parent = node;
    }

    public final void insertChild(int token, TreeNode2 node) {
        switch(token) {
            case 57:
                this.element = (DataHolder)node;
                break;
            default:
                break;
        }
    }

    public final void setAttribute(int token, String attr) {}

}
