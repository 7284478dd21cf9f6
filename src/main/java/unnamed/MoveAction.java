package unnamed;

/**
 * 标题为 "Move" 的表单项。
 */
public final class MoveAction extends FormItem {

    public final int getPageSize() {
        return 61;
    }

    public final String getTitle() {
        return "Move";
    }
}
