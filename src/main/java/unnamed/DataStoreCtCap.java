/*
 * Keeps a title, a body and a hidden flag set by attribute codes, and collects TagElement children
 * passed with code 72; other codes are ignored. The items vector stays null until the first such
 * child arrives.
 */
package unnamed;

import java.util.Vector;

/**
 * CTCap 节点, 保存标题、正文、隐藏标记以及 TagElement 子项列表.
 * 实现 WbxmlNode 节点接口.
 */
public final class DataStoreCtCap implements WbxmlNode {

    private WbxmlNode parent;
    public String title;
    public Vector items;
    public String body;
    public boolean hidden = false;

    private void addItem(TagElement xmlElement) {
        if (items == null)
            items = new Vector();
        items.addElement(xmlElement);
    }

    public final void setAttribute(int tag, String value) {
        switch (tag) {
            case 13:
                title = value;
                break;
            case 113:
                body = value;
                break;
            case 27:
                // Code 27 sets hidden whatever the value, and nothing here clears it.
                hidden = true;
                break;
        }
    }

    public final WbxmlNode getParent() {
        return parent;
    }

    public final void addChild(WbxmlNode newChild) {
        // Stores the enclosing node that getParent returns; no child is added here.
        parent = newChild;
    }

    public final void insertChild(int tag, WbxmlNode newChild) {
        switch (tag) {
            case 72:
                // The cast throws ClassCastException if the node is not a TagElement.
                this.addItem((TagElement)newChild);
                break;
        }
    }
}
