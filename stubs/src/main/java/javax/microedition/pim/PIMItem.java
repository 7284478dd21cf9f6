/* Stand-in for the phone's contact book (JSR-75 PIM, javax.microedition.pim): one entry's fields. */
package javax.microedition.pim;

/**
 * Declares only part of JSR-75 PIMItem, which also has int, boolean, category and list methods.
 */
public interface PIMItem {
    int ATTR_NONE = 0;

    int[] getFields();

    int countValues(int field);

    int getAttributes(int field, int index);

    void removeValue(int field, int index);

    String getString(int field, int index);

    void addString(int field, int attributes, String value);

    void setString(int field, int index, int attributes, String value);

    String[] getStringArray(int field, int index);

    void addStringArray(int field, int attributes, String[] value);

    void setStringArray(int field, int index, int attributes, String[] value);

    long getDate(int field, int index);

    void addDate(int field, int attributes, long value);

    void setDate(int field, int index, int attributes, long value);

    byte[] getBinary(int field, int index);

    void addBinary(int field, int attributes, byte[] value, int offset, int length);

    void commit() throws PIMException;
}
