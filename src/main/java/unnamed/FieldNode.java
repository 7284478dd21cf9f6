package unnamed;

/**
 * 字段节点, 保存字段名与文本值.
 * 实现 TreeNode2 节点接口.
 */
public final class FieldNode implements TreeNode2 {

    private TreeNode2 parent;
    public String value;
    public String name;

    public final TreeNode2 getParent() {
        return parent;
    }

    public final void addChild(TreeNode2 newChild) {
        parent = newChild;
    }

    public final void insertChild(int tag, TreeNode2 newChild) {
    }

    public final void setAttribute(int tag, String value) {
        switch (tag) {
            case 13:
                this.name = value;
                break;
            case 113:
                this.value = value;
                break;
        }
    }
}
