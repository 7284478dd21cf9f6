/*
 * Bridges the device contact list and serialized contact text for synchronization. The constructor
 * opens the list and picks the first supported serial format. parseContact adds a new contact from
 * text, and importSerialized overwrites an existing contact through copyContactFields. toSerial
 * and hashOf turn a contact back into text, and exportVCard describes the store's formats and
 * supported fields in a device-info message. parseContact and removeContact move count, and close
 * releases the list and the shared buffer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

public final class ContactStore {
    public PIM pim = null;
    public ContactList contactList = null;
    public String serialFormat = null;
    public boolean revSupported = false;
    private ByteArrayOutputStream buffer = null;
    /**
     * Starts at -1 and changes only by one per successful parse or removal; nothing here sets it
     * to the list's real size.
     */
    public int count = -1;

    public ContactStore() {
	this.count = -1;
	try {
	    pim = PIM.getInstance();
	    // A failure here is printed and swallowed, leaving the later fields null or false. Methods
	    // called afterwards then fail inside their own exception handlers and report null, false
	    // or nothing.
	    contactList = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
	    // Only the first format the platform reports is used, both for toSerial output and for the
	    // version check in exportVCard.
	    serialFormat = pim.supportedSerialFormats(PIM.CONTACT_LIST)[0];
	    // 114 is the field code that exportVCard announces as REV.
	    revSupported = ((PIMList) contactList).isSupportedField(114);
	} catch (Exception exception) {
	    exception.printStackTrace();
	}
    }

    public final Contact parseContact(String string) {
	SyncTask.collectGarbageIfLow();
	byte[] bytes = TextUtil.toUtf8Bytes(string);
	ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
	Contact contact = null;
	try {
	    // Only the first parsed item is imported. An empty result throws, which makes the method
	    // return null.
	    PIMItem[] items = pim.fromSerialFormat(bais, "UTF-8");
	    contact = contactList.importContact((Contact) items[0]);
	    contact.commit();
	    // count grows only after commit succeeds; a failure at any earlier step returns null
	    // without touching it.
	    count++;
	} catch (Exception e) {
	    return null;
	} finally {
	    try {
		bais.close();
	    } catch (Exception e) {
	    }
	}
	return contact;
    }

    public final boolean importSerialized(Contact c, String string) {
	byte[] bytes = TextUtil.toUtf8Bytes(string);
	ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
	try {
	    PIMItem[] items;
	    // The parsed item is never added to the list; only its values are copied onto c.
	    // copyContactFields catches its own errors, so true means the text parsed, not that every
	    // field was copied.
	    copyContactFields(c, (Contact) (items = pim.fromSerialFormat(bais, "UTF-8"))[0]);
	} catch (Exception e) {
	    return false;
	} finally {
	    try {
		bais.close();
	    } catch (Exception e) {
	    }
	}
	return true;
    }

    public final boolean removeContact(Contact c) {
	try {
	    contactList.removeContact(c);
	    // count drops only when the platform accepted the removal.
	    count--;
	    return true;
	} catch (Exception e) {
	    return false;
	}
    }

    public final void close() {
	pim = null;
	if (contactList != null) {
	    try {
		((PIMList) contactList).close();
	    } catch (Exception e) {
	    }
	}

	// Fields are cleared even when closing the list fails. After close, methods that use pim fail
	// and return null or false.
	serialFormat = null;
	if (buffer != null) {
	    try {
		buffer.close();
	    } catch (Exception e) {
	    }
	}
	buffer = null;
    }

    /**
     * Copies every field present on the source c onto the destination contact, then commits
     * contact. Multi-value fields are replaced wholesale, and single-value fields get their first
     * value set or added. Field codes with no case in the switch are left as they were on the
     * destination.
     */
    private static void copyContactFields(Contact contact, Contact c) {
	try {
	    int[] fields = ((PIMItem) c).getFields();
	    for (int i = 0; i < fields.length; i++) {
		// Number of values the destination already holds for this field. The cases below use it to
		// choose between removing, adding and setting.
		int count = ((PIMItem) contact).countValues(fields[i]);
		switch (fields[i]) {
		case 100:
		    // Removal runs from the last index down so the remaining indices stay valid: with
		    // three values it removes 2, then 1, then 0.
		    for (int j = count - 1; j >= 0; j--)
			((PIMItem) contact).removeValue(100, j);
		    int cnt2 = ((PIMItem) c).countValues(100);
		    for (int j = 0; j < cnt2; j++)
			((PIMItem) contact).addStringArray(100, ((PIMItem) c).getAttributes(100, j),
							   ((PIMItem) c).getStringArray(100, j));
		    break;
		case 103:
		    for (int j = count - 1; j >= 0; j--)
			((PIMItem) contact).removeValue(103, j);
		    int cnt3 = ((PIMItem) c).countValues(103);
		    for (int j = 0; j < cnt3; j++)
			((PIMItem) contact).addString(103, ((PIMItem) c).getAttributes(103, j),
						      ((PIMItem) c).getString(103, j));
		    break;
		case 115:
		case 104:
		    for (int j = count - 1; j >= 0; j--)
			((PIMItem) contact).removeValue(fields[i], j);
		    int cnt4 = ((PIMItem) c).countValues(fields[i]);
		    for (int j = 0; j < cnt4; j++) {
			int attr = ((PIMItem) c).getAttributes(fields[i], j);
			((PIMItem) contact).addString(fields[i], attr, ((PIMItem) c).getString(fields[i], j));
		    }
		    break;
		case 116:
		case 105:
		case 107:
		case 108:
		case 109:
		case 118:
		    // Only the first source value is copied. It is added when the destination has none,
		    // otherwise it is written over the destination's value 0.
		    if (count == 0)
			((PIMItem) contact).addString(fields[i], 0, ((PIMItem) c).getString(fields[i], 0));
		    else
			((PIMItem) contact).setString(fields[i], 0, 0, ((PIMItem) c).getString(fields[i], 0));
		    break;
		case 101:
		    if (count == 0)
			((PIMItem) contact).addDate(fields[i], 0, ((PIMItem) c).getDate(fields[i], 0));
		    else
			((PIMItem) contact).setDate(fields[i], 0, 0, ((PIMItem) c).getDate(fields[i], 0));
		    break;
		case 106:
		    String[] arr = ((PIMItem) c).getStringArray(106, 0);
		    if (count == 0)
			((PIMItem) contact).addStringArray(106, 0, arr);
		    else
			((PIMItem) contact).setStringArray(106, 0, 0, arr);
		    break;
		case 110:
		    for (int j = count - 1; j >= 0; j--)
			((PIMItem) contact).removeValue(110, j);
		    int cnt5 = ((PIMItem) c).countValues(110);
		    for (int j = 0; j < cnt5; j++) {
			int attr = ((PIMItem) c).getAttributes(110, j);
			// Values carrying attribute 111 are copied as strings and all others as binary data.
			// Field 112 below follows the same rule with attribute 113.
			if (attr == 111) {
			    ((PIMItem) contact).addString(110, attr, ((PIMItem) c).getString(110, j));
			} else {
			    byte[] b = ((PIMItem) c).getBinary(110, j);
			    ((PIMItem) contact).addBinary(110, attr, b, 0, b.length);
			}
		    }
		    break;
		case 112:
		    for (int j = count - 1; j >= 0; j--)
			((PIMItem) contact).removeValue(112, j);
		    int cnt6 = ((PIMItem) c).countValues(112);
		    for (int j = 0; j < cnt6; j++) {
			int attr = ((PIMItem) c).getAttributes(112, j);
			if (attr == 113) {
			    ((PIMItem) contact).addString(112, attr, ((PIMItem) c).getString(112, j));
			} else {
			    byte[] b = ((PIMItem) c).getBinary(112, j);
			    ((PIMItem) contact).addBinary(112, attr, b, 0, b.length);
			}
		    }
		}
	    }
	}
	catch (Exception e) {
	    // An exception stops copying midway, but the commit below still runs, so the destination
	    // can keep a partial update.
	    e.printStackTrace();
	}
	try {
	    ((PIMItem) contact).commit();
	} catch (Exception e) {
	}
    }

    public final String toSerial(Contact c) {
	// One buffer is reused across calls and reset before each write, so bytes from an earlier call
	// never reach the result.
	if (buffer == null) {
	    buffer = new ByteArrayOutputStream();
	}
	try {
	    buffer.reset();
	    pim.toSerialFormat(c, buffer, "UTF-8", serialFormat);
	    try {
		return new String(buffer.toByteArray(), "UTF-8");
	    } catch (Exception e) {
		// Falls back to the platform default encoding when UTF-8 decoding throws.
		return new String(buffer.toByteArray());
	    }
	} catch (Exception e) {
	}
	// Reached when serialization throws, for example after close has cleared pim.
	return null;
    }

    public final int hashOf(Contact c) {
	// Hashes the serialized text, so two contacts whose serializations match give the same value.
	String s = toSerial(c);
	// A contact that does not serialize hashes to 0.
	return s == null ? 0 : s.hashCode();
    }

    /**
     * Appends to message a data-store description and a content-capability list for contacts. Any
     * exception is swallowed, so on failure the message keeps only what was added before the
     * failing step.
     */
    public final void exportVCard(DevInfNode message) {
	try {
	    FlagNode flags = new FlagNode();
	    flags.setFlag(1);
	    flags.setFlag(2);
	    flags.setFlag(3);
	    flags.setFlag(4);
	    flags.setFlag(5);
	    flags.setFlag(6);
	    flags.setFlag(7);
	    // The version is the text after the first slash: "VCARD/3.0" gives idx 5 and ver "3.0", so
	    // isV30 is true. Without a slash idx is -1 and the whole format string is tested. A null
	    // serialFormat throws here, before anything is added to message.
	    int idx = serialFormat.indexOf("/");
	    String ver = serialFormat.substring(idx + 1);
	    boolean isV30 = ver.endsWith("3.0");
	    ProfileData profile = new ProfileData();
	    profile.title = "text/x-vcard";
	    profile.link = "2.1";
	    FieldNode field = new FieldNode();
	    field.name = "text/x-vcard";
	    field.value = "2.1";
	    // The 2.1 entries are always sent. A 3.0 entry is added only when the platform format ends
	    // in 3.0.
	    ListEntry profile30 = null;
	    if (isV30) {
		profile30 = new ListEntry();
		profile30.title = "text/vcard";
		profile30.summary = "3.0";
	    }
	    DataStoreNode resp = new DataStoreNode();
	    resp.code = "./pb.cvf";
	    resp.count = 8;
	    resp.flagSet = flags;
	    resp.table = profile;
	    resp.field = field;
	    if (profile30 != null) {
		resp.addCell(profile30);
	    }
	    message.addAttachment(resp);
	    DevInfCtCap item = new DevInfCtCap();
	    // The capability is attached before it is filled. Properties follow as a fixed sequence of
	    // setAttribute calls, where each code-73 call names a property and the code-112 or code-71
	    // calls after it carry its values.
	    message.addLink(item);
	    item.setAttribute(13, isV30 ? "text/vcard" : "text/x-vcard");
	    item.setAttribute(73, "BEGIN");
	    item.setAttribute(112, "VCARD");
	    item.setAttribute(73, "VER");
	    item.setAttribute(112, "VCARD");
	    item.setAttribute(73, "END");
	    item.setAttribute(112, "VCARD");
	    // Only fields the list reports as supported are announced. Field codes without a case,
	    // such as 106 and 112, add nothing.
	    int[] contactFields = ((PIMList) contactList).getSupportedFields();
	    for (int ii = 0; ii < contactFields.length; ii++) {
		switch (contactFields[ii]) {
		case 115:
		    item.setAttribute(73, "TEL");
		    item.setAttribute(71, "HOME");
		    item.setAttribute(71, "WORK");
		    item.setAttribute(71, "CELL");
		    item.setAttribute(71, "PAGER");
		    item.setAttribute(71, "FAX");
		    break;
		case 103:
		    item.setAttribute(73, "EMAIL");
		    item.setAttribute(71, "HOME");
		    item.setAttribute(71, "WORK");
		    item.setAttribute(71, "INTERNET");
		    break;
		case 118:
		    item.setAttribute(73, "URL");
		    item.setAttribute(71, "HOME");
		    item.setAttribute(71, "WORK");
		    break;
		case 100:
		    item.setAttribute(73, "ADR");
		    item.setAttribute(71, "HOME");
		    item.setAttribute(71, "WORK");
		    break;
		case 116:
		    item.setAttribute(73, "TITLE");
		    break;
		case 105:
		    item.setAttribute(73, "FN");
		    break;
		case 107:
		    item.setAttribute(73, "NICKNAME");
		    break;
		case 108:
		    item.setAttribute(73, "NOTE");
		    break;
		case 109:
		    item.setAttribute(73, "ORG");
		    break;
		case 110:
		    item.setAttribute(73, "PHOTO");
		    break;
		case 101:
		    item.setAttribute(73, "BDAY");
		    break;
		case 102:
		    item.setAttribute(73, "CLASS");
		    break;
		case 114:
		    item.setAttribute(73, "REV");
		    break;
		}
	    }
	} catch (Exception e) {
	}
    }
}
