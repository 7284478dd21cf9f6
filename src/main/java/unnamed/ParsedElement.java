/*
 * Holds the header fields of a parsed message. Strings and a numeric id arrive through
 * setAttribute codes, and four typed child nodes through insertChild codes; unknown codes are
 * ignored. asDouble turns name into a number, and reset drops every reference.
 */
package unnamed;

// 消息头节点 (SyncHdr)
public final class ParsedElement implements WbxmlNode {

    public String name; // VerDTD
    public String value; // VerProto
    public String type; // SessionID
    public int count; // MsgID
    public String label; // RespURI
    public boolean flagged = false; // NoResp
    public ItemReference sourceNode; // Target
    public ItemRef extraNode; // Source
    public SlotBinder childNode; // Cred
    public DataHolder listNode; // Meta
    private WbxmlNode parent; // 节点父引用

    // 协议版本 (VerDTD) 的数值
    public final double asDouble() {
        // Throws NullPointerException if name was never set and NumberFormatException for
        // non-numeric text; "1.2" gives 1.2.
        return Double.parseDouble(name);
    }

    // 获取父节点
    public final WbxmlNode getParent() {
        return parent;
    }

    // 设置父节点
    public final void addChild(WbxmlNode parent) {
        // Stores the enclosing node that getParent returns.
        this.parent = parent;
    }

    // 插入子节点
    public final void insertChild(int code, WbxmlNode node) {
        switch (code) {
            case 105:
                // Each cast throws ClassCastException when the node does not match its code.
                sourceNode = (ItemReference) node;
                break;
            case 91:
                extraNode = (ItemRef) node;
                break;
            case 11:
                childNode = (SlotBinder) node;
                break;
            case 57:
                listNode = (DataHolder) node;
                break;
        }
    }

    // 设置属性
    public final void setAttribute(int code, String value) {
        switch (code) {
            case 114:
                name = value;
                break;
            case 115:
                this.value = value;
                break;
            case 85:
                type = value;
                break;
            case 62:
                // Non-numeric text throws NumberFormatException and leaves count unchanged.
                count = Integer.parseInt(value);
                break;
            case 79:
                label = value;
                break;
            case 66:
                // Code 66 alone sets flagged, whatever the value.
                flagged = true;
                break;
        }
    }

    // 内存释放
    public final void reset() {
        // Only the reference fields are cleared; count and flagged keep their values.
        name = null;
        value = null;
        type = null;
        label = null;
        sourceNode = null;
        extraNode = null;
        childNode = null;
        listNode = null;
        parent = null;
    }
}
