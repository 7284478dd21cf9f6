/*
 * Shows a one-tab form for opening a mobile service: a phone field, a button that asks the server
 * to text a code, a code field, and a wrapped help text. showMessage checks the fields and then
 * calls itself again with an internal command. That command is stored in title before a new thread
 * is handed to waitScreen. run reads title to choose which XML request to build from the settings
 * node's id and the trimmed field values. It then shows the server's result message, or a success
 * popup carrying "return" after a successful submission.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

public final class BusinessFormPage extends ListPage implements Runnable {

    public TreeNode settings;
    public FormField phoneField;
    public FormField codeField;
    public ListItemView codeButton;

    public BusinessFormPage(TreeNode settings) {
        super("cmservice1", "移动业务");
        currentTab = 0;
        this.settings = settings;
        addTab(this.settings.getAttribute("name"));
        setOptionsText("确定");

        phoneField = new FormField("手机号码：", "", 3);
        phoneField.x = 10;
        // setWidth is given the canvas width less 10px on each side and 8 more, so a 240px canvas
        // gives 212.
        phoneField.setWidth((BaseScreen.getCanvasWidth() - phoneField.x * 2) - 8);
        addItem(phoneField);

        codeButton = new ListItemView("获取验证码", "yzm");
        codeButton.x = 10;
        addItem(codeButton);

        codeField = new FormField("短信验证码：", "", 0);
        codeField.x = 10;
        codeField.setWidth((BaseScreen.getCanvasWidth() - codeField.x * 2) - 8);
        addItem(codeField);

        TextLabel desc = new TextLabel("说明：\n请输入要开通业务的手机号码（限东莞移动用户），点击“获取验证码”，将短信接收到的验证码填入，按确定即可开通服务。");
        desc.x = 10;
        desc.setMaxWidth((BaseScreen.getCanvasWidth() - desc.x * 2) - 8);
        desc.setWrap(true);
        addItem(desc);
    }

    public final void showMessage(String msg) {
        // Goes back to the parent screen, then resets this page.
        if (msg.equals("return")) {
            MIDletAouu.setScreen(parent);
            reset();
        } else {
            if (msg.equals("options")) {
                // Both checks trim first, so input made only of spaces counts as empty.
                if (phoneField.value.trim().equals("")) {
                    popup.showNotice("请输入手机号码！");
                    return;
                } else if (codeField.value.trim().equals("")) {
                    popup.showNotice("请输入短信验证码！");
                    return;
                } else {
                    // Both fields are filled, so the method runs again with the internal submit
                    // command, which falls through to the task start below.
                    showMessage("cm-submit");
                    return;
                }
            } else if (msg.equals("yzm")) {
                if (phoneField.value.trim().equals("")) {
                    popup.showNotice("请输入手机号码！");
                    return;
                } else {
                    showMessage("yzm-do");
                    return;
                }
            }
            // Reached by the internal commands and by any other message not matched above; title
            // is what run branches on, so it must be set before the thread starts.
            title = msg;
            waitScreen.startTask(null, new Thread(this));
        }
    }

    public final void run() {
        // run ignores any title other than the two internal commands and returns without a
        // request.
        if (title.equals("yzm-do")) {
            String requestXml = XmlRequestBuilder.buildCmserviceYzmXml(settings.getAttribute("id"), phoneField.value.trim());
            TreeNode response = ServerApi.requestClient(requestXml);
            if (ServerApi.isSuccess(response)) {
                // The progress screen is stopped before the popup in every branch, so the result
                // is not shown while the progress screen is still running.
                waitScreen.stop();
                popup.showNotice("验证码发送成功！");
            } else {
                waitScreen.stop();
                popup.showNotice(ServerApi.getResultMessage(response));
            }
            return;
        } else if (title.equals("cm-submit")) {
            String requestXml = XmlRequestBuilder.buildCmserviceSubmitXml(settings.getAttribute("id"), phoneField.value.trim(), codeField.value.trim());
            TreeNode response = ServerApi.requestClient(requestXml);
            if (ServerApi.isSuccess(response)) {
                waitScreen.stop();
                popup.showMessageWithValue("业务办理成功！", "return");
            } else {
                waitScreen.stop();
                popup.showNotice(ServerApi.getResultMessage(response));
            }
            return;
        } else {
            return;
        }
    }
}
