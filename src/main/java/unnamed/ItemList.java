package unnamed;

import java.util.Vector;

// 元素列表节点
public final class ItemList implements WbxmlNode {

    public Vector elements = new Vector(); // 元素列表
    public boolean loaded = false; // 资源已经加载
    private WbxmlNode parent; // 节点父引用

    // 构造方法
    public ItemList() {
    }

    // 添加元素
    public final void addElement(Paginated item) {
        elements.addElement(item);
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
        // Every code is treated as an element, so the node must be a Paginated or the cast throws
        // ClassCastException.
        addElement((Paginated) node);
    }

    // 设置属性
    public final void setAttribute(int code, String value) {
        // Code 33 sets loaded whatever its value; only setSelected on SyncMLDocument can reset it.
        if (code == 33) {
            loaded = true;
        }
    }

    // 清空列表元素
    public final void clear() {
        // elements is null afterwards, so addElement after clear throws NullPointerException.
        if (null != elements)
            elements.removeAllElements(); // 清除元素
        elements = null; // 空元素引用
    }
}
