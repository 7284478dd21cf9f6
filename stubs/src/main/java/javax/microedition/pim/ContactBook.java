/* Stand-in for the phone's contact book (JSR-75 PIM, javax.microedition.pim): the contacts themselves.
 * They live in memory for the run. With -Dpim.contacts=<file> (vCards, UTF-8) the book starts with the
 * file's contacts; the file is read again whenever the property names another file. Fields kept:
 * UID (given on the first commit, at most 24 bytes), FORMATTED_NAME, NAME, TEL, EMAIL; vCard 2.1 in and out.
 * items() hands out copies taken at that moment; commit() writes a copy back under its UID. */
package javax.microedition.pim;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

final class ContactBook extends PIM {
    private static final int[] FIELDS = {Contact.UID, Contact.FORMATTED_NAME, Contact.NAME, Contact.TEL, Contact.EMAIL};
    private static final ContactBook INSTANCE = new ContactBook();
    /** Committed contacts, in the order they were first committed. */
    private static final Vector<Entry> STORE = new Vector<Entry>();
    private static String loadedFrom;
    private static int lastUid;

    static synchronized ContactBook instance() {
        String path = System.getProperty("pim.contacts");
        if (path != null && !path.equals(loadedFrom)) {
            loadedFrom = path;
            STORE.removeAllElements();
            try (InputStream in = new FileInputStream(path)) {
                Vector<Entry> items = read(in, "UTF-8");
                for (int i = 0; i < items.size(); i++) {
                    store(items.elementAt(i));
                }
            } catch (Exception e) {
                System.out.println("PIM stand-in: cannot read " + path + ": " + e);
            }
        }
        return INSTANCE;
    }

    /**
     * The mode argument is ignored, so a list opened read-only can still commit and remove
     * contacts; in JSR-75 the mode limits what the returned list allows. A value that is not a
     * list type gives PIMException here, where JSR-75 throws IllegalArgumentException.
     */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("only the contact list is present");
        }
        return new Book();
    }

    /**
     * The list type is ignored and vCard 2.1 is returned for every type; JSR-75 gives the formats
     * of the named list type and throws IllegalArgumentException for an invalid one.
     */
    public String[] supportedSerialFormats(int pimListType) {
        return new String[] {"VCARD/2.1"};
    }

    public PIMItem[] fromSerialFormat(InputStream is, String enc) throws PIMException, UnsupportedEncodingException {
        Vector<Entry> out = read(is, enc);
        if (out.size() == 0) {
            throw new PIMException("no vCard in the data");
        }
        return out.toArray(new PIMItem[out.size()]);
    }

    /** The vCards in the stream, none for an empty one. */
    private static Vector<Entry> read(InputStream is, String enc) throws PIMException, UnsupportedEncodingException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try {
            for (int n; (n = is.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
        String text = new String(bytes.toByteArray(), enc == null ? "UTF-8" : enc);
        // unfold continued lines
        text = text.replace("\r\n", "\n").replace("\n ", "").replace("\n\t", "");
        Vector<Entry> out = new Vector<Entry>();
        Entry cur = null;
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String[] head = line.substring(0, colon).toUpperCase().split(";");
            String value = line.substring(colon + 1);
            String name = head[0];
            if (name.equals("BEGIN") && value.equalsIgnoreCase("VCARD")) {
                cur = new Entry(null);
            } else if (cur == null) {
                continue;
            } else if (name.equals("END")) {
                out.addElement(cur);
                cur = null;
            } else if (name.equals("FN")) {
                cur.addString(Contact.FORMATTED_NAME, PIMItem.ATTR_NONE, value);
            } else if (name.equals("N")) {
                String[] parts = (value + ";;;;").split(";", -1);
                String[] n = new String[5];
                for (int k = 0; k < 5; k++) {
                    n[k] = parts[k].length() == 0 ? null : parts[k];
                }
                cur.addStringArray(Contact.NAME, PIMItem.ATTR_NONE, n);
            } else if (name.equals("TEL")) {
                cur.addString(Contact.TEL, telAttributes(head), value);
            } else if (name.equals("EMAIL")) {
                cur.addString(Contact.EMAIL, PIMItem.ATTR_NONE, value);
            }
        }
        return out;
    }

    /**
     * dataFormat is ignored and vCard 2.1 is always written; JSR-75 throws
     * IllegalArgumentException for a format not returned by supportedSerialFormats.
     */
    public void toSerialFormat(PIMItem item, OutputStream os, String enc, String dataFormat)
            throws PIMException, UnsupportedEncodingException {
        StringBuffer s = new StringBuffer("BEGIN:VCARD\r\nVERSION:2.1\r\n");
        if (item.countValues(Contact.NAME) > 0) {
            String[] n = item.getStringArray(Contact.NAME, 0);
            s.append("N:");
            for (int k = 0; k < 5; k++) {
                s.append(k > 0 ? ";" : "").append(k < n.length && n[k] != null ? n[k] : "");
            }
            s.append("\r\n");
        }
        if (item.countValues(Contact.FORMATTED_NAME) > 0) {
            s.append("FN:").append(item.getString(Contact.FORMATTED_NAME, 0)).append("\r\n");
        }
        for (int i = 0; i < item.countValues(Contact.TEL); i++) {
            s.append("TEL").append(telParams(item.getAttributes(Contact.TEL, i)))
                    .append(':').append(item.getString(Contact.TEL, i)).append("\r\n");
        }
        for (int i = 0; i < item.countValues(Contact.EMAIL); i++) {
            s.append("EMAIL;INTERNET:").append(item.getString(Contact.EMAIL, i)).append("\r\n");
        }
        s.append("END:VCARD\r\n");
        try {
            os.write(s.toString().getBytes(enc == null ? "UTF-8" : enc));
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
    }

    private static final String[] TEL_TYPES = {"HOME", "WORK", "CELL", "FAX", "PAGER", "PREF"};
    private static final int[] TEL_ATTRS = {Contact.ATTR_HOME, Contact.ATTR_WORK, Contact.ATTR_MOBILE,
            Contact.ATTR_FAX, Contact.ATTR_PAGER, Contact.ATTR_PREFERRED};

    private static int telAttributes(String[] params) {
        int attrs = 0;
        for (int i = 1; i < params.length; i++) {
            String p = params[i].startsWith("TYPE=") ? params[i].substring(5) : params[i];
            for (int k = 0; k < TEL_TYPES.length; k++) {
                if (p.equals(TEL_TYPES[k])) {
                    attrs |= TEL_ATTRS[k];
                }
            }
        }
        return attrs;
    }

    private static String telParams(int attrs) {
        StringBuffer s = new StringBuffer();
        for (int k = 0; k < TEL_TYPES.length; k++) {
            if ((attrs & TEL_ATTRS[k]) != 0) {
                s.append(';').append(TEL_TYPES[k]);
            }
        }
        return s.toString();
    }

    private static boolean supported(int field) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i] == field) {
                return true;
            }
        }
        return false;
    }

    private static synchronized void store(Entry e) {
        if (e.countValues(Contact.UID) == 0) {
            // "pim-" plus a counter: at most 14 bytes
            e.addString(Contact.UID, PIMItem.ATTR_NONE, "pim-" + (++lastUid));
        }
        String uid = e.getString(Contact.UID, 0);
        Entry copy = e.copy(null);
        for (int i = 0; i < STORE.size(); i++) {
            if (uid.equals(STORE.elementAt(i).getString(Contact.UID, 0))) {
                STORE.setElementAt(copy, i);
                return;
            }
        }
        STORE.addElement(copy);
    }

    /** An open contact list. */
    private static final class Book implements ContactList {
        private boolean closed;

        public Enumeration items() throws PIMException {
            check();
            Vector<Entry> snapshot = new Vector<Entry>();
            synchronized (ContactBook.class) {
                for (int i = 0; i < STORE.size(); i++) {
                    snapshot.addElement(STORE.elementAt(i).copy(this));
                }
            }
            return snapshot.elements();
        }

        public boolean isSupportedField(int field) {
            return supported(field);
        }

        public int[] getSupportedFields() {
            return (int[]) FIELDS.clone();
        }

        public void close() throws PIMException {
            check();
            closed = true;
        }

        public Contact importContact(Contact contact) {
            Entry e = new Entry(this);
            int[] fields = contact.getFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] == Contact.UID || !supported(fields[i])) {
                    continue;
                }
                for (int k = 0; k < contact.countValues(fields[i]); k++) {
                    int attrs = contact.getAttributes(fields[i], k);
                    if (fields[i] == Contact.NAME) {
                        e.addStringArray(fields[i], attrs, contact.getStringArray(fields[i], k));
                    } else {
                        e.addString(fields[i], attrs, contact.getString(fields[i], k));
                    }
                }
            }
            return e;
        }

        public void removeContact(Contact contact) throws PIMException {
            check();
            String uid = contact.countValues(Contact.UID) > 0 ? contact.getString(Contact.UID, 0) : null;
            synchronized (ContactBook.class) {
                for (int i = 0; i < STORE.size(); i++) {
                    if (STORE.elementAt(i).getString(Contact.UID, 0).equals(uid)) {
                        STORE.removeElementAt(i);
                        return;
                    }
                }
            }
            throw new PIMException("contact is not in the list");
        }

        void check() throws PIMException {
            if (closed) {
                throw new PIMException("list is closed");
            }
        }
    }

    /** One contact: per field, its values and their attributes. */
    private static final class Entry implements Contact {
        private final Vector<Integer> fields = new Vector<Integer>();
        private final Vector<Vector<Object[]>> values = new Vector<Vector<Object[]>>();
        /** The list it belongs to, or null for one read by fromSerialFormat. */
        private final Book list;

        Entry(Book list) {
            this.list = list;
        }

        Entry copy(Book owner) {
            Entry e = new Entry(owner);
            for (int i = 0; i < fields.size(); i++) {
                e.fields.addElement(fields.elementAt(i));
                Vector<Object[]> v = new Vector<Object[]>();
                for (int k = 0; k < values.elementAt(i).size(); k++) {
                    v.addElement(values.elementAt(i).elementAt(k).clone());
                }
                e.values.addElement(v);
            }
            return e;
        }

        private Vector<Object[]> slot(int field, boolean create) {
            int i = fields.indexOf(Integer.valueOf(field));
            if (i < 0) {
                if (!create) {
                    return null;
                }
                fields.addElement(Integer.valueOf(field));
                values.addElement(new Vector<Object[]>());
                i = fields.size() - 1;
            }
            return values.elementAt(i);
        }

        private Object[] value(int field, int index) {
            Vector<Object[]> v = slot(field, false);
            if (v == null || index < 0 || index >= v.size()) {
                throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
            }
            return v.elementAt(index);
        }

        /**
         * Any field id and any value type is accepted here; JSR-75 throws
         * UnsupportedFieldException for a field the list does not support and
         * IllegalArgumentException for a value of the wrong data type.
         */
        private void add(int field, int attributes, Object value) {
            if (value == null) {
                throw new NullPointerException();
            }
            slot(field, true).addElement(new Object[] {Integer.valueOf(attributes), value});
        }

        private void set(int field, int index, int attributes, Object value) {
            Object[] v = value(field, index);
            v[0] = Integer.valueOf(attributes);
            v[1] = value;
        }

        public int[] getFields() {
            Vector<Integer> present = new Vector<Integer>();
            for (int i = 0; i < fields.size(); i++) {
                if (values.elementAt(i).size() > 0) {
                    present.addElement(fields.elementAt(i));
                }
            }
            int[] out = new int[present.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = present.elementAt(i).intValue();
            }
            return out;
        }

        public int countValues(int field) {
            Vector<Object[]> v = slot(field, false);
            return v == null ? 0 : v.size();
        }

        public int getAttributes(int field, int index) {
            return ((Integer) value(field, index)[0]).intValue();
        }

        public void removeValue(int field, int index) {
            value(field, index);
            slot(field, false).removeElementAt(index);
        }

        public String getString(int field, int index) {
            return (String) value(field, index)[1];
        }

        public void addString(int field, int attributes, String value) {
            add(field, attributes, value);
        }

        public void setString(int field, int index, int attributes, String value) {
            set(field, index, attributes, value);
        }

        public String[] getStringArray(int field, int index) {
            return (String[]) ((String[]) value(field, index)[1]).clone();
        }

        public void addStringArray(int field, int attributes, String[] value) {
            add(field, attributes, value.clone());
        }

        public void setStringArray(int field, int index, int attributes, String[] value) {
            set(field, index, attributes, value.clone());
        }

        public long getDate(int field, int index) {
            return ((Long) value(field, index)[1]).longValue();
        }

        public void addDate(int field, int attributes, long value) {
            add(field, attributes, Long.valueOf(value));
        }

        public void setDate(int field, int index, int attributes, long value) {
            set(field, index, attributes, Long.valueOf(value));
        }

        public byte[] getBinary(int field, int index) {
            return (byte[]) ((byte[]) value(field, index)[1]).clone();
        }

        public void addBinary(int field, int attributes, byte[] value, int offset, int length) {
            byte[] b = new byte[length];
            System.arraycopy(value, offset, b, 0, length);
            add(field, attributes, b);
        }

        public void commit() throws PIMException {
            if (list == null) {
                throw new PIMException("the item is not in a list");
            }
            list.check();
            store(this);
        }
    }
}
