package unnamed;

/**
 * Rx-Pref 节点, 保存内容类型 (CTType) 与版本 (VerCT).
 */
public final class ProfileData implements TreeNode2 {

    public String title; // CTType
    public String link; // VerCT
    private TreeNode2 parent;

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
                title = value;
                break;
            case 113:
                link = value;
                break;
        }
    }
}
