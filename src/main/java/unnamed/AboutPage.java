package unnamed;

import dadi.aouu.MIDletAouu;

/**
 * 版权信息页（关于星聚 > 版权信息）：软件名称、版本、平台和版权声明。
 */
public final class AboutPage extends ListPage {

    public AboutPage(TreeNode config) {
        super("help", "关于星聚");
        currentTab = 0;
        setOptionsText("");
        addTab("版权信息");

        TextLabel text = new TextLabel("手机星聚\n版本：V" + AppConfig.midletVersion
                + "\n平台：" + config.getChildValue("platform")
                + "\n \n版权所有，未经许可不得复制、传播。\nhttp://www.mobile-app.example");
        text.x = 5;
        // The width leaves the 5-pixel left margin on both sides, so a 240-pixel canvas gives a
        // 230-pixel label.
        text.setMaxWidth(BaseScreen.getCanvasWidth() - text.x * 2);
        text.setWrap(true);
        addItem(text);
    }

    public final void showMessage(String msg) {
        if (msg.equals("return")) {
            MIDletAouu.setScreen(parent);
            reset();
        }
    }
}
