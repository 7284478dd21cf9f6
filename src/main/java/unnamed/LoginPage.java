/*
 * Builds a login screen with username and password fields, a wrapped hint label and an options
 * menu, and turns menu commands into messages to the parent screen. showMessage blocks the login
 * command until both fields are filled and then hands "login-do" to the parent. onLoginResult runs
 * the login against a ProgressScreen. It saves the typed credentials and calls UserSession.login.
 * On result 1 it either undoes a cancelled login or asks the parent for "binding"; any other code
 * is shown as a confirm message.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import javax.microedition.lcdui.TextField;

public final class LoginPage extends ListPage
  implements Runnable
{
  public FormField usernameField;
  public FormField passwordField;
  public ResourceMenu menu = new ResourceMenu(this);

  public LoginPage() {
    super("reg", "登录");
    this.currentTab = 0;
    addTab("登录");
    addTab("用户登录");

    this.usernameField = new FormField("用户名：", "", 0);
    this.usernameField.x = 10;
    // Leaves a 10-pixel margin on each side plus 8 more; on a 240-pixel canvas the field is 240 -
    // 20 - 8 = 212 wide.
    this.usernameField.setWidth(BaseScreen.getCanvasWidth() - this.usernameField.x * 2 - 8);

    addItem(this.usernameField);

    // The PASSWORD constraint makes the input field mask what is typed.
    this.passwordField = new FormField("密码：", "", TextField.PASSWORD);
    this.passwordField.x = 10;
    this.passwordField.setWidth(BaseScreen.getCanvasWidth() - this.passwordField.x * 2 - 8);

    addItem(this.passwordField);

    // The command id "return" is the login action here; showMessage treats it as "log in", not as
    // going back.
    this.menu.addItem("return", "登录");
    this.menu.addItem("register", "免费注册");
    this.menu.addItem("quick-register", "快速注册");

    this.menu.addItem("password", "忘记密码");

    this.menu.addItem("home", "返回");

    // The leading space and newline put a blank line between the fields and the hint text.
    TextLabel hintLabel = new TextLabel(" \n提示：请输入用户名和密码登陆。如果您还未注册，请打开“选项”，免费注册一个账号。");
    hintLabel.x = 10;
    hintLabel.setMaxWidth(BaseScreen.getCanvasWidth() - hintLabel.x * 2 - 8);

    hintLabel.setWrap(true);
    addItem(hintLabel);
  }

  public final void clearPassword() {
    // Only the password is cleared, so a retry keeps the username.
    this.passwordField.value = "";
  }

  public final void run() {
  }

  public final void showMessage(String command) {
    if (command.equals("return")) {
      // Empty checks only; a value of spaces passes and is sent as is.
      if ((this.usernameField.value.equals("")) || 
        (this.passwordField.value.equals("")))
      {
        new ConfirmScreen(this).showNotice("请输入用户名或密码");

        return;
      }
      this.parent.showMessage("login-do");
    }
    else if (command.equals("options")) {
      this.menu.show();
    } else if (command.equals("register"))
      this.parent.showMessage("register");
    else if (command.equals("quick-register"))
      this.parent.showMessage("quick-register");
    else if (command.equals("password"))
      this.parent.showMessage("password");
    else if (command.equals("home"))
      MIDletAouu.setScreen(this.parent);
  }

  public final void onLoginResult(ConfirmScreen confirmScreen, ProgressScreen progressScreen)
  {
    try {
      // If the progress screen was already stopped, nothing is saved or sent.
      if (!progressScreen.running) return;
      // Credentials are stored before the login call, so they are kept whatever the result is.
      UserSession.saveCredentials(this.usernameField.value, this.passwordField.value);

      int resultCode;
      if ((resultCode = UserSession.login(this.usernameField.value, this.passwordField.value)) == 1) {
        // a login cancelled while running is undone
        if (!progressScreen.running) {
          UserSession.logout();
          return;
        }
        // Once login succeeds the progress screen is stopped; a bound account needs no further
        // message from here.
        progressScreen.stop();
        if (!UserSession.isBound()) {
          if (progressScreen.running) {
            progressScreen.stop();
          }
          this.parent.showMessage("binding");
        }
      } else {
        if (progressScreen.running) progressScreen.stop();
        // Any result other than 1 is turned into readable text by ServerApi.describeCode and shown
        // with the "login" command.
        confirmScreen.showConfirm(ServerApi.describeCode(resultCode), "login", false);
      }
    } catch (Throwable t) {
      // Any failure, including a runtime exception from the calls above, is reported through
      // ErrorHandler instead of ending the thread.
      ErrorHandler.show(t);
    }
  }
}
