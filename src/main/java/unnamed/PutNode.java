/*
 * Form item that stores the string for attribute id 41 in value, passes every other attribute to
 * FormItem, and reports kind 75 and the title "Put".
 */
package unnamed;

public final class PutNode extends FormItem {
	public String value;

	public final void setAttribute(int id, String value) {
		if (id != 41) {
			super.setAttribute(id, value);
		} else {
			this.value = value;
		}
	}

	public final int getKind() {
		return 75;
	}

	public final String getTitle() {
		return "Put";
	}
}
