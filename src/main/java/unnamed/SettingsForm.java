/*
 * Two-tab settings page. Its account tab shows the user's mobile, name, password and balance
 * read-only and lets only the nickname be edited. showMessage handles navigation, confirmations,
 * and the password and system-settings screens itself. The commands save, savetosystem, saveexit
 * and bindding-go fall through to title and run on a background thread behind the wait screen.
 * Leaving the tab or the form with an unsaved nickname first asks whether to save.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import javax.microedition.lcdui.TextField;

public final class SettingsForm extends ListPage implements Runnable {
	public FormField accountField;
	public FormField userField;
	public FormField passwordField;
	public FormField balanceField;
	public FormField nicknameField;
	public ResourceMenu commands = new ResourceMenu(this);
	private SettingsScreen systemSettings = null;

	public SettingsForm() {
		super("setting", "设置");
		this.currentTab = 0;
		addTab("账户设置");
		addTab("系统设置");
		this.commands.addItem("save", "保存");
		this.commands.addItem("bindding", "绑定手机");
		this.commands.addItem("password", "修改密码");
		this.commands.addItem("return", "返回");
		this.accountField = new FormField("手机号码：", "", 0);
		this.accountField.setWidth(BaseScreen.getCanvasWidth() - 30);
		this.accountField.x = 10;
		this.accountField.enabled = false;
		addItem(this.accountField);
		this.userField = new FormField("用户名：", "", 0);
		// The other fields copy the account field's width and x; for example, a 240-pixel canvas
		// gives 240 - 30 = 210 pixels at x 10.
		this.userField.setWidth(this.accountField.getWidth());
		this.userField.x = this.accountField.x;
		this.userField.enabled = false;
		addItem(this.userField);
		this.passwordField = new FormField("密码：", "", TextField.PASSWORD);
		this.passwordField.setWidth(this.accountField.getWidth());
		this.passwordField.x = this.accountField.x;
		this.passwordField.enabled = false;
		addItem(this.passwordField);
		this.balanceField = new FormField("账户余额（元）：", "", 0);
		this.balanceField.setWidth(this.accountField.getWidth());
		this.balanceField.x = this.accountField.x;
		this.balanceField.enabled = false;
		addItem(this.balanceField);
		this.nicknameField = new FormField("昵称：", "", 0);
		this.nicknameField.setWidth(this.accountField.getWidth());
		this.nicknameField.x = this.accountField.x;
		addItem(this.nicknameField);
		try {
			// When logged out, every field stays empty. If reading the session throws, the fields
			// filled so far keep their values.
			if (!UserSession.isLoggedIn()) {
				return;
			}
			this.userField.value = UserSession.getAccount();
			this.passwordField.value = UserSession.getPassword();
			this.accountField.value = UserSession.getMobile();
			this.balanceField.value = UserSession.getBalance();
			this.nicknameField.value = UserSession.getAlias();
		} catch (Throwable e) {
		}
	}

	public final void run() {
		try {
			// Each branch checks the wait screen, so a task whose screen was already stopped does
			// nothing. save and saveexit both finish with "exit".
			if (this.title.equals("save")) {
				if (this.waitScreen.running) {
					saveSettings("exit");
				}
			} else if (this.title.equals("savetosystem")) {
				if (this.waitScreen.running) {
					saveSettings("tosystem");
				}
			} else if (this.title.equals("saveexit")) {
				if (this.waitScreen.running) {
					saveSettings("exit");
				}
			} else if (this.title.equals("bindding-go") && this.waitScreen.running) {
				bindDevice();
			}
		} catch (Throwable e) {
			ErrorHandler.show(e);
		}
	}

	public final void showMessage(String command) {
		try {
			if (command.equals("return")) {
				if (hasChanges()) {
					// pendingText holds "exit", the command this method treats as leaving without
					// saving, while the confirm carries "saveexit" for the save path.
					this.popup.pendingText = "exit";
					this.popup.showConfirm("保存修改?", "saveexit", true);
					return;
				}
				MIDletAouu.setScreen(this.parent);
				reset();
			} else if (command.equals("bindding")) {
				this.popup.showConfirm("绑定当前手机？", "bindding-go", true);
			} else if (command.equals("exit")) {
				MIDletAouu.setScreen(this.parent);
				reset();
			} else if (command.equals("options")) {
				this.commands.show();
			} else if (command.equals("password")) {
				ChangePasswordForm passwordForm = new ChangePasswordForm(this.passwordField);
				passwordForm.parent = this;
				MIDletAouu.setScreen(passwordForm);
			} else if (command.equals("tab-click")) {
				// Switching tabs with an unsaved nickname goes through the same confirm, with
				// "tosystem" and "savetosystem" in place of the exit commands.
				if (hasChanges()) {
					this.popup.pendingText = "tosystem";
					this.popup.showConfirm("保存修改?", "savetosystem", true);
				} else {
					// The system settings screen is built once and reused. Its parent is this
					// form's parent, so going back from it skips this form.
					if (this.systemSettings == null) {
						this.systemSettings = new SettingsScreen(this);
					}
					this.systemSettings.parent = this.parent;
					MIDletAouu.setScreen(this.systemSettings);
				}
			} else if (command.equals("tosystem")) {
				if (this.systemSettings == null) {
					this.systemSettings = new SettingsScreen(this);
				}
				this.systemSettings.parent = this.parent;
				MIDletAouu.setScreen(this.systemSettings);
			} else {
				this.title = command;
				this.waitScreen.startTask(null, new Thread(this));
			}
		} catch (Throwable e) {
			ErrorHandler.show(e);
		}
	}

	private boolean hasChanges() {
		// Only the nickname is compared with the cached alias, because the other fields cannot be
		// edited here.
		if (!UserSession.getAlias().equals(this.nicknameField.value)) {
			return true;
		}
		return false;
	}

	private void saveSettings(String nextCommand) {
		String message;
		// Sends the stored password together with the new nickname.
		String requestXml = XmlRequestBuilder.buildUserSetXml(UserSession.getPassword(), this.nicknameField.value);
		TreeNode response = ServerApi.requestClient(requestXml);
		if (ServerApi.isSuccess(response)) {
			this.waitScreen.stop();
			// Updating the cached alias makes hasChanges false, so the next return or tab switch
			// no longer asks to save.
			UserSession.getInstance().userAlias = this.nicknameField.value;
			message = "成功保存!";
		} else {
			this.waitScreen.stop();
			message = new StringBuffer("保存失败: ").append(ServerApi.describeResult(response)).toString();
		}
		// nextCommand is passed along with the message. showMessage handles "exit" by leaving and
		// "tosystem" by opening system settings.
		this.popup.showMessageWithValue(message, nextCommand);
	}

	// binds the handset by sending the account credentials to the service number by SMS
	private void bindDevice() {
		String bindingCode;
		boolean sent;
		// The code is "CBD#" followed by the account and the password, separated by "#".
		bindingCode = new StringBuffer("CBD#").append(UserSession.getAccount()).append("#").append(UserSession.getPassword()).toString();
		sent = AppUtils.sendSms(bindingCode, "12300000000");
		if (sent) {
			this.waitScreen.stop();
			// Success is judged only by the SMS being sent; no server reply is checked.
			this.popup.showMessageWithValue(new StringBuffer("成功绑定手机号码:").append(this.accountField.value).toString(), "return");
		} else {
			this.waitScreen.stop();
			this.popup.showNotice("绑定失败(发送短信失败)");
		}
	}

	public final void reset() {
		if (this.accountField != null) {
			this.accountField.discard();
		}
		if (this.userField != null) {
			this.userField.discard();
		}
		if (this.passwordField != null) {
			this.passwordField.discard();
		}
		if (this.nicknameField != null) {
			this.nicknameField.discard();
		}
		this.accountField = null;
		this.userField = null;
		this.passwordField = null;
		this.nicknameField = null;
		this.title = null;
		super.reset();
		// The cached system settings screen is reset after this form's own state.
		if (this.systemSettings != null) {
			this.systemSettings.reset();
		}
		this.systemSettings = null;
	}
}
