/* Stand-in for the phone's contact book (JSR-75 PIM, javax.microedition.pim): the entry point. Only the
 * contact list exists; ContactBook holds its contacts for the run. */
package javax.microedition.pim;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_WRITE = 3;

    protected PIM() {
    }

    public static PIM getInstance() {
        return ContactBook.instance();
    }

    public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;

    public abstract String[] supportedSerialFormats(int pimListType);

    public abstract PIMItem[] fromSerialFormat(InputStream is, String enc)
            throws PIMException, UnsupportedEncodingException;

    public abstract void toSerialFormat(PIMItem item, OutputStream os, String enc, String dataFormat)
            throws PIMException, UnsupportedEncodingException;
}
