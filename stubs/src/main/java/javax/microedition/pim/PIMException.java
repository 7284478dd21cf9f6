/* Stand-in for the phone's contact book (JSR-75 PIM, javax.microedition.pim): the checked error of its calls. */
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
