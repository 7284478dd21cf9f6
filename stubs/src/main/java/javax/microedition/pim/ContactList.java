/* Stand-in for the phone's contact book (JSR-75 PIM, javax.microedition.pim): the contact list. */
package javax.microedition.pim;

public interface ContactList extends PIMList {
    Contact importContact(Contact contact);

    void removeContact(Contact contact) throws PIMException;
}
