/*
 * Holds the values of one property node that a WBXML parser fills in through numeric codes.
 * setAttribute stores strings or flags by code, and insertChild collects child items. WbxmlEncoder
 * later reads these public fields back out. The one-argument addChild does not add a child; it
 * sets the node returned by getParent.
 */
package unnamed;

import java.util.Vector;

public final class TagElement implements WbxmlNode {

    public String id;                     //+    ID:0x49
    public String label;                  //+    NAME:0x10
    public String     hint;
    public int        maxLength        = 0;
    public boolean    required         = false;
    public Vector     options;
    public String     value;                   //+    VALUE:0x15
    public Vector     children;
    private WbxmlNode parent;
    
    private void addOption(String text) {
        if(options==null) options = new Vector();
        options.addElement(text);
    } // end addOption
    
    private void addChild(ParsedItem child) {
        if(children==null) children = new Vector();
        children.addElement(child);
    } // end addChild

    // ------------------ WbxmlNode implements ------------------
    public final WbxmlNode getParent() {
        return parent;
    } // end getParent

    /**
     * Unknown codes are ignored. Code 68 sets required to true whatever the value text is.
     */
    public final void setAttribute(int code, String value) {
        switch (code) {
            case 21:
                this.value = value;
                break;
            case 16:
                this.label = value;
                break;
            case 54:
                this.hint = value;
                break;
            case 55:
            case 90:
                // Codes 55 and 90 both set maxLength. Integer.parseInt throws
                // NumberFormatException on text that is not a number or on null.
                this.maxLength = Integer.parseInt(value);
                break;
            case 68:
                this.required = true;
                break;
            case 112:
                // Each code-112 value is appended, so repeated codes build up the option list in
                // arrival order.
                this.addOption(value);
                break;
            case 73:
                id = value;
                break;
        }//end switch
        return;
    } // end setAttribute

	/**
	 * Only code 74 adds a child; the cast means that child must be a ParsedItem, or a
	 * ClassCastException is thrown.
	 */
	public final void insertChild(int code, WbxmlNode child) {
		if(code==74)
			addChild((ParsedItem)child);
	} // end insertChild

	/**
	 * This stores the argument as this node's parent. The private addChild(ParsedItem) overload is
	 * the one that appends to children.
	 */
	public final void addChild(WbxmlNode child) {
		parent = child;
	} // end addChild
}
