/*
 * Shows one notice's content (attribute s_c) next to an icon, followed by its time (s_d). Creating
 * the page marks the notice as read on the shared node. Modes 1 and 2 offer a "下一条" option: mode 1
 * passes "next" to the parent, and mode 2 hands this page to ReadCache.openFirstUnread.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

public final class NoticeDetailPage extends ListPage {
	public int mode;

	public NoticeDetailPage(TreeNode notice, int mode) {
		super("notice", "公告");
		this.currentTab = 0;
		this.mode = mode;
		String optionsText = (mode == 1 || mode == 2) ? "下一条" : "";
		setOptionsText(optionsText);
		addTab("系统公告");
		ImageSprite iconItem = new ImageSprite(AppUtils.loadImage("noticelist"));
		iconItem.x = 2;
		iconItem.groupY = 3;
		TextLabel contentLabel = new TextLabel(notice.getAttribute("s_c"));
		contentLabel.x = iconItem.getRight() + 1;
		contentLabel.setMaxWidth(BaseScreen.getCanvasWidth() - 20);
		contentLabel.setWrap(true);
		GroupWidget group = new GroupWidget();
		// The height is read after wrapping is enabled, so it covers every wrapped line, plus 2
		// pixels.
		group.contentHeight = contentLabel.getContentHeight() + 2;
		addItem(group);
		group.addChild(iconItem);
		group.addChild(contentLabel);
		TextLabel timeLabel = new TextLabel(new StringBuffer("时间：").append(notice.getAttribute("s_d")).toString());
		timeLabel.x = iconItem.getRight();
		timeLabel.color = 10066329;
		addItem(timeLabel);
		// NoticeListPage checks this attribute while loading and uses the bold font only for
		// notices that lack it.
		notice.putAttribute("read", "1");
	}

	public final void showMessage(String command) {
		if (command.equals("return")) {
			// 跳过连续打开的公告详情页，返回到列表页
			BaseScreen target = this.parent;
			while (target instanceof NoticeDetailPage) {
				target = target.parent;
			}
			MIDletAouu.setScreen(target);
			reset();
		} else if (command.equals("options")) {
			if (this.mode == 1) {
				// When this page was opened from NoticeListPage, the parent handles "next" by
				// advancing its selection and opening the following notice. This page is then
				// reset.
				this.parent.showMessage("next");
				reset();
			} else if (this.mode == 2) {
				ReadCache.openFirstUnread(this);
			}
		}
	}

	public final void reset() {
		super.reset();
	}
}
