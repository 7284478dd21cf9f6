package unnamed;

/**
 * 标题为 "Delete" 的表单项, 带 Archive 与 SftDel 两个标志.
 */
public final class DeleteCommand extends FormItem {
	public boolean enabled2 = false; // Archive
	public boolean highlighted = false; // SftDel

	public final void setAttribute(int code, String value) {
		if (code == 3) {
			enabled2 = true;
			return;
		}
		if (code == 86) {
			highlighted = true;
			return;
		}
		super.setAttribute(code, value);
	}

	public final int getPageSize() {
		return 17;
	}

	public final String getTitle() {
		return "Delete";
	}
}
