/*
 * Form item reporting kind 9 and the fixed title Copy.
 */
package unnamed;

/**
 * 标题为 "Copy" 的表单项。
 */
public final class CopyAction extends FormItem {

    public final int getKind() {
        return 9;
    }

    public final String getTitle() {
        return "Copy";
    }
}
