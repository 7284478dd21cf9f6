/*
 * Decodes big-endian ints and length-prefixed modified UTF-8 strings from a fixed 30-byte public
 * buffer that callers fill directly. Both streams read that same array, reset rewinds them to its
 * start for another pass, and close drops all three references.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

final public class ByteReader {
	public byte buffer [] = null;
	private ByteArrayInputStream aip = null;
	private DataInputStream dip = null;
	
	public ByteReader ( ) {
		buffer = new byte[30];
		aip = new ByteArrayInputStream ( buffer );
		dip = new DataInputStream ( aip );
	}
	
	public void reset ( ) throws IOException {
		try {
			aip.reset ( );
			dip.reset ( );
		}
		catch ( Exception e ) {
		}
	}
	
	public void close ( ) {
		try {
			if ( dip != null ) dip.close ( );
			if ( aip != null ) aip.close ( );
		}
		catch ( Exception e ) {
		}
		dip = null;
		aip = null;
		buffer = null;
	}
	
	public int readInt ( ) throws IOException {
		return dip.readInt ( );
	}
	
	public String readUTF	 ( ) throws IOException {
		return dip.readUTF ( );
	}
}
