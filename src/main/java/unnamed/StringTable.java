/*
 * Builds a WBXML string table, a byte buffer of zero-terminated encoded strings, and remembers the
 * byte offset at which each string starts. addString appends and returns that offset, findString
 * looks it up by string content, and getSize or toBytes give the finished table. clear empties and
 * nulls every field, so it must be the last call on the instance.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/** 
 * WBXML 字符串表
 */
public final class StringTable {
    private ByteArrayOutputStream buffer       = null;
    private String encoding     = "UTF-8";
    private Vector                strings      = null;
    private Vector                offsets      = null;

    public StringTable(String encoding) {
        super();
        this.encoding = encoding;
        buffer   = new ByteArrayOutputStream();
        strings  = new Vector();
        offsets  = new Vector();
    }

    /**
     * Each string gets its encoded bytes plus a 0 terminator. For example, in UTF-8 adding "ab"
     * and then "cd" returns offsets 0 and 3 and leaves a size of 6.
     */
    public final int addString(String text) {
        int offset = buffer.size();
        byte[] bytes = null;
        try {
            // If the encoding name is not supported, the platform default encoding is used
            // instead.
            bytes = text.getBytes(encoding);
        } catch (Exception error) {
            bytes = text.getBytes();
        }
        try {
            buffer.write(bytes, 0, bytes.length);
            buffer.write(0);
            buffer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Duplicates are not checked: adding the same text twice stores it twice, and findString
        // returns the offset of the first copy.
        strings.addElement(text);
        offsets.addElement(new Integer(offset));
        return offset;
    }

    public final int findString(String text) {
        // Strings are matched with equals on content, and -1 means the text is not in the table.
        int index = strings.indexOf(text);
        if (index != -1) {
            return ((Integer) offsets.elementAt(index)).intValue();
        }
        return -1;
    }

    public final int getSize() {
        return buffer.size();
    }

    public final byte[] toBytes() {
        return buffer.toByteArray();
    }

    /**
     * After this every field is null, so any later addString, findString, getSize or toBytes
     * throws NullPointerException.
     */
    public final void clear() throws IOException {
        if (strings != null) {
            strings.removeAllElements();
        }
        if (offsets != null) {
            offsets.removeAllElements();
        }
        if (buffer != null) {
            buffer.close();
        }
        buffer = null;
        strings = null;
        offsets = null;
    }
}
