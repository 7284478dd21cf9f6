/*
 * A read-only, one-tab page: the info node's "s_t" attribute is shown as a wrapped title with
 * "s_c" below it, both inset 5px each side. The only action is a return to the parent.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

public final class HelpPage extends ListPage {

    public HelpPage(TreeNode info) {
        super("help", "使用帮助");
        currentTab = 0;
        setOptionsText("");
        addTab("使用帮助");

        TextLabel title = new TextLabel(info.getAttribute("s_t"));
        title.x = 5;
        title.setMaxWidth(BaseScreen.getCanvasWidth() - title.x * 2);
        title.setWrap(true);
        addItem(title);

        // The leading " \n" leaves a blank line between title and body.
        TextLabel body = new TextLabel(" \n" + info.getAttribute("s_c"));
        body.x = 5;
        body.setMaxWidth(BaseScreen.getCanvasWidth() - body.x * 2);
        body.setWrap(true);
        addItem(body);
    }

    public final void showMessage(String msg) {
        if (msg.equals("return")) {
            MIDletAouu.setScreen(parent);
            super.reset();
        }
    }
}
