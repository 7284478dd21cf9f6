/*
 * Holds two child references set through insertChild by code: 57 stores a DataHolder in primary,
 * 14 stores a NodeRef in secondary, and other codes are ignored. addChild records the node that
 * getParent returns, and setAttribute ignores its arguments.
 */
package unnamed;

public final class SlotBinder
    implements WbxmlNode
{
    public DataHolder primary;
    public NodeRef secondary;
    private WbxmlNode target;

    public final WbxmlNode getParent()
    {
        return target;
    }

    public final void addChild(WbxmlNode v)
    {
        target = v;
    }

    public final void insertChild(int i, WbxmlNode v)
    {
        if(i == 57 /* primary */)
        {
            // The casts throw ClassCastException if a node of another type arrives under these
            // codes.
            primary = (DataHolder)v;
        }
        else
        if(i == 14 /* secondary */)
        {
            secondary = (NodeRef)v;
        }
    }

    public final void setAttribute(int i, String s)
    {
    }
}
