package unnamed;

/**
 * 持有 ItemReference 与 ItemRef 两个子节点.
 * 实现 TreeNode2 节点接口.
 */
public final class ItemHolder implements TreeNode2 {

    private TreeNode2 parent;
    public ItemReference styleInfo;
    public ItemRef listInfo;

    public final TreeNode2 getParent() {
        return parent;
    }

    public final void addChild(TreeNode2 newChild) {
        parent = newChild;
    }

    public final void insertChild(int tag, TreeNode2 newChild) {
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
