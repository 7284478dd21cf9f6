/*
 * RMS filter that keeps records whose leading DataInput UTF string equals targetName, ignoring
 * case.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

public final class RecordNameFilter implements RecordFilter {
	private String targetName = null;

	public RecordNameFilter(String targetName) {
		this.targetName = targetName;
	}

	public final boolean matches(byte[] candidate) {
		String recordName = null;
		ByteArrayInputStream byteIn = null;
		DataInputStream dataIn = null;
		try {
			byteIn = new ByteArrayInputStream(candidate);
			dataIn = new DataInputStream(byteIn);
			recordName = dataIn.readUTF();
		} catch (Exception ex) {
			return false;
		} finally {
			try {
				if (byteIn != null)
					byteIn.close();
				if (dataIn != null)
					dataIn.close();
			} catch (Exception e) {
			}
		}
		// A null targetName matches nothing, since equalsIgnoreCase(null) is false.
		if ((recordName != null) && (recordName.equalsIgnoreCase(this.targetName))) {
			return true;
		}
		return false;
	}
}
