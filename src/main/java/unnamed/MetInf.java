package unnamed;

import java.util.Vector;

/**
 * Document node with scalar fields and two child nodes.
 */
public final class MetInf implements WbxmlNode {
    public String nextNonce;

    public String version;

    public String text;

    public int size;

    public int mark;

    public int type;

    public ConfigNode mem;

    public long maxObjSize = -1L;

    public long startTime = -1L;

    public DataLocation header;

    public Vector emis;

    // Parent node.
    public WbxmlNode parent;

    /** Stores repeated text values. */
    private void addEmi(String str) {
        // Created lazily, so emis stays null when token 23 never arrives.
        if (this.emis == null) {
            this.emis = new Vector();
        }
        this.emis.addElement(str);
    }

    /** Returns parent node. */
    public final WbxmlNode getParent() {
        return this.parent;
    }

    /** Stores parent reference. */
    public final void addChild(WbxmlNode dataValue) {
        this.parent = dataValue;
    }

    /** Attaches header or mem child nodes. */
    public final void insertChild(int i, WbxmlNode dataValue) {
        // Token 2 sets header and 56 sets mem. Other tokens are ignored, and a node of the wrong
        // type fails the cast.
        switch(i) {
        case 2:
            this.header = (DataLocation) dataValue;
            break;
        case 56:
            this.mem = (ConfigNode) dataValue;
            return;
        }
    }

    /** Applies supported attributes from WBXML tokens. */
    public final void setAttribute(int key, String value) {
        // Size and both times go through Integer.parseInt, so non-numeric text throws. startTime
        // and maxObjSize stay -1 when their tokens are absent.
        switch(key) {
        case 23:
            addEmi(value);
            break;
        case 34:
            this.type = EncodingTable.indexOf(value);
            return;
        case 48:
            this.mark = MessageStatus.codeOf(value);
            return;
        case 52:
            this.startTime = Integer.parseInt(value);
            return;
        case 53:
            this.maxObjSize = Integer.parseInt(value);
            return;
        case 65:
            this.nextNonce = value;
            return;
        case 90:
            this.size = Integer.parseInt(value);
            return;
        case 110:
            this.text = value;
            return;
        case 116:
            this.version = value;
            return;
        }
    }
}
