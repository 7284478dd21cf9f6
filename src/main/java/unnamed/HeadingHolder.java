package unnamed;

/**
 * 持有一个 ComponentHolder 子节点.
 * 实现 TreeNode2 节点接口.
 */
public final class HeadingHolder implements TreeNode2 {

    private TreeNode2 parent;
    public ComponentHolder heading;

    public final TreeNode2 getParent() {
        return parent;
    }

    public final void addChild(TreeNode2 newChild) {
        parent = newChild;
    }

    public final void insertChild(int tag, TreeNode2 newChild) {
        switch (tag) {
            case 40:
                this.heading = (ComponentHolder)newChild;
                break;
        }
    }

    public final void setAttribute(int tag, String value) {
    }
}
