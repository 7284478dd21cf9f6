/* Stand-in for the phone's contact book (JSR-75 PIM, javax.microedition.pim): a contact and its field ids. */
package javax.microedition.pim;

public interface Contact extends PIMItem {
    int EMAIL = 103;
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;
    int UID = 117;

    int ATTR_FAX = 4;
    int ATTR_HOME = 8;
    int ATTR_MOBILE = 16;
    int ATTR_PAGER = 64;
    int ATTR_PREFERRED = 128;
    int ATTR_WORK = 512;
}
