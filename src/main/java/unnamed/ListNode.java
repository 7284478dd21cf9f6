package unnamed;

import java.util.Vector;

/**
 * Document node holding a name and a list of strings.
 */
public final class ListNode implements WbxmlNode {
    public String name;

    public Vector items;

    // Parent node.
    private WbxmlNode parent;

    /** Appends one scalar item value. */
    private void addItem(String str) {
        // items stays null until the first token 118 arrives.
        if (this.items == null) {
            this.items = new Vector();
        }
        this.items.addElement(str);
    }

    /** Takes no child nodes. */
    public final void insertChild(int i, WbxmlNode dataValue) {
    }

    /** Applies scalar attributes used by array elements. */
    public final void setAttribute(int key, String value) {
        // Token 117 sets name. Repeated 118 tokens are appended in arrival order.
        switch(key) {
        case 117:
            this.name = value;
            return;
        case 118:
            addItem(value);
            break;
        }
    }

    /** Returns parent node. */
    public final WbxmlNode getParent() {
        return this.parent;
    }

    /** Stores parent reference. */
    public final void addChild(WbxmlNode dataValue) {
        this.parent = dataValue;
    }
}
