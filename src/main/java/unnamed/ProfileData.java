/*
 * Keeps two string values from codes 13 and 113 and the enclosing node; other attribute codes are
 * dropped.
 */
package unnamed;

/**
 * Rx-Pref 节点, 保存内容类型 (CTType) 与版本 (VerCT).
 */
public final class ProfileData implements WbxmlNode {

    public String title; // CTType
    public String link; // VerCT
    private WbxmlNode parent;

    public final WbxmlNode getParent() {
        return parent;
    }

    public final void addChild(WbxmlNode newChild) {
        parent = newChild;
    }

    /**
     * Every child is ignored, so nodes nested under this one are not kept.
     */
    public final void insertChild(int tag, WbxmlNode newChild) {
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
