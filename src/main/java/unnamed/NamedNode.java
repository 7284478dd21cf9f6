/*
 * A tree leaf that keeps a label from attribute token 13 and a url from token 113; addChild stores
 * its argument as the parent, and inserted children are dropped.
 */
package unnamed;

public final class NamedNode
implements WbxmlNode {

    public String label;
    public String url;

    private WbxmlNode parent;

    public final WbxmlNode getParent() {
        return parent;
    }

    public final void addChild(WbxmlNode node) {
        this.parent = node;
    }

    public final void insertChild(int token, WbxmlNode node) {
        // Do nothing!
    }

    public final void setAttribute(int token, String attr) {
        if(token == 13) {
            this.label = attr;
        }
        if(token == 113) {
            this.url = attr;
        }
    }

}
