/*
 * Builds a WBXML node from numeric codes: scalar values come through setAttribute and child nodes
 * through insertChild. A single child replaces any earlier one of the same code. List children are
 * appended to vectors created on first use, so a list whose code never arrives stays null. Unknown
 * codes are ignored. The enclosing node is set through addChild and read back through getParent.
 */
package unnamed;

import java.util.Vector;

/**
 * DataStore 节点. 按标签收集代码、消息、计数以及各类子节点.
 * 实现 WbxmlNode 节点接口.
 */
public final class DataStoreNode implements WbxmlNode {

    public String code;
    private WbxmlNode parent;
    public Vector rows;
    public ProfileData table;
    public QueryParams header;
    public boolean enabled;
    public Vector actions;
    public Vector sections;
    public FlagNode flagSet;
    public int count;
    public Vector notes;
    public String message;
    public FieldNode field;
    public Vector cells;

    private void addAction(NamedNode newChild) {
        if (actions == null)
            actions = new Vector();
        actions.addElement(newChild);
    }

    /**
     * Public, unlike the other list adders, so cells can also be added outside insertChild.
     */
    public final void addCell(ListEntry listEntry) {
        if (cells == null)
            cells = new Vector();
        cells.addElement(listEntry);
    }

    private void addSection(DataStoreCtCap itemSection) {
        if (sections == null)
            sections = new Vector();
        sections.addElement(itemSection);
    }

    private void addRow(TxContentType tableRow) {
        if (rows == null)
            rows = new Vector();
        rows.addElement(tableRow);
    }

    private void addNote(TextElement msgItem) {
        if (notes == null)
            notes = new Vector();
        notes.addElement(msgItem);
    }

    public final WbxmlNode getParent() {
        return parent;
    }

    public final void addChild(WbxmlNode newChild) {
        parent = newChild;
    }

    /**
     * Each cast throws ClassCastException when the node does not match its code; for example, code
     * 12 expects a DataStoreCtCap and appends it to sections.
     */
    public final void insertChild(int tag, WbxmlNode newChild) {
        switch (tag) {
            case 81:
                table = (ProfileData)newChild;
                break;
            case 22:
                header = (QueryParams)newChild;
                break;
            case 28:
                addAction((NamedNode)newChild);
                break;
            case 108:
                field = (FieldNode)newChild;
                break;
            case 82:
                addCell((ListEntry)newChild);
                break;
            case 109:
                addRow((TxContentType)newChild);
                break;
            case 30:
                addNote((TextElement)newChild);
                break;
            case 101:
                flagSet = (FlagNode)newChild;
                break;
            case 12:
                addSection((DataStoreCtCap)newChild);
                break;
        }
    }

    public final void setAttribute(int tag, String value) {
        switch (tag) {
            case 93:
                code = value;
                break;
            case 21:
                message = value;
                break;
            case 49:
                // Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
                // count then keeps its previous value.
                count = Integer.parseInt(value);
                break;
            case 95:
                // Code 95 sets enabled to true whatever the value, and nothing here sets it back.
                enabled = true;
                break;
        }
    }
}
