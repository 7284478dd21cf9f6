/*
 * Result entry that a parser fills by code: two integers, a title, label and url from attributes,
 * and a style and component list from child nodes, with addChild recording the parent.
 */
package unnamed;

import java.util.Vector;

/**
 * getPage and setCount share code, while getCount and setPage share width, which defaults to 200.
 * The kind is fixed at 80 and hasNext is always false.
 */
final public class ResultItem implements WbxmlNode, Paginated {
	public int code ;
	public String title ;
	public int count ;
	public DataHolder style ;
	public String url ;
	public String label ;

	/**
	 * Created on the first addComponent, so it stays null when no component arrives.
	 */
	public Vector children;

	private int width = 200;
	public final int getPage ( ) { return code; }
	public final void setCount(int c){code=c;}

	public final void addComponent ( ComponentHolder input ) {
		if ( children == null ) children = new Vector ( );
		children.addElement ( input );
	}

	private WbxmlNode parent ;
	public final WbxmlNode getParent ( ) { return parent; }

	// records the enclosing node
	public final void addChild ( WbxmlNode input ) {
		parent = input;
	}

	public final void insertChild ( int code, WbxmlNode input ) {
		// Other codes are ignored; a child of the wrong class for its code throws
		// ClassCastException.
		if ( code == 57 ) style = (DataHolder)input; else
		if ( code == 40 ) addComponent((ComponentHolder) input);
	}

	public final void setAttribute ( int code, String input ) {
		switch ( code ) {
			// Codes 7 and 8 parse integers, so a non-numeric value throws NumberFormatException
			// out of this call.
			case 7: this.code = Integer.parseInt(input); return;
			case 8: count = Integer.parseInt(input); return;
			case 63 : title = input; return;
			case 93: label = input; return;
			case 107: url = input; return;
		}
	}

	public final int getKind(){return 80;}

	public final int getCount ( ) { return width; }
	public final void setPage(int c){width = c;}

	public final boolean hasNext ( ) { return false; }

	public final String getTitle ( ) { return "Results"; }
}
