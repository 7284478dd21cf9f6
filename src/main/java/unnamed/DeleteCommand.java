package unnamed;

/**
 * 标题为 "Delete" 的表单项, 带 Archive 与 SftDel 两个标志.
 */
public final class DeleteCommand extends FormItem {
	public boolean archive = false; // Archive
	public boolean softDelete = false; // SftDel

	public final void setAttribute(int code, String value) {
		if (code == 3) {
			archive = true;
			return;
		}
		if (code == 86) {
			softDelete = true;
			return;
		}
		super.setAttribute(code, value);
	}

	public final int getKind() {
		return 17;
	}

	public final String getTitle() {
		return "Delete";
	}
}
