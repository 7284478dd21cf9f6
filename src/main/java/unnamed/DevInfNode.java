/*
 * Holds one message-like record that a parser fills through numeric codes. setAttribute stores
 * strings or raises flags, insertChild files child nodes into three vectors created on first use,
 * and addChild stores the enclosing node that getParent returns.
 */
package unnamed;

import java.util.Vector;

final public class DevInfNode
	implements WbxmlNode
{
	public String address ;
	public String title ;
	public String text ;
	public String subject ;
	public String date ;
	public String status ;
	public String phone ; 
	public String type = null;

	public Vector attachments = null;
	public Vector links = null;
	public Vector parts = null;

	public boolean read = false;
	public boolean flagged = false;
	public boolean deleted = false;

	public static boolean isSupported ( ) {
		return false;
	}

	public void addAttachment ( DataStoreNode res ) {
		if ( res == null ) return;
		if ( attachments == null ) attachments = new Vector ( );
		attachments.addElement(res);
	}

	public void addLink ( DevInfCtCap res ) {
		if ( res == null ) return;
		if ( links == null ) links = new Vector ( );
		links.addElement ( res );
	}

	/**
	 * Unlike the public adders this has no null check, so insertChild with code 25 and a null node
	 * stores a null element.
	 */
	private void addPart ( ListNode res ) {
		if ( parts == null ) parts = new Vector ( );
		parts.addElement(res);
	}

	public void insertChild ( int code, WbxmlNode input ) {
		// Each code casts to a fixed type, so a node of another class throws ClassCastException;
		// other codes are dropped.
		if ( code == 12 ) addLink( (DevInfCtCap) input ); else
		if ( code == 15 ) addAttachment( (DataStoreNode) input ); else
		if ( code == 25 ) addPart( (ListNode) input ); 
	}

	public void setAttribute ( int code, String input ) {
		switch ( code ) {
		case 18: phone = input; return;
		case 20: type = input; return;
		case 37: subject = input; return;
		case 39: status = input; return;
		case 45: title = input; return;
		case 59: return;
		case 70: text = input; return;
		// The three flags ignore the input and only ever become true here.
		case 96: flagged = true; return;
		case 97: deleted = true; return;
		case 98: date = input; return;
		case 111: read = true; return;
		case 114: address = input; return;
		}
	}

	private WbxmlNode parent ;
	public WbxmlNode getParent ( ) { return parent; }

	// records the enclosing node
	public void addChild ( WbxmlNode input ) {
		parent = input;
	}
}
