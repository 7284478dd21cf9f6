/*
 * Builds a tabbed product detail screen from the context's info tree, with one row for each
 * profile attribute, an optional centred image and a menu whose entries depend on the downloadable
 * and free flags. Menu commands arrive in showMessage. Some switch screens at once. Others store
 * the command in the title field, set nextTab and call waitScreen.startTask, which runs run() on a
 * new thread. run() then dispatches on that stored string. The code moves to the next screen only
 * while waitScreen.running is still true, so a result that arrives after the user has cancelled is
 * dropped.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

public final class ProductPage extends ListPage implements Runnable {
	private ResourceMenu menuBar = new ResourceMenu(this);
	public ProductInfo context = null;

	public ProductPage(ProductInfo context) {
		super("dl1", context.info.getAttribute("title"));
		// Tab 0 is the intro tab, which the next statement adds first.
		this.currentTab = 0;
		this.context = context;
		this.addTab("简介");
		// With the download tab the order is intro, download, comment. Without it the order is
		// intro, comment, so index 1 means a different tab in each case.
		if (this.context.downloadable)
			this.addTab("下载");
		this.addTab("评论");
		TreeNode profileNode = this.context.info.findChild("profile");
		// The same sprite object is passed to every row. addInfoItem places it again each time.
		ImageSprite listImage = new ImageSprite(AppUtils.loadImage("dllist"));
		// Without a profile node the constructor returns before addCommands, so the menu gets no
		// entries.
		if (profileNode == null) {
			this.addInfoItem("没有内容", listImage);
			return;
		}
		this.addInfoItem(profileNode.getAttribute("name"), listImage);
		this.addInfoItem(profileNode.getAttribute("id"), listImage);
		this.addInfoItem(profileNode.getAttribute("type"), listImage);
		this.addPriceItem(profileNode.getAttribute("amount"), listImage);
		this.addInfoItem(profileNode.getAttribute("view_count"), listImage);
		this.addInfoItem(profileNode.getAttribute("producer_name"), listImage);
		this.addInfoItem(profileNode.getAttribute("note"), listImage);
		String imageUrl = profileNode.getAttribute("img");
		// The image is added only for a non-empty URL. It is centred across the canvas: a
		// 100-pixel image on a 240-pixel canvas gets x = 70.
		if (imageUrl != null && imageUrl.length() > 0) {
			AsyncImageView imageView = new AsyncImageView(imageUrl, this);
			imageView.x = (BaseScreen.getCanvasWidth() - imageView.getWidth()) / 2;
			this.addItem(imageView);
		}

		this.addCommands();
	}

	private void addCommands() {
		// A downloadable product gets "download". A product that is neither downloadable nor free
		// gets "buy", with the longer label when productType is 0. A free product that is not
		// downloadable gets neither.
		if (!this.context.downloadable) {
			if (!this.context.free) {
				this.menuBar.addItem("buy", (this.context.productType == 0 ? "购买正式版"
				    : "购买"));
			}
		} else {
			this.menuBar.addItem("download", "进入下载页");
		}
		this.menuBar.addItem("commend", "推荐给朋友");
		this.menuBar.addItem("comment", "查看并发表评论");
		this.menuBar.addItem("search", "搜索");
		this.menuBar.addItem("return", "返回");
	}

	private void addPriceItem(String text, ImageSprite icon) {
		// Only the exact text "价格: 0元" is rewritten. A null value is passed on, and addInfoItem
		// then drops it.
		if (text != null && text.equals("价格: 0元")) {
			text = "价格: 免费";
		}
		this.addInfoItem(text, icon);
	}

	private void addInfoItem(String text, ImageSprite icon) {
		// A missing attribute produces no row, so rows are never blank.
		if (text == null) {
			return;
		}
		GroupWidget row = new GroupWidget();
		icon.x = 5;
		icon.groupY = 3;
		row.addChild(icon);

		TextLabel label = new TextLabel(text);
		label.x = icon.getRight() + 2;
		// The label fills the width left after the icon and margins. With a 240-pixel canvas and a
		// 16-pixel icon at x 5, the width is 240 - 10 - 16 - 10 = 204.
		label.setMaxWidth(BaseScreen.getCanvasWidth() - icon.x * 2
		    - icon.getWidth() - 10);
		label.setWrap(true);

		row.addChild(label);
		// The row takes the height of the wrapped label, so long notes push later rows down.
		row.contentHeight = label.getContentHeight();
		this.addItem(row);
	}

	public final void run() {
		try {
			if (this.title.equals("tab-click")) {
				// nextTab 1 opens the download screen when downloadable and the comment page otherwise,
				// matching the tab layout built in the constructor.
				if (this.nextTab == 1) {
					if (this.context.downloadable) {
						DownloadScreen downloader = this.context.getDownloadScreen();
						// The download screen takes this page's parent, so leaving it goes past
						// this page.
						downloader.parent = this.parent;
						// If the wait screen was cancelled, the screen built here is never shown.
						if (waitScreen.running) {
							waitScreen.stop();
							MIDletAouu.setScreen(downloader);
						}
					} else {
						CommentPage commentPage = this.context.getCommentPage();
						if (waitScreen.running) {
							waitScreen.stop();
							MIDletAouu.setScreen(commentPage);
						}
					}
				} else if (this.nextTab == 0) {
				} else if (this.nextTab == 2) {
					CommentPage commentPage = this.context.getCommentPage();
					commentPage.parent = this.parent;
					if (waitScreen.running) {
						waitScreen.stop();
						MIDletAouu.setScreen(commentPage);
					}
				}
			} else {
				if (this.title.equals("buy-go")) {
					this.startPurchase(false);
				} else if (this.title.equals("buy-go-4f")) {
					this.startPurchase(true);
				} else if (this.title.equals("dl2friend")) {
					String message = this.buildShareText();
					String number = this.findDeliveryTarget(true);
					System.out.println(new StringBuffer(String.valueOf(message))
					    .append(" ").append(number).toString());
					// A cancelled wait screen ends the task before any SMS is sent.
					if (!waitScreen.running) {
						return;
					}

					if (number != null) {
						if (AppUtils.sendSms(message, number)) {
							waitScreen.stop();
							popup.showNotice(new StringBuffer(
							    "产品已成功发送给您的朋友(").append(number).append("），谢谢！").toString());
						} else {
							waitScreen.stop();
							popup.showNotice("产品已发送失败！");
						}
					} else {
						// With no friend number, the wait screen closes and no notice appears.
						waitScreen.stop();
					}
				}
			}
		} catch (Throwable e) {
			// Any failure, including missing profile or provision nodes, is reported through
			// ErrorHandler instead of ending the thread.
			ErrorHandler.show(e);
		}
	}

	public final void showMessage(String cmd) {
		if (cmd.equals("return")) {
			MIDletAouu.setScreen(this.parent);
		} else if (cmd.equals("options")) {
			this.menuBar.show();
		} else if (cmd.equals("search")) {
			if (this.context.searchPage == null) {
				DownloadSearchPage searchPage = new DownloadSearchPage(this.context.productId);
				searchPage.parent = this;
				MIDletAouu.setScreen(searchPage);
			} else {
				MIDletAouu.setScreen(this.context.searchPage);
			}
		} else if (cmd.equals("download")) {
			// "download" and "comment" are routed through the tab-click branch of run() with the
			// matching nextTab.
			this.title = "tab-click";
			this.nextTab = 1;
			this.waitScreen.startTask(null, new Thread(this));
		} else if (cmd.equals("commend")) {
			RecommendAppForm recommendForm = new RecommendAppForm(this.context.extraInfo);
			recommendForm.parent = this;
			MIDletAouu.setScreen(recommendForm);
		} else if (cmd.equals("comment")) {
			this.title = "tab-click";
			this.nextTab = 2;
			this.waitScreen.startTask(null, new Thread(this));
		} else if (cmd.equals("buy")) {
			DownloadChoiceScreen choiceScreen = new DownloadChoiceScreen(this,
			    this.context, true);
			choiceScreen.show("buy-go");
		} else {
			// Other commands, such as the "buy-go" passed to the choice screen, are stored in
			// title and handled in run() on the worker thread.
			this.title = cmd;
			this.waitScreen.startTask(null, new Thread(this));
		}

	}

	private void startPurchase(boolean toFriend) {
		TreeNode profile = this.context.info.findChild("profile");
		TreeNode provisionNode = this.context.info.findChild("provision");
		// Example: "价格:5元" becomes 5.0, and StringBuffer.append turns it into "5.0" for both price
		// strings.
		double price = parsePrice(profile.getAttribute("amount"));
		String id = stripIdPrefix(profile.getAttribute("id"));
		String productType = stripTypePrefix(profile.getAttribute("type"));
		int quantity = 1;
		String paidPrice = new StringBuffer().append(price).toString();
		String xml = XmlRequestBuilder.buildPurchaseXml(
				provisionNode.getAttribute("pwd"), id, productType, quantity,
		    paidPrice, 1.0 * price, provisionNode);
		PaymentConfirmScreen confirmScreen = new PaymentConfirmScreen(
		    stripNamePrefix(profile.getAttribute("name")),
		    stripTypePrefix(profile.getAttribute("type")), quantity, new StringBuffer().append(price).toString(), new StringBuffer().append(price).toString(), null, xml);
		confirmScreen.parent = this;
		// In friend mode the confirm screen carries "dl2friend", the command name that run()
		// handles.
		confirmScreen.pendingMessage = toFriend ? "dl2friend" : null;
		if (waitScreen.running) {
			waitScreen.stop();
			MIDletAouu.setScreen(confirmScreen);
		}

	}

	/**
	 * Without toFriend, this returns the provision's phone attribute. With toFriend, it scans the
	 * first count children and returns the value of the first one whose trimmed provision_type is
	 * "0". It returns null if no child matches.
	 */
	private String findDeliveryTarget(boolean toFriend) {
		TreeNode provisionNode = this.context.info.findChild("provision");
		String phone = null;
		int count = TextUtil.parseIntSafe(provisionNode.getAttribute("count"));
		if (!toFriend) {
			return provisionNode.getAttribute("phone");
		}
		for (int i = 0; i < count; ++i) {
			TreeNode itemNode = provisionNode.getChild(i);
			if (itemNode.getAttribute("provision_type").trim().equals("0")) {
				phone = itemNode.getAttribute("value");
				break;
			}
		}

		return phone;
	}

	private String buildShareText() {
		TreeNode profile = this.context.info.findChild("profile");
		String name = new StringBuffer("《").append(
		    ProductPage.stripNamePrefix(profile.getAttribute("name"))).append("》")
		    .toString();
		// Example: the name "名称:Foo" gives "感谢购买《Foo》。".
		return new StringBuffer("感谢购买").append(name).append("。").toString();
	}

	private static String stripNamePrefix(String oriName) {
		// Only a leading prefix is removed, and a null argument throws NullPointerException. The
		// two helpers below work the same way.
		return oriName.startsWith("名称:") ? oriName.substring("名称:".length())
		    : oriName;
	}

	private static String stripIdPrefix(String ori) {
		return ori.startsWith("编号:") ? ori.substring("编号:".length()) : ori;
	}

	private static String stripTypePrefix(String ori) {
		return ori.startsWith("类型:") ? ori.substring("类型:".length()) : ori;
	}

	private static double parsePrice(String price) {
		if (price.startsWith("价格:"))
			price = price.substring("价格:".length());
		if (price.endsWith("元"))
			price = price.substring(0, price.length() - "元".length());
		return TextUtil.parseDoubleSafe(price);
	}

	public final void reset() {
		this.menuBar.reset();
		// The page cannot be reused after reset, since menuBar and context are now null.
		this.menuBar = null;
		this.context = null;
		super.reset();
	}
}
