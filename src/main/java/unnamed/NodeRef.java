/*
 * A tree node holding one value from attribute token 14 and the last child inserted under any
 * token, each insert replacing the previous child; reset sets value, child and parent back to
 * null.
 */
package unnamed;

public final class NodeRef
implements WbxmlNode {

    public String value = null;

    public WbxmlNode child;

    private WbxmlNode parent;

    public final WbxmlNode getParent() {
        return parent;
    }

    public final void addChild(WbxmlNode node) {
        this.parent = node;
    }

    public final void insertChild(int token, WbxmlNode node) {
        this.child = node;
    }

    public final void setAttribute(int token, String attr) {
        switch(token) {
            case 14:
                this.value = attr;
                break;
            default:
                break;
        }
    }

    public final void reset() {
        this.value = null;
        this.child = null;
        this.parent = null;
    }

}
