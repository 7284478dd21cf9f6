/*
 * showMessage checks that both fields hold non-blank text before starting the worker. run() builds
 * the request from the community id and the two field values, then sends it. On success it tells
 * the parent list to select its first tab and shows the server's message. On failure it shows the
 * error description instead.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

/**
 * New thread form: title and content, sent on a worker thread. On success the parent list shows
 * its first page again and "return" brings it back.
 */
public final class NewThreadPage extends ListPage implements Runnable {

    private String communityId;
    public FormField titleField;
    public FormField contentField;

    /**
     * url is the reply's postthreadurl; the form posts through buildNewThreadXml, which carries no
     * url.
     */
    public NewThreadPage(String communityId, String url) {
        super("sns1", "发表新帖");
        currentTab = 0;
        this.communityId = communityId;
        addTab("发表新帖");
        setOptionsText("发表");

        titleField = new FormField("标题：", "", 0);
        titleField.x = 10;
        // The width keeps a 10-pixel margin on each side plus 8 more pixels: a 240-pixel canvas
        // gives 212.
        titleField.setWidth((BaseScreen.getCanvasWidth() - titleField.x * 2) - 8);
        addItem(titleField);

        contentField = new FormField("内容：", "", 0);
        contentField.x = 10;
        contentField.setWidth((BaseScreen.getCanvasWidth() - contentField.x * 2) - 8);
        addItem(contentField);
    }

    public final void showMessage(String msg) {
        if (msg.equals("return")) {
            MIDletAouu.setScreen(parent);
            reset();
        } else if (msg.equals("options")) {
            // Because of trim, text made only of spaces counts as empty. The title is checked
            // before the content, so at most one notice appears.
            if (titleField.value.trim().equals("")) {
                popup.showNotice("请输入标题！");
            } else if (contentField.value.trim().equals("")) {
                popup.showNotice("请输入内容！");
            } else {
                waitScreen.startTask(null, new Thread(this));
            }
        }
    }

    public final void run() {
        try {
            String requestXml = XmlRequestBuilder.buildNewThreadXml(communityId, titleField.value, contentField.value);
            TreeNode response = ServerApi.requestClient(requestXml);
            if (ServerApi.isSuccess(response)) {
                // 上一级重新显示第一页
                if (parent instanceof ThreadListScreen) {
                    ((ThreadListScreen) parent).selectFirstTab();
                } else {
                    ((ThreadListPage) parent).selectFirstTab();
                }
                waitScreen.stop();
                // "return", passed along with the message, is the command that showMessage handles
                // by going back to the parent and resetting this page.
                popup.showMessageWithValue(ServerApi.getResultMessage(response), "return");
            } else {
                waitScreen.stop();
                popup.showNotice(ServerApi.describeResult(response));
            }
        } catch (Throwable t) {
            // Any exception from building, sending or reading the request ends up here.
            ErrorHandler.show(t);
        }
    }
}
