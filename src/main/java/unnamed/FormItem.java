/*
 * Parsed form item that a parser fills by code: an index and an enabled flag from attributes, and
 * a command, style and component list from child nodes. Its Paginated accessors cross over fields:
 * getPage and setCount use index, while getCount and setPage use width.
 */
package unnamed;

import java.util.Vector;

public class FormItem implements Paginated, WbxmlNode {
	public int index;
	public boolean enabled ;
	public SlotBinder command ;
	public DataHolder style ;
	public Vector children ;

	private WbxmlNode parent ;
	public int width;


	/**
	 * index stays -1 until code 7 or setCount sets it.
	 */
	public FormItem ( ) { index = -1; width = 200; enabled = false; }

	public final int getCount ( ) { return width; }
	public final void setPage(int c){width = c;}

	public int getKind ( ) { return -1; }
	
	public final int getPage ( ) { return index; }
	public final void setCount(int c){index=c;}
	public final boolean hasNext ( ) { return enabled; }

	public final DataHolder getMeta ( ) { return style; }

	public final void addComponent ( ComponentHolder input ) {
		if ( children == null ) children = new Vector ( );
		children.addElement ( input );
	}

	public final WbxmlNode getParent ( ) { return parent; }

	// records the enclosing node
	public final void addChild ( WbxmlNode input ) {
		parent = input;
	}

	public void insertChild ( int code, WbxmlNode input ) {
		switch ( code ) {
			case 11: command = (SlotBinder) input; return;
			case 40: addComponent ( (ComponentHolder) input ); return;
			case 57: style = (DataHolder) input;
		}
	}

	public void setAttribute ( int code, String input ) {
			if ( code == 7 ) {
				// A non-numeric value throws NumberFormatException out of this call.
				index = Integer.parseInt( input ); return;
			}
			if ( code == 66 ) { enabled = true; return; }
	}

	public String getTitle ( ) { return "ActionCommand"; }
}
