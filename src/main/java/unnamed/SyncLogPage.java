/*
 * A one-tab, read-only page that shows the loaded sync log's text as one wrapped label inset 5px
 * each side; its only action returns to the parent and resets the page.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

public final class SyncLogPage extends ListPage {

    public SyncLogPage() {
        super("sync1", "号码管家");
        currentTab = 0;
        setOptionsText("");
        addTab("通讯录操作日志");

        SyncLog log = SyncLog.load();
        TextLabel content = new TextLabel(log.toString());
        content.x = 5;
        content.setMaxWidth(BaseScreen.getCanvasWidth() - content.x * 2);
        content.setWrap(true);
        addItem(content);
    }

    public final void showMessage(String msg) {
        if (msg.equals("return")) {
            MIDletAouu.setScreen(parent);
            super.reset();
        }
    }
}
