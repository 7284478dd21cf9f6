/*
 * Node that keeps a name and a text value set through setAttribute: tag 13 sets the name, tag 113
 * the value, and other tags are ignored. addChild stores its argument as the node getParent
 * returns.
 */
package unnamed;

/**
 * 字段节点, 保存字段名与文本值.
 * 实现 WbxmlNode 节点接口.
 */
public final class FieldNode implements WbxmlNode {

    private WbxmlNode parent;
    public String value;
    public String name;

    public final WbxmlNode getParent() {
        return parent;
    }

    public final void addChild(WbxmlNode newChild) {
        parent = newChild;
    }

    public final void insertChild(int tag, WbxmlNode newChild) {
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
