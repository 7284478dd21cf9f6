/*
 * Lists the cached notices from ReadCache.getCached, one LabeledItem per child of the "list" node,
 * in order. Unread notices appear in bold. Opening a notice shows a NoticeDetailPage for the
 * selected child, restores the normal font on that item and marks the notice read through
 * ReadCache. "options" behaves like "open", and "next", sent back by a detail page, moves the
 * selection forward before reopening.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NoticeListPage extends ItemListView {
	private Font unreadFont;
	private TreeNode data;

	public NoticeListPage() {
		super("notice", "公告");
		this.unreadFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.data = null;
		this.currentTab = 0;
		setOptionsText("打开");
		addTab("系统公告");
		this.data = ReadCache.getCached();
		loadNotices();
	}

	public final void showMessage(String cmd) {
		int mode = 1;
		int total = 0;
		TreeNode list;
		TreeNode notice;
		NoticeDetailPage detailPage;
		Vector items;
		LabeledItem item;

		if (cmd.equals("return")) {
			MIDletAouu.setScreen(this.parent);
			reset();
			return;
		}
		if (cmd.equals("open")) {
			if (this.data == null) {
				return;
			}
			try {
				list = this.data.findChild("list");
				items = list.children;
				// The selected index matches the child index because loadNotices adds exactly one
				// item per child, in the same order.
				notice = this.data.getChildAt("list", this.selectedIndex);
				// 如果不是最后一条公告，显示"下一条"按钮
				total = items.size();
				// With 5 notices, index 3 passes 3 < 4 and gets mode 1. Index 4, the last notice,
				// gets mode 0 and so offers no next option.
				if (this.selectedIndex < total - 1) {
					mode = 1;
				} else {
					mode = 0;
				}
				detailPage = new NoticeDetailPage(notice, mode);
				detailPage.parent = this;
				MIDletAouu.setScreen(detailPage);
				item = super.getSelectedItem();
				item.restoreFont();
				ReadCache.markAsRead(notice);
			} catch (Throwable t) {
				ErrorHandler.show(t);
			}
			return;
		}
		if (cmd.equals("options")) {
			showMessage("open");
			return;
		}
		if (cmd.equals("next")) {
			// There is no bound check here, because a detail page only sends "next" in mode 1,
			// which is given only to a notice that is not the last.
			this.selectedIndex++;
			showMessage("open");
		}
	}

	public final void paint(Graphics g) {
		if (getItemCount() > 0) {
			// The footer shows a one-based position, for example "1/7" when the first of seven
			// items is selected.
			setNotice(new StringBuffer(String.valueOf(this.selectedIndex + 1)).append("/").append(getItemCount()).toString());
		}
		super.paint(g);
	}

	private void loadNotices() {
		TreeNode list;
		Vector items;
		int i;
		TreeNode notice;
		String title;
		String time;
		Image icon;
		LabeledItem item;

		// A missing data tree, list node or child vector returns early and leaves the list empty.
		if (this.data == null) {
			return;
		}
		list = this.data.findChild("list");
		if (list == null) {
			return;
		}
		items = list.children;
		if (items == null) {
			return;
		}
		icon = AppUtils.loadImage("noticelist");
		for (i = 0; i < items.size(); i++) {
			notice = (TreeNode) items.elementAt(i);
			// 公告项格式: <s_t标题> <s_c内容> <s_d日期>
			title = notice.getAttribute("s_t");
			time = notice.getAttribute("s_d");
			item = new LabeledItem(icon, title, time);
			if (notice.getAttribute("read") == null) {
				item.setFont(this.unreadFont);
			} else {
				item.restoreFont();
			}
			item.displayMode = 2;
			addItem(item);
		}
	}

	public final void reset() {
		this.data = null;
		super.reset();
	}
}
