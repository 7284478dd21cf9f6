/*
 * Form that texts a friend an invitation supplied by the server and then reports it. The same
 * Runnable serves two jobs, chosen by sent. The first thread, started from options behind the wait
 * screen, sends the SMS. On success, sendInvite sets sent and starts a second thread, whose run
 * takes the report branch.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

public final class RecommendFriendForm extends ListPage implements Runnable {
	private TreeNode recommendInfo;
	public ResourceMenu commands = new ResourceMenu(this);
	public FormField phoneField;
	public boolean sent = false;
	private String sentPhone = null;

	public RecommendFriendForm(TreeNode recommendInfo) {
		super("commend", "推荐好友");
		this.currentTab = 0;
		this.recommendInfo = recommendInfo;
		addTab("推荐好友");
		setOptionsText("确定");
		TextLabel intro = new TextLabel(new StringBuffer(String.valueOf(recommendInfo.getChildValue("recommendtext"))).append("\n \n").toString());
		intro.x = 10;
		intro.setMaxWidth(BaseScreen.getCanvasWidth() - 18);
		intro.setWrap(true);
		addItem(intro);
		this.phoneField = new FormField("好友手机号码：", "", 3);
		this.phoneField.setWidth(BaseScreen.getCanvasWidth() - 30);
		this.phoneField.x = 10;
		addItem(this.phoneField);
	}

	public final void run() {
		if (this.sent) {
			// after a successful SMS, report the recommendation to the server
			this.sent = false;
			// Product id and type are sent empty. The number comes from sentPhone because
			// phoneField may already be null after "return" has triggered reset.
			String requestXml = XmlRequestBuilder.buildProductCommendXml("", "", this.sentPhone);
			ServerApi.requestClient(requestXml);
			return;
		}
		if (this.waitScreen.running) {
			sendInvite();
		}
		if (this.waitScreen.running) {
			this.waitScreen.stop();
		}
	}

	public final void showMessage(String command) {
		if (command.equals("return")) {
			MIDletAouu.setScreen(this.parent);
			reset();
		} else if (command.equals("options")) {
			if (this.phoneField.value.equals("")) {
				this.popup.showNotice("请输入手机号码");
			} else {
				this.waitScreen.startTask(null, new Thread(this));
			}
		}
	}

	private void sendInvite() {
		boolean sendStatus;
		try {
			String messageBody = this.recommendInfo.getChildValue("recommendsmstext");
			sendStatus = AppUtils.sendSms(messageBody, this.phoneField.value);
			if (sendStatus) {
				// The number is copied before the popup appears, since the popup lets the user
				// return and reset the form while the report is still pending.
				this.sentPhone = this.phoneField.value;
				this.waitScreen.stop();
				this.popup.showMessageWithValue("推荐成功！", "return");
				// sent must be set before the thread starts. Otherwise the new thread would find
				// the wait screen stopped and do nothing.
				this.sent = true;
				new Thread(this).start();
			} else {
				this.waitScreen.stop();
				this.popup.showNotice("推荐失败！");
			}
		} catch (Throwable e) {
			ErrorHandler.show(e);
		}
	}

	public final void reset() {
		if (this.phoneField != null) {
			this.phoneField.discard();
		}
		this.phoneField = null;
		this.commands.reset();
		this.commands = null;
		this.recommendInfo = null;
		super.reset();
	}
}
