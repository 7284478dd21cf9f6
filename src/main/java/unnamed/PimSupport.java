/*
 * Counts phone contacts through the PIM API and caches, on first use, whether the contact list
 * supports one particular field.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

public final class PimSupport {
	private final static String[] imagedirs = {"fileconn.dir.photos", "fileconn.dir.videos", "fileconn.dir.tones", "fileconn.dir.private", "fileconn.dir.graphics", "fileconn.dir.music", "fileconn.dir.themes", "fileconn.dir.received", "fileconn.dir.recordings", "fileconn.dir.photos.name", "fileconn.dir.videos.name", "fileconn.dir.tones.name", "fileconn.dir.graphics.name", "fileconn.dir.music.name", "fileconn.dir.themes.name", "fileconn.dir.received.name", "fileconn.dir.recordings.name"};
	// -1 unknown, 0 unsupported, 1 supported
	private static int contactFieldSupport = -1;

	public static int countContacts() {
		int count = 0;
		ContactList contacts = null;
		Enumeration enumContacts = null;
		try {
			// Any failure while opening or reading the list yields 0. The finally block still
			// closes the list and runs the garbage-collection helper.
			contacts = (ContactList) PIM.getInstance().openPIMList(1, 1);
			if (PimSupport.contactFieldSupport == -1) {
				// Checked only once; later calls reuse the cached 1 or 0.
				PimSupport.contactFieldSupport = contacts.isSupportedField(117) ? 1 : 0;
			}
			try {
				enumContacts = contacts.items();
			} catch (Exception e) {
				return 0;
			}
			if (enumContacts != null) {
				// Contacts are counted by walking the enumeration, because Enumeration has no size
				// method.
				while (enumContacts.hasMoreElements()) {
					++count;
					enumContacts.nextElement();
				}
			}
		} catch (Exception e3) {
			return 0;
		} finally {
			if (contacts != null) {
				try {
					contacts.close();
				} catch (Exception e) {
				}
			}
			AppUtils.collectGarbage();
		}
		return count;
	}

	public static boolean isContactFieldSupported() {
		if (PimSupport.contactFieldSupport == 1) {
			return true;
		}
		if (PimSupport.contactFieldSupport == 0) {
			return false;
		}
		// Until countContacts has run, support is unknown and is reported as true.
		return true;
	}
}
