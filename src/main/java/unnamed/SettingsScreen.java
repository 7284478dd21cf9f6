/*
 * Settings list with one yes/no auto-login field, driven by string commands that reach showMessage
 * from the popup and the tab bar. Leaving via "return" or switching via "tab-click" first asks
 * Settings.toggledFlag about the chosen value. If it returns true, a save confirmation is raised
 * whose command saves with Settings.setEnabled and then shows a success message carrying the
 * follow-on command, "exit" or "toaccount", which showMessage also handles. Otherwise it leaves or
 * switches at once.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

public final class SettingsScreen extends ListPage {
	public FormField autoLoginChoice;
	private SettingsForm accountPage = null;

	public SettingsScreen(SettingsForm accountPage) {
		super("setting", "\u8bbe\u7f6e");
		// The second tab is the current one; the first leads to accountPage.
		this.currentTab = 1;
		this.accountPage = accountPage;
		addTab("\u8d26\u6237\u8bbe\u7f6e");
		addTab("\u7cfb\u7edf\u8bbe\u7f6e");
		setOptionsText("\u4fdd\u5b58");
		autoLoginChoice = new FormField("\u81ea\u52a8\u767b\u5f55\uff1a", Settings.getYesNo(),
				0);
		autoLoginChoice.setWidth(BaseScreen.getCanvasWidth() - 30);
		autoLoginChoice.x = 10;
		autoLoginChoice.addOption("\u662f");
		autoLoginChoice.addOption("\u5426");
		addItem(autoLoginChoice);
	}

	public final void showMessage(String cmd) {
		if (cmd.equals("exit")) {
			goBack();
			return;
		}

		if (cmd.equals("return")) {
			if (Settings.toggledFlag(autoLoginChoice.value)) {
				popup.pendingText = "exit";
				popup.showConfirm("\u4fdd\u5b58\u4fee\u6539?", "options", true);
				return;
			}

			goBack();
			return;
		}

		if (cmd.equals("options")) {
			Settings.setEnabled(autoLoginChoice.value);
			popup.showMessageWithValue("\u4fdd\u5b58\u6210\u529f!", "exit");
			return;
		}

		if (cmd.equals("tab-click")) {
			if (Settings.toggledFlag(autoLoginChoice.value)) {
				popup.pendingText = "toaccount";
				popup.showConfirm("\u4fdd\u5b58\u4fee\u6539?", "savetoaccount", true);
				return;
			}

			// With no accountPage the tab click does nothing.
			if (this.accountPage == null)
				return;

			MIDletAouu.setScreen(this.accountPage);
			return;
		}

		if (cmd.equals("savetoaccount")) {
			Settings.setEnabled(autoLoginChoice.value);
			popup.showMessageWithValue("\u4fdd\u5b58\u6210\u529f!", "toaccount");
			return;
		}

		if (cmd.equals("toaccount")) {
			if (this.accountPage == null) {
				return;
			}

			MIDletAouu.setScreen(this.accountPage);
			return;
		}
	}

	/**
	 * Switches to the parent first, then resets accountPage if there is one, otherwise this
	 * screen.
	 */
	private void goBack() {
		MIDletAouu.setScreen(this.parent);
		if (this.accountPage == null) {
			reset();
			return;
		}

		this.accountPage.reset();
	}

	/**
	 * Discards the field and drops accountPage before ListPage's own reset.
	 */
	public final void reset() {
		if (this.autoLoginChoice != null)
			this.autoLoginChoice.discard();
		this.autoLoginChoice = null;
		this.accountPage = null;
		super.reset();
	}
}
