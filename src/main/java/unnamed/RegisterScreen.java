/*
 * Builds a registration form with four input fields and a notice label, checks the entries when
 * the "options" menu command arrives, and then runs the registration on a background thread behind
 * a wait screen. showMessage validates the fields in a fixed order. On success it sets title to
 * "register-do" before starting a Thread on this object. run() registers only when that marker is
 * set and the wait screen is still running. doRegister posts an XML request and, on success, sends
 * an SMS, logs in, stores the credentials and refreshes the parent menu.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import javax.microedition.lcdui.TextField;

// 注册屏幕：包含用户名、密码、确认密码、推荐人四个表单字段，以及提交注册的菜单命令。
public final class RegisterScreen extends ListPage implements Runnable {

    public FormField userNameField; // 用户名字段
    public FormField passwordField; // 密码字段
    public FormField confirmPasswordField; // 确认密码字段
    public FormField referrerField; // 推荐人字段

    public RegisterScreen() {
        super("reg", "注册");
        selectedIndex = 0;
        addTab("注册");
        addTab("免费注册");

        userNameField = new FormField("用户名：", "(4～15位字母数字)", "", 0);
        // The width is the canvas width minus 30, placed at x = 10; a 240-pixel canvas gives 210.
        // Both password fields copy this width and x, so all four fields line up.
        userNameField.setWidth((BaseScreen.getCanvasWidth() - 20) - 10);
        userNameField.x = 10;
        addItem(userNameField);

        passwordField = new FormField("登录密码：", "(6～15位字母数字)", "", TextField.PASSWORD);
        passwordField.setWidth(userNameField.getWidth());
        passwordField.x = userNameField.x;
        addItem(passwordField);

        confirmPasswordField = new FormField("确认密码：", "(再次输入密码)", "", TextField.PASSWORD);
        confirmPasswordField.setWidth(userNameField.getWidth());
        confirmPasswordField.x = userNameField.x;
        addItem(confirmPasswordField);

        referrerField = new FormField("推荐人：", "(可不填写)", "", 0);
        referrerField.setWidth((BaseScreen.getCanvasWidth() - 20) - 10);
        referrerField.x = 10;
        addItem(referrerField);

        TextLabel notice = new TextLabel(" \n提示：为了您能正常使用手机遨友的全部服务，将调用本机发送一条短信进行验证，我们不会从该短信中收取您的任何费用，请放心注册。");
        notice.x = 10;
        // The notice wraps within the canvas width minus 12, leaving a 6-pixel margin on each
        // side.
        notice.setMaxWidth(BaseScreen.getCanvasWidth() - 6 - 6);
        notice.setWrap(true);
        addItem(notice);
    }
    // 后台线程：执行注册，然后关闭进度提示。
    public final void run() {
        // The title acts as a task marker, so only a thread started after validation performs the
        // registration. The running check skips the work if the wait was already stopped.
        if (title.equals("register-do") && waitScreen.running) {
            doRegister();
        }
        // On its normal paths doRegister stops the wait screen itself, so this stop covers runs
        // that skipped registration or ended in the exception handler.
        if (waitScreen.running) {
            waitScreen.stop();
        }
    }
    // 处理菜单命令：返回父屏幕，或校验输入后提交注册。
    public final void showMessage(String menuId) {
        if (menuId.equals("return")) {
            MIDletAouu.setScreen(parent);
        } else if (menuId.equals("options")) {
            String userName = userNameField.value;
            String password = passwordField.value;

            // The checks stop at the first failure, and selectedIndex moves focus to the offending
            // field: 0 is the user name, 1 the password and 2 the confirmation. Empty fields are
            // reported before the format checks.
            if (userName.equals("")) {
                selectedIndex = 0;
                popup.showNotice("请输入用户名!");
                return;
            }
            if (password.equals("")) {
                selectedIndex = 1;
                popup.showNotice("请输入密码!");
                return;
            }
            if (!password.equals(confirmPasswordField.value)) {
                selectedIndex = 2;
                popup.showNotice("两次输入的密码不一致!");
                return;
            }
            // The user name needs 4 to 15 alphanumeric characters and the password 6 to 15; "abc"
            // fails here on length.
            if (!TextUtil.isAlphanumericInRange(userName, 4, 15)) {
                selectedIndex = 0;
                popup.showNotice("非法用户名, 请重新输入!");
                return;
            }
            if (!TextUtil.isAlphanumericInRange(password, 6, 15)) {
                selectedIndex = 1;
                popup.showNotice("非法密码, 请重新输入!");
                return;
            }

            // This must be set before the thread starts, because run() tests it.
            title = "register-do";
            waitScreen.startTask("正在注册，请稍候...", new Thread(this));
        }
    }

    private void doRegister() {
        try {
            String userName = userNameField.value;
            String password = passwordField.value;
            // Only the referrer is trimmed; the user name and password are sent as typed.
            String referrer = referrerField.value.trim();
            String requestXml = XmlRequestBuilder.buildRegisterXml(userName, password, referrer);
            TreeNode response = ServerApi.requestClient(requestXml);
            if (ServerApi.isSuccess(response)) {
                // With user "tom1" and password "secret1" this gives "BD#tom1#secret1#".
                String messageToSend = new StringBuffer("BD#").append(userName).append("#").append(password).append("#").toString();
                AppUtils.sendSms(messageToSend, "10000000000");

                // Only a login result of 1 counts as success; any other code is turned into text
                // by ServerApi.describeCode.
                int loginResult = UserSession.login(userName, password);
                if (loginResult == 1) {
                    UserSession.saveCredentials(userName, password);
                    // With the wait screen stopped here, run() later finds it not running and
                    // skips its own stop.
                    waitScreen.stop();
                    ((MainMenuScreen) parent).refreshMenu();

                    StringBuffer msg = new StringBuffer();
                    msg.append("  恭喜您! 注册成功!");
                    msg.append("\n  用户名: ").append(UserSession.getAccount());
                    msg.append("\n  密码: ").append(password);
                    popup.showMessageWithValue(msg.toString(), "return");
                } else {
                    waitScreen.stop();
                    popup.showNotice(new StringBuffer("注册失败: ").append(ServerApi.describeCode(loginResult)).toString());
                }
            } else {
                waitScreen.stop();
                selectedIndex = 0;
                // On a server rejection the notice puts the user name in front of the server's
                // description, and focus returns to the user name field.
                popup.showNotice(new StringBuffer(String.valueOf(userName)).append(ServerApi.describeResult(response)).toString());
            }
        } catch(Throwable t) {
            // Any throwable, including a failed cast, ends up here, and run() then stops the wait
            // screen.
            ErrorHandler.show(t);
        }
    }
}
