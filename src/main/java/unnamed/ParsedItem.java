/*
 * Parsed item that keeps a name, label, value and a list of entries from numeric attribute codes,
 * plus its enclosing node.
 */
package unnamed;

import java.util.Vector;

final public class ParsedItem implements WbxmlNode {
	public String name = null;
	public String label = null;
	public Vector entries = null;
	public String value = null;

	private void addEntry ( String input ) {
		if ( entries == null ) entries = new Vector ( );
		entries.addElement(input);
	}

	private WbxmlNode parent = null;
	public WbxmlNode getParent ( ) { return parent; }

	// records the enclosing node
	public void addChild ( WbxmlNode input ) {
		parent = input;
	}

	// child nodes are not kept
	public void insertChild ( int code, WbxmlNode input ) {
		
	}

	public void setAttribute ( int code, String input ) {
		switch ( code ) {
			case 16 : label = input; return;
			case 21 : value = input; return;
			case 71 : name = input; return;

			// Code 112 appends, so repeats build the list in order, while the other codes
			// overwrite their field.
			case 112: addEntry( input ); return;
		}
	}
	
	
}
