package unnamed;

import java.util.Vector;

/**
 * Document node with scalar fields and two child nodes.
 */
public final class SyncItem implements TreeNode2 {
    public String title;

    public String url;

    public String text;

    public int size;

    public int code;

    public int type;

    public ConfigNode body;

    public long endTime = -1L;

    public long startTime = -1L;

    public DataLocation header;

    public Vector items;

    // Parent node.
    public TreeNode2 parent;

    /** Stores repeated text values. */
    private void addItem(String str) {
        // Created lazily, so items stays null when token 23 never arrives.
        if (this.items == null) {
            this.items = new Vector();
        }
        this.items.addElement(str);
    }

    /** Returns parent node. */
    public final TreeNode2 getParent() {
        return this.parent;
    }

    /** Stores parent reference. */
    public final void addChild(TreeNode2 dataValue) {
        this.parent = dataValue;
    }

    /** Attaches header or body child nodes. */
    public final void insertChild(int i, TreeNode2 dataValue) {
        // Token 2 sets header and 56 sets body. Other tokens are ignored, and a node of the wrong
        // type fails the cast.
        switch(i) {
        case 2:
            this.header = (DataLocation) dataValue;
            break;
        case 56:
            this.body = (ConfigNode) dataValue;
            return;
        }
    }

    /** Applies supported attributes from WBXML tokens. */
    public final void setAttribute(int key, String value) {
        // Size and both times go through Integer.parseInt, so non-numeric text throws. startTime
        // and endTime stay -1 when their tokens are absent.
        switch(key) {
        case 23:
            addItem(value);
            break;
        case 34:
            this.type = EncodingTable.indexOf(value);
            return;
        case 48:
            this.code = MessageStatus.codeOf(value);
            return;
        case 52:
            this.startTime = (long) Integer.parseInt(value);
            return;
        case 53:
            this.endTime = (long) Integer.parseInt(value);
            return;
        case 65:
            this.title = value;
            return;
        case 90:
            this.size = Integer.parseInt(value);
            return;
        case 110:
            this.text = value;
            return;
        case 116:
            this.url = value;
            return;
        }
    }
}
