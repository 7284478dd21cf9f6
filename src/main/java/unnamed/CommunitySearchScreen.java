/*
 * Builds a forum search form with four fields (keyword, nickname, search mode and time range) and
 * runs the search off the calling thread. The "options" command stores itself in title and hands a
 * new thread to waitScreen, and run() searches only when it finds that value. search() sends the
 * four current field values to the server. A successful reply with a positive numcount opens a
 * result screen whose parent is this form; any other reply stops the wait screen and shows a
 * not-found notice. "return" goes back to parent.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

// 社区搜索页面
public final class CommunitySearchScreen extends ListPage implements Runnable {
    public FormField keywordField;
    public FormField nicknameField;
    public FormField modeField;
    public FormField timeField;
    /**
     * The first entry of each list matches the initial "全部" text given to its field, so the shown
     * default is also the first option.
     */
    private static String[] searchModes = new String[]{"全部", "标题检索", "全文检索"};
    private static String[] timeRanges = new String[]{"全部", "1天", "1周", "1季度", "半年", "1年"};

    public CommunitySearchScreen() {
        super("sns1", "蓝鲸论坛");
        currentTab = 0;
        addTab("搜索");
        setOptionsText("搜索");
        keywordField = new FormField("关键字：", "", 0);
        keywordField.x = 10;
        // Each field is inset 10 pixels on both sides and 8 more on the right, e.g. a 176-pixel
        // canvas gives 176 - 20 - 8 = 148.
        keywordField.setWidth(BaseScreen.getCanvasWidth() - (2 * keywordField.x) - 8);
        addItem(keywordField);
        nicknameField = new FormField("昵称：", "", 0);
        nicknameField.x = 10;
        nicknameField.setWidth(BaseScreen.getCanvasWidth() - (2 * nicknameField.x) - 8);
        addItem(nicknameField);
        modeField = new FormField("方式：", "全部", 0);
        modeField.x = 10;
        modeField.setWidth(BaseScreen.getCanvasWidth() - (2 * modeField.x) - 8);
        for (int i = 0; i < searchModes.length; i++) {
            modeField.addOption(searchModes[i]);
        }
        addItem(modeField);
        timeField = new FormField("时间：", "全部", 0);
        timeField.x = 10;
        timeField.setWidth((BaseScreen.getCanvasWidth() - (2 * timeField.x)) - 8);
        for (int i = 0; i < timeRanges.length; i++) {
            timeField.addOption(timeRanges[i]);
        }
        addItem(timeField);
    }

    public final void run() {
        // Reached only on the thread started in showMessage, after title has been set to the
        // command name.
        if (title.equals("options")) {
            search();
        }
    }

    public final void showMessage(String command) {
        BaseScreen next;
        if (command.equals("return")) {
            next = parent;
        } else if (command.equals("options")) {
            // Title carries the command into run(), which has no other way to learn why it was
            // started.
            title = command;
            // The search runs on a new thread through waitScreen, not on the calling thread.
            waitScreen.startTask(null, new Thread(this));
            return;
        } else {
            return;
        }
        MIDletAouu.setScreen(next);
    }

    // 进行关键字搜索
    private void search() {
        SnsThreadScreen next;
        // The fields' current text values are sent as they stand, so an empty keyword or nickname
        // goes to the server empty.
        String xml = XmlRequestBuilder.buildThreadSearchXml(keywordField.value, nicknameField.value, modeField.value, timeField.value, 1, 10);
        TreeNode result = ServerApi.requestClient(xml);
        if (ServerApi.isSuccess(result)) {
            // A count of zero or less is handled like a failed request, so no empty result screen
            // is built.
            if (ServerApi.getIntField(result, "numcount") <= 0) {
                waitScreen.stop();
                popup.showNotice("没有找到相关资源!");
                return;
            }
            next = new SnsThreadScreen(result, keywordField.value, nicknameField.value, modeField.value, timeField.value);
            next.parent = this; // 起始页面
            // When running is false neither the busy indicator is hidden nor the screen changed
            // here.
            if (waitScreen.running) {
                waitScreen.stop();
                MIDletAouu.setScreen(next); // 页面跳转
            }
            return;
        }
        waitScreen.stop();
        popup.showNotice("没有找到相关资源!");
    }
}
