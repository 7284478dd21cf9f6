/*
 * Paged list of online games fetched from the server, ten per page. The constructor fetches page 1
 * on the calling thread. After that, showMessage handles open, return, options and goto directly,
 * and stores any other command in title for run, which calls navigate on a background thread.
 * navigate fetches the target page, and only if it arrives does loadPage rebuild the items, the
 * page counter and the command menu.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class OnlineListForm extends ItemListView implements Runnable {
	private ResourceMenu commands = new ResourceMenu(this);
	private TreeNode pageData = null;
	private Image icon = AppUtils.loadImage("ollist");
	public int pageCount = 1;
	public int currentPage = 1;
	public InputBox gotoField = new InputBox("goto-do", "转到*页：", "", 2);

	public OnlineListForm() {
		super("ol1", "欢乐在线");
		this.currentTab = 0;
		addTab("在线网游");
		this.pageData = fetchPage(1);
		loadPage();
	}

	private void buildCommands() {
		this.commands.clearItems();
		this.commands.addItem("open", "打开");
		// Paging entries appear only when there is more than one page, and each is offered only
		// where it can move. For example, page 1 of 3 offers only next and goto.
		if (this.pageCount > 1) {
			if (this.currentPage > 1) {
				this.commands.addItem("home", "首页");
			}
			if (this.currentPage < this.pageCount) {
				this.commands.addItem("next", "下一页");
			}
			if (this.currentPage > 1) {
				this.commands.addItem("prev", "上一页");
			}
			this.commands.addItem("goto", "转到*页");
		}
		this.commands.addItem("return", "返回");
	}

	private void loadPageCount() {
		this.pageCount = ServerApi.getIntField(this.pageData, "p_c");
		// A page count of zero is treated as one page, so the "1/1" counter and the clamping in
		// navigate stay in range.
		if (this.pageCount == 0) {
			this.currentPage = this.pageCount = 1;
		} else if (this.currentPage == 0) {
			this.currentPage = 1;
		}
		buildCommands();
	}

	private static TreeNode fetchPage(int pageNo) {
		String requestXml = XmlRequestBuilder.buildOnlineListXml(pageNo, 10);
		TreeNode response = ServerApi.requestApp(requestXml);
		// A failed response becomes null. loadPage then shows an empty list, and navigate treats
		// it as no change.
		if (ServerApi.isSuccess(response)) {
			return response;
		}
		return null;
	}

	private void loadPage() {
		clearItems();
		loadPageCount();
		TreeNode listNode = this.pageData != null ? this.pageData.findChild("list") : null;
		if (listNode != null) {
			Vector childList = listNode.children;
			if (childList != null) {
				for (int i = 0; i < childList.size(); i++) {
					TreeNode item = (TreeNode) childList.elementAt(i);
					LabeledItem listItem = new LabeledItem(this.icon, item.getAttribute("c_n"), truncate(item.getAttribute("c_c")));
					addItem(listItem);
				}
			}
		}
		setNotice(new StringBuffer().append(this.currentPage).append("/").append(this.pageCount).toString());
	}

	private static String truncate(String content) {
		if (content == null) {
			return "";
		}
		// Long texts keep 50 characters plus "...", so a 60-character text becomes 53 characters.
		// Text of up to 53 characters stays whole.
		if (content.length() > 53) {
			content = new StringBuffer(String.valueOf(content.substring(0, 50))).append("...").toString();
		}
		return content;
	}

	// 1 first page, 2 next, 3 previous, 4 page typed into the goto field
	private void navigate(byte action) {
		int page = 1;
		switch (action) {
			case 1 :
				page = 1;
				break;
			case 2 :
				page = this.currentPage + 1;
				break;
			case 3 :
				page = this.currentPage - 1;
				break;
			case 4 :
				page = TextUtil.parseIntSafe(this.gotoField.getText());
		}

		// Clamps the page to 1..pageCount. For example, "next" on the last of 5 pages gives 6,
		// which is clamped to 5; that equals currentPage, so nothing is fetched.
		if (page > this.pageCount) {
			page = this.pageCount;
		} else if (page <= 0) {
			page = 1;
		}

		if (page != this.currentPage) {
			TreeNode newData = fetchPage(page);
			// The new page is applied only if the wait screen is still running and the fetch
			// succeeded. Otherwise currentPage and the list stay as they were.
			if (this.waitScreen.running && newData != null) {
				this.currentPage = page;
				this.pageData = newData;
				this.waitScreen.stop();
				loadPage();
				return;
			}
		}
		this.waitScreen.stop();
	}

	public final void run() {
		try {
			if (this.title.equals("goto-do")) {
				navigate((byte) 4);
			} else if (this.title.equals("next")) {
				navigate((byte) 2);
			} else if (this.title.equals("prev")) {
				navigate((byte) 3);
			} else if (this.title.equals("home")) {
				navigate((byte) 1);
			}
		} catch (Throwable e) {
			ErrorHandler.show(e);
		}
	}

	public final void showMessage(String command) {
		if (command.equals("open")) {
			// selectedIndex picks the matching child of the current page's list node, which works
			// because loadPage adds the items in list order.
			TreeNode entry = this.pageData.getChildAt("list", selectedIndex);
			OnlineEntryScreen entryScreen = new OnlineEntryScreen(entry);
			entryScreen.parent = this;
			MIDletAouu.setScreen(entryScreen);
		} else if (command.equals("return")) {
			MIDletAouu.setScreen(this.parent);
			reset();
		} else if (command.equals("options")) {
			this.commands.show();
		} else if (command.equals("goto")) {
			MIDletAouu.showDisplayable(this.gotoField);
		} else {
			this.title = command;
			this.waitScreen.startTask(null, new Thread(this));
		}
	}

	public final void reset() {
		this.commands.reset();
		this.commands = null;
		if (this.pageData != null) {
			this.pageData.clear();
		}
		this.pageData = null;
		this.icon = null;
		super.reset();
	}
}
