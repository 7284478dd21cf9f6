/*
 * Form item of kind 38 titled "Get"; it stores attribute 41 as its URL and passes every other
 * attribute to FormItem.
 */
package unnamed;

public final class GetElement extends FormItem {
    public String url;

    public final void setAttribute(int name, String val) {
        if (name == 41) {
            url = val;
        } else {
            super.setAttribute(name, val);
        }
    }

    public final int getKind() {
        return 38;
    }

    public final String getTitle() {
        return "Get";
    }
}
