/*
 * Node holding eight boolean flags, where a tag 104 attribute is parsed as an integer and sets
 * that flag. Only positions 1 to 7 are set, so index 0 stays false and other numbers are ignored.
 */
package unnamed;

/**
 * 标志位记录, 保存最多 8 个开关 (index 1..7).
 * 实现 WbxmlNode 节点接口.
 */
public final class FlagNode implements WbxmlNode {

    private WbxmlNode parent;
    public boolean[] flags = new boolean[8];

    public final void setFlag(int pos) {
        if (pos > 0 && pos < 8)
            flags[pos] = true;
    }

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
            case 104:
                // Non-numeric text makes parseInt throw NumberFormatException.
                this.setFlag(Integer.parseInt(value));
                break;
        }
    }
}
