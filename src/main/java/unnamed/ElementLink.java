/*
 * A tree node that stores the node passed to addChild as its parent and keeps the DataHolder given
 * to insertChild under token 57; it ignores other tokens and every attribute.
 */
package unnamed;

public final class ElementLink
implements WbxmlNode {

    public DataHolder element;

    private WbxmlNode parent;

    public final WbxmlNode getParent() {
        return parent;
    }

    public final void addChild(WbxmlNode node) {
        parent = node;
    }

    public final void insertChild(int token, WbxmlNode node) {
        switch(token) {
            case 57:
                this.element = (DataHolder)node;
                break;
            default:
                break;
        }
    }

    public final void setAttribute(int token, String attr) {}

}
