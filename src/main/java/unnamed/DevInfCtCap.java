/*
 * Builds a vector of content-type capability records from a sequence of setAttribute calls keyed
 * by integer codes. Code 13 opens a new type group, 73 a property in the current group, and 71 a
 * parameter in the current property. Codes 112, 16, 21 and 90 set values on the innermost open
 * record. The order matters: 73 needs an earlier 13, and 71 needs an earlier 73. addChild only
 * records the node that getParent returns, and insertChild ignores its arguments.
 */
package unnamed;

import java.util.Vector;

public final class DevInfCtCap
    implements WbxmlNode
{
    public Vector items;
    private CtCapType currentGroup;
    private CtCapProperty currentBlock;
    private CtCapParam currentEntry;
    private WbxmlNode parent;

    /**
     * Skips null, and skips any group the vector already contains, so each group is stored at most
     * once.
     */
    private void addGroup(CtCapType g)
    {
        if(g == null)
        {
            return;
        }
        if(items.contains(g))
        {
            return;
        } else
        {
            items.addElement(g);
            return;
        }
    }

    public final void insertChild(int i, WbxmlNode node)
    {
    }

    public final void setAttribute(int i, String s)
    {
        switch(i)
        {
        case 112: 
            // A value goes to the open parameter if there is one, otherwise to the open property;
            // with neither open, the value is dropped.
            if(currentEntry != null)
            {
                currentEntry.addValEnum(s);
            } else
            if(currentBlock != null)
            {
                currentBlock.addValEnum(s);
            }
            break;

        case 16: 
            if(currentEntry != null)
            {
                currentEntry.dataType = s;
            } else
            if(currentBlock != null)
            {
                currentBlock.dataType = s;
            }
            break;

        case 71: 
            // The new parameter receives every later value code until a 73 or 13 clears it.
            currentEntry = new CtCapParam();
            currentEntry.paramName = s;
            currentBlock.addParam(currentEntry);
            break;

        case 21: 
            if(currentEntry != null)
            {
                currentEntry.displayName = s;
            } else
            if(currentBlock != null)
            {
                currentBlock.displayName = s;
            }
            break;

        case 90: 
            if(currentEntry != null)
            {
                // Integer.parseInt throws NumberFormatException on non-numeric text such as "12a".
                currentEntry.size = Integer.parseInt(s);
            } else
            if(currentBlock != null)
            {
                currentBlock.size = Integer.parseInt(s);
            }
            break;

        case 73: 
            currentBlock = new CtCapProperty();
            currentBlock.propName = s;
            currentGroup.addProperty(currentBlock);
            // Clearing the parameter sends later value codes to this new property instead of a
            // parameter of the previous property.
            currentEntry = null;
            break;

        case 13: 
            currentGroup = new CtCapType();
            currentGroup.ctType = s;
            addGroup(currentGroup);
            // Both inner records are cleared, so value codes that arrive before the next 73 are
            // dropped.
            currentEntry = null;
            currentBlock = null;
            break;

        }
    }

    public final WbxmlNode getParent()
    {
        return parent;
    }

    public final void addChild(WbxmlNode node)
    {
        parent = node;
    }

    public DevInfCtCap()
    {
        items = new Vector();
        currentGroup = null;
        currentBlock = null;
        currentEntry = null;
    }
}
