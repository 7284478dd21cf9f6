/*
 * Element node filled during parsing: attribute 69 sets numberOfChanges, child codes 105 and 91
 * set owner and detail, and six other codes are collected into syncCommands. Any other code goes
 * to FormItem.
 */
package unnamed;

import java.util.Vector;

/**
 * Represents the xml note <code>&lt;sync&gt;</code>.
 *
 */
public final class SyncNode extends FormItem {

    public ItemReference owner;
    public ItemRef detail;
    public int numberOfChanges;
    public Vector syncCommands;

    /**
     * Creates a new instance of SyncNode.
     */
    public SyncNode() {
        super();
        // Stays -1 unless attribute 69 arrives.
        numberOfChanges = -1;
        syncCommands = null;
        owner = null;
        detail = null;
    }
    public final void addChild(Paginated child) {
        // Created on the first command, so syncCommands is null for a node with none.
        if (syncCommands == null)
            syncCommands = new Vector();
        syncCommands.addElement(child);
    }
    public final void setAttribute(int attributeCode, String value) {

        switch (attributeCode) {
            case 69:
                // A non-numeric value makes parseInt throw NumberFormatException.
                numberOfChanges = Integer.parseInt(value);
                return;
        }
        super.setAttribute(attributeCode, value);
    }
    public final void insertChild(int attributeCode, WbxmlNode element) {
        switch (attributeCode) {
            case 105:
                owner = (ItemReference) element;
                return;
            case 91:
                detail = (ItemRef) element;
                return;
            case 0:
            case 84:
            case 4:
            case 77:
            case 9:
            case 17:
                addChild((Paginated) element);
                return;
        }
        super.insertChild(attributeCode, element);
    }
    public final int getKind() {
        return 99;
    }
    public final String getTitle() {
        return "Sync";
    }
}
