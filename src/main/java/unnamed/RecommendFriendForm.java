package unnamed;

import dadi.aouu.MIDletAouu;

public final class RecommendFriendForm extends ListPage implements Runnable {
	private TreeNode owner;
	public ResourceMenu commands = new ResourceMenu(this);
	public FormField phoneField;
	public boolean sent = false;
	private String sentPhone = null;

	public RecommendFriendForm(TreeNode product) {
		super("commend", "推荐好友");
		this.currentTab = 0;
		this.owner = product;
		addTab("推荐好友");
		setOptionsText("确定");
		TextLabel dt1 = new TextLabel(new StringBuffer(String.valueOf(product.getChildValue("recommendtext"))).append("\n \n").toString());
		dt1.x = 10;
		dt1.setMaxWidth(BaseScreen.getCanvasWidth() - 18);
		dt1.setWrap(true);
		addItem(dt1);
		this.phoneField = new FormField("好友手机号码：", "", 3);
		this.phoneField.setHeight(BaseScreen.getCanvasWidth() - 30);
		this.phoneField.x = 10;
		addItem(this.phoneField);
	}

	public final void run() {
		if (this.sent) {
			// after a successful SMS, report the recommendation to the server
			this.sent = false;
			String result = XmlRequestBuilder.buildProductCommendXml("", "", this.sentPhone);
			ServerApi.requestClient(result);
			return;
		}
		if (this.commandHandler.running) {
			sendInvite();
		}
		if (this.commandHandler.running) {
			this.commandHandler.stop();
		}
	}

	public final void showMessage(String command) {
		if (command.equals("return")) {
			MIDletAouu.setScreen(this.parent);
			reset();
		} else if (command.equals("options")) {
			if (this.phoneField.value.equals("")) {
				this.popup.showMessage3("请输入手机号码");
			} else {
				this.commandHandler.startTask(null, new Thread(this));
			}
		}
	}

	private void sendInvite() {
		boolean sendStatus;
		try {
			String messageBody = this.owner.getChildValue("recommendsmstext");
			sendStatus = AppUtils.sendSms(messageBody, this.phoneField.value);
			if (sendStatus) {
				this.sentPhone = this.phoneField.value;
				this.commandHandler.stop();
				this.popup.showMessageWithValue("推荐成功！", "return");
				this.sent = true;
				new Thread(this).start();
			} else {
				this.commandHandler.stop();
				this.popup.showMessage3("推荐失败！");
			}
		} catch (Throwable e) {
			ErrorHandler.show(e);
		}
	}

	public final void reset() {
		if (this.phoneField != null) {
			this.phoneField.clearHint();
		}
		this.phoneField = null;
		this.commands.reset();
		this.commands = null;
		this.owner = null;
		super.reset();
	}
}
