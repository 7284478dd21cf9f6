/*
 * Settings page with one tab that holds old, new and confirm password fields. The options command
 * checks the entries on the UI thread, then hands this object to waitScreen as a new thread so
 * run() sends the change to the server. On success, the new password is written into the session
 * and the saved credentials. reset() discards the three fields and nulls them.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import javax.microedition.lcdui.TextField;

public final class ChangePasswordForm extends ListPage implements Runnable {

    public FormField oldPassword;
    public FormField newPassword;
    public FormField confirmPassword;

    public ChangePasswordForm(FormField passwordField) {
        super("setting", "设置");
        currentTab = 0;
        addTab("修改密码");
        setOptionsText("确定");
        oldPassword = new FormField("旧密码：", "", TextField.PASSWORD);
        // The first field's width and x are copied to the other two fields so all three line up.
        oldPassword.setWidth(BaseScreen.getCanvasWidth() - 30);
        oldPassword.x = 10;
        addItem(oldPassword);

        newPassword = new FormField("新密码：", "", TextField.PASSWORD);
        newPassword.setWidth(oldPassword.getWidth());
        newPassword.x = oldPassword.x;
        addItem(newPassword);

        TextLabel hint = new TextLabel("(6～15位字母数字)");
        hint.color = 0x999999; //灰色
        hint.x = 10;
        addItem(hint);

        confirmPassword = new FormField("确认密码：", "", TextField.PASSWORD);
        confirmPassword.setWidth(oldPassword.getWidth());
        confirmPassword.x = oldPassword.x;
        addItem(confirmPassword);
    }
    /**
     * savePassword stops the wait screen on both of its paths; this check only acts if it is
     * somehow still running afterwards.
     */
    public final void run() {
        savePassword();
        if (waitScreen.running)
            waitScreen.stop();
    }

    public final void showMessage(String command) {
        if (command.equals("return")) {
            MIDletAouu.setScreen(parent);
            reset();
        } else if (command.equals("options")) {
            // The checks run in order and return at the first failure, so the user sees one
            // notice: the old password against the session, then the format via
            // isAlphanumericInRange with bounds 6 and 16, then whether the two new entries match.
            if (!oldPassword.value.equals(UserSession.getPassword())) {
                popup.showNotice("旧密码错误！");
                return;
            }
            if (!TextUtil.isAlphanumericInRange(newPassword.value, 6, 16)) {
                popup.showNotice("非法密码, 请重新输入!");
                return;
            }
            //检验两次输入的密码是否一样
            if (!newPassword.value.equals(confirmPassword.value)) {
                popup.showNotice("两次输入的新密码不一样， 请重新输入。");
                return;
            }
            // The server request runs on this thread, not the UI thread.
            waitScreen.startTask(null, new Thread(this));
        }
    }

    private void savePassword() {
        String xmlData = XmlRequestBuilder.buildUserSetXml(newPassword.value, UserSession.getAlias());
        TreeNode response = ServerApi.requestClient(xmlData);
        if (ServerApi.isSuccess(response)) {
            waitScreen.stop();
            // The in-memory session is updated as well as storage, so a later change compares
            // against the new password.
            UserSession.getInstance().password = newPassword.value;
            UserSession.saveCredentials(UserSession.getAccount(), newPassword.value);

            popup.showMessageWithValue("密码修改成功！", "return");
        } else {
            waitScreen.stop();
            popup.showNotice("保存失败: " + ServerApi.describeResult(response));
        }
    }

    public final void reset() {
        // The null checks let reset run again after the fields have already been cleared.
        if (oldPassword != null)
            oldPassword.discard();
        if (newPassword != null)
            newPassword.discard();
        if (confirmPassword != null)
            confirmPassword.discard();
        oldPassword = null;
        newPassword = null;
        confirmPassword = null;
        super.reset();
    }
}
