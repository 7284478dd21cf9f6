/*
 * A search form node that sorts parser input by numeric code. Codes 14 and 105 each fill a single
 * reference, and 91 appends to an item list. Attribute 67 marks no results and 41 sets the
 * keyword. Any other code goes to the base form item.
 */
package unnamed;

import java.util.Vector;

// 搜索表单
public final class SearchNode extends FormItem {

    public boolean noResults = false; // 是否可用
    public ItemReference pageSettings; // 页面显示设置
    public String keyword; // 页面关键字
    public Vector items; // 表单项
    public NodeRef config; // 配置参考

    public SearchNode() {
    }

    // 添加子项
    private void addEntry(ItemRef entry) {
        // Items is created on the first code-91 child, so it stays null for a form without such
        // children and readers must allow for that.
        if (items == null)
            items = new Vector();
        items.addElement(entry);
    }

    // 插入节点
    public final void insertChild(int code, WbxmlNode node) {
        switch (code) {
            case 14:
                // A second child with the same code replaces the first; only code 91 accumulates.
                config = (NodeRef) node;
                break;
            case 91:
                addEntry((ItemRef) node);
                break;
            case 105:
                pageSettings = (ItemReference) node;
                break;
            default:
                super.insertChild(code, node);
                break;
        }
    }

    // 设置任意属性
    public final void setAttribute(int code, String value) {
        // Code 67 only switches noResults on and ignores its value; nothing here switches it off
        // again.
        if (code == 67) {
            noResults = true;
            return;
        }
        if (code == 41) {
            this.keyword = value;
            return;
        }
        super.setAttribute(code, value);
    }

    public final int getKind() {
        return 83;
    }

    // 获取页面标题
    public final String getTitle() {
        return "Search";
    }
}
