/*
 * Converts between message status names and their codes 1 to 6, each code being the array index of
 * its name.
 */
package unnamed;

final public class MessageStatus {
	public static String [] names = { null, "DRAFT", "FINAL", "DELETE", "UNDELETE", "READ", "UNREAD" };
	
	public static String nameOf ( int input ) {
		// Slot 0 is null, and a negative input throws ArrayIndexOutOfBoundsException.
		if ( input >= names.length ) return null;
		return names [ input ];
	}

	// unknown names map to 1
	public static int codeOf ( String input ) {
		// Matching ignores case, e.g. "read" gives 5.
		input = input.toUpperCase();
		if ( input.equals("DRAFT") ) return 1;
		else if ( input.equals("FINAL") ) return 2;
		else if ( input.equals("DELETE") ) return 3;
		else if ( input.equals("UNDELETE") ) return 4;
		else if ( input.equals("READ") ) return 5;
		else if ( input.equals("UNREAD") ) return 6;
		return 1;
	}
}
