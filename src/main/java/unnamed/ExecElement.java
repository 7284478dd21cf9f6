/*
 * A FormItem that stores attribute code 10 as its body text, passes every other code to FormItem,
 * and reports the fixed title Exec.
 */
package unnamed;

public final class ExecElement
extends FormItem {

    public String body;

    public final void setAttribute(int attrCode, String attr) {
        switch(attrCode) {
            case 10:
                body = attr;
                break;
            default:
                super.setAttribute(attrCode, attr);
        }
    }

    /**
     * The kind is fixed at 24 regardless of content.
     */
    public final int getKind() {
        return 24;
    }

    public final String getTitle() {
        return "Exec";
    }

}
