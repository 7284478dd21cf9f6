/*
 * Node that keeps one ComponentHolder child, taken from insertChild under tag 40. Other tags and
 * all attributes are ignored, and addChild stores its argument as the node getParent returns.
 */
package unnamed;

/**
 * 持有一个 ComponentHolder 子节点.
 * 实现 WbxmlNode 节点接口.
 */
public final class HeadingHolder implements WbxmlNode {

    private WbxmlNode parent;
    public ComponentHolder heading;

    public final WbxmlNode getParent() {
        return parent;
    }

    public final void addChild(WbxmlNode newChild) {
        parent = newChild;
    }

    public final void insertChild(int tag, WbxmlNode newChild) {
        switch (tag) {
            case 40:
                this.heading = (ComponentHolder)newChild;
                break;
        }
    }

    public final void setAttribute(int tag, String value) {
    }
}
