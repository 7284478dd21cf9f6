/*
 * The constructor blocks on a server request and throws if the reply is not a success. It then
 * builds its tabs and rows from the cached tablist. Tab switches rebuild the rows from that tree
 * without a new request. "open" runs run() on a worker thread under waitScreen; it fetches the
 * selected catalogue and hands it to a ResourceListForm. reset releases the menu, the icon and the
 * tree.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 精品下载首页。One resgenus1 reply, fetched on the constructing thread, gives the tabs
 * (tablist/tab @tab_name) and under each tab its catalogue rows (@resgenus_name @resgenus_id
 * @resgenus_type). Tab 0 holds all resources, tab 1 the resources matched to this phone; opening a
 * row shows the catalogue in ResourceListForm, filtered the same way.
 */
public final class DownloadListPage extends ItemListView implements Runnable {
	private ResourceMenu menu = new ResourceMenu(this);
	private Image listIcon = AppUtils.loadImage("dllist");
	private TreeNode tabList = null;
	private String platform = null;

	public DownloadListPage(String platform) {
		super("dl1", "精品下载");
		this.platform = platform;
		this.menu.addItem("open", "打开");
		this.menu.addItem("return", "返回");
		// The request is sent synchronously on the constructing thread, with the platform and the
		// arguments 1 and 10. A failed reply becomes a RuntimeException carrying the
		// describeResult text.
		TreeNode root = ServerApi.requestClient(XmlRequestBuilder.buildResourceHomeXml(platform, 1, 10));
		if (!ServerApi.isSuccess(root)) {
			throw new RuntimeException(ServerApi.describeResult(root));
		}
		this.tabList = root.findChild("tablist");
		// Expects the reply to have a tablist child; each of its children becomes one tab, in
		// order.
		Vector tabs = this.tabList.children;
		for (int i = 0; i < tabs.size(); i++) {
			addTab(((TreeNode) tabs.elementAt(i)).getAttribute("tab_name"));
		}
		this.currentTab = 0;
		loadRows();
	}

	private void loadRows() {
		clearItems();
		TreeNode tab = this.tabList.getChild(this.currentTab);
		// A missing tab, or a tab without children, leaves the list empty.
		if (tab == null || tab.children == null) {
			return;
		}
		for (int i = 0; i < tab.children.size(); i++) {
			addItem(new LabeledItem(this.listIcon, ((TreeNode) tab.children.elementAt(i)).getAttribute("resgenus_name")));
		}
	}

	/**
	 * Switches to the tab only when it has rows; ResourceListForm shows its own message on false.
	 */
	private boolean showTab(int index) {
		TreeNode tab = this.tabList.getChild(index);
		if (tab == null || tab.children == null || tab.children.size() == 0) {
			return false;
		}
		this.currentTab = index;
		loadRows();
		return true;
	}

	public final boolean showAllTab() {
		return showTab(0);
	}

	public final boolean showMineTab() {
		return showTab(1);
	}

	// 全部资源 "-1"，适配资源 "j2me_" + 机型, as ResourceListForm's show-all / show-matched
	private String series() {
		// The matched series uses DeviceInfo.getPlatform(), not the platform field: tab 1 with
		// platform X gives "j2me_X".
		return this.currentTab == 0 ? "-1" : new StringBuffer("j2me_").append(DeviceInfo.getPlatform()).toString();
	}

	public final void run() {
		try {
			// The title field holds the pending command, which showMessage sets before starting
			// the thread; only "open" is handled.
			if (this.title.equals("open")) {
				// Picks the row at selectedIndex within the current tab of the tree cached by the
				// constructor.
				TreeNode row = this.tabList.getChild(this.currentTab).getChild(this.selectedIndex);
				String series = series();
				TreeNode reply = ServerApi.requestClient(XmlRequestBuilder.buildResourceListXml(series, 1, 10,
				    row.getAttribute("resgenus_id"), row.getAttribute("resgenus_type")));
				if (!ServerApi.isSuccess(reply)) {
					this.waitScreen.stop();
					this.popup.showNotice(new StringBuffer("错误:").append(ServerApi.describeResult(reply)).toString());
					return;
				}
				reply.putAttribute("title", row.getAttribute("resgenus_name"));
				ResourceListForm form = new ResourceListForm(reply, series, this.platform);
				form.parent = this;
				// If waitScreen is no longer running, the form is built but not shown.
				if (this.waitScreen.running) {
					this.waitScreen.stop();
					MIDletAouu.setScreen(form);
				}
			}
		} catch (Throwable t) {
			ErrorHandler.show(t);
		}
	}

	public final void showMessage(String cmd) {
		if (cmd.equals("return")) {
			MIDletAouu.setScreen(this.parent);
			reset();
		} else if (cmd.equals("options")) {
			this.menu.show();
		} else if (cmd.equals("tab-click")) {
			// Takes nextTab directly, unlike showTab, which refuses a tab that has no rows.
			this.currentTab = this.nextTab;
			loadRows();
			BaseScreen.repaintCanvas();
		} else if (cmd.equals("open") && getItemCount() > 0) {
			this.title = cmd;
			this.waitScreen.startTask(null, new Thread(this));
		}
	}

	public final void reset() {
		this.menu.reset();
		// After reset the menu and the tree are null, so the page must not be shown again.
		this.menu = null;
		this.listIcon = null;
		if (this.tabList != null) {
			this.tabList.clear();
		}
		this.tabList = null;
		this.platform = null;
		super.reset();
	}
}
