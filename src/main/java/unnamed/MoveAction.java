/*
 * A form item with kind 61 and the fixed title "Move"; it adds no state of its own.
 */
package unnamed;

/**
 * 标题为 "Move" 的表单项。
 */
public final class MoveAction extends FormItem {

    public final int getKind() {
        return 61;
    }

    public final String getTitle() {
        return "Move";
    }
}
