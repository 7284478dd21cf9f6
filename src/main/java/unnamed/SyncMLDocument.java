/*
 * A parsed node that holds a content element (child code 102) and a list of attachments (child
 * code 100). All other codes and every attribute are ignored. The selected flag reads and writes
 * the attachment list's loaded flag, and dispose empties both parts and drops them.
 */
package unnamed;

// 内容与附件列表节点
public final class SyncMLDocument implements WbxmlNode {

    public ParsedElement content = null; // 内容
    public ItemList detail = null; // 附件资源
    private int level = 1;
    private WbxmlNode parent; // 节点父引用

    // 构造方法
    public SyncMLDocument() {
    }

    // 总返回 false
    public static boolean isEnabled() {
        return false;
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
        if (code == 102) {
            content = (ParsedElement) node;
            return;
        }
        if (code == 100) {
            detail = (ItemList) node;
        }
    }

    // 设置属性
    public final void setAttribute(int code, String value) {
    }

    // 附件已经加载
    public final boolean isSelected() {
        // Needs a detail list. Before a code-100 child is inserted, or after dispose, detail is
        // null.
        return detail.loaded;
    }

    // 设置附件加载
    public final void setSelected(boolean selected) {
        this.detail.loaded = selected;
    }

    // 内存释放
    public final void dispose() {
        if (null != content)
            content.reset(); // 清除内容
        content = null; // 重置文本内容
        if (null != detail)
            detail.clear(); // 清空列表元素
        detail = null; // 重置附件资源
    }
}
