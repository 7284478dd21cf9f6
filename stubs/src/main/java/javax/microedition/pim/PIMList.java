/* Stand-in for the phone's contact book (JSR-75 PIM, javax.microedition.pim): an open list. */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items() throws PIMException;

    boolean isSupportedField(int field);

    int[] getSupportedFields();

    void close() throws PIMException;
}
