/*
 * Form for recommending one product to a friend by phone number. The options command checks that
 * the number is not empty and starts run on a background thread behind the wait screen. run sends
 * only while that screen is still running. sendRecommend first reports the recommendation to the
 * server, then texts the friend the product name and URL.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

public final class RecommendAppForm extends ListPage implements Runnable {
	private TreeNode product;
	public ResourceMenu commands = new ResourceMenu(this);
	public FormField phoneField;

	public RecommendAppForm(TreeNode product) {
		super("commend", "精品下载");
		this.currentTab = 0;
		this.product = product;
		addTab("推荐软件");
		setOptionsText("确定");
		TextLabel intro = new TextLabel(new StringBuffer("您将推荐《").append(product.getAttribute("resgenus_name")).append("》给您的朋友下载。\n \n").toString());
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
		if (this.waitScreen.running) {
			sendRecommend();
		}
		// Stops the wait screen if sendRecommend did not, for example when it threw.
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

	private void sendRecommend() {
		boolean sendStatus;
		try {
			String requestXml = XmlRequestBuilder.buildProductCommendXml(this.product.getAttribute("resgenus_id"), this.product.getAttribute("product_type"), this.phoneField.value);
			// The server response is not checked; the SMS is sent regardless.
			ServerApi.requestClient(requestXml);
			String messageBody = new StringBuffer("《").append(this.product.getAttribute("resgenus_name")).append("》，请点击").append(this.product.getAttribute("url")).append(" 免费下载。").toString();
			sendStatus = AppUtils.sendSms(messageBody, this.phoneField.value);
			if (sendStatus) {
				this.waitScreen.stop();
				// On success the popup carries "return", which showMessage handles by going back
				// and releasing this form.
				this.popup.showMessageWithValue("推荐成功！", "return");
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
		// After reset, phoneField is null, so showMessage("options") must not reach this form
		// again.
		this.commands.reset();
		this.commands = null;
		this.product = null;
		super.reset();
	}
}
