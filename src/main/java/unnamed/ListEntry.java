/*
 * A leaf node for a list entry. It keeps attribute code 13 as the title and 113 as the summary,
 * ignores every inserted child, and only records the parent it is given.
 */
package unnamed;

public final class ListEntry implements WbxmlNode {

    public String title; // 标题
    public String summary; // 摘要
    private WbxmlNode parent; // 节点父引用

    // 构造方法
    public ListEntry() {
    }

    // 获取父节点
    public final WbxmlNode getParent() {
        return parent;
    }

    // 设置父节点
    public final void addChild(WbxmlNode parent) {
        this.parent = parent;
    }

    // 插入子节点
    public final void insertChild(int code, WbxmlNode node) {
    }

    // 设置属性
    public final void setAttribute(int code, String value) {
        if (code == 13) { // 标题
            this.title = value;
        }
        if (code == 113) { // 摘要
            this.summary = value;
        }
    }
}
