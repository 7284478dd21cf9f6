/*
 * Lists the account's payment records, one item per record with the pay icon and the record's
 * content text, and reloads them when the options command arrives. The first load runs in the
 * constructor. A refresh runs on a thread started through the wait screen, and run() stops the
 * wait screen when done.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Recharge Records - Shows the payment record list.
 */
public final class RechargeRecordScreen
 extends ItemListView
 implements Runnable {

	public Image payIcon;

	public RechargeRecordScreen() {
		super("pay1", "充值服务");
		payIcon = AppUtils.loadImage("payrecord");
		currentTab = 0;
		setOptionsText("刷新");
		addTab("支付记录");
		loadRecords();
	}

	public final void showMessage(String command) {
		if (command.equals("return")) {
			MIDletAouu.setScreen(parent);
			reset();
			return;
		}
		if (command.equals("open")) return;
		// Any other command is kept in title for run() to read; only "options" does anything
		// there.
		title = command;
		waitScreen.startTask(null, new Thread(this));
	}

	public final void run() {
		if (title.equals("options")) {
			super.clearItems();
			loadRecords();
			if (waitScreen.running) waitScreen.stop();
		}
	}

	public final void paint(Graphics g) {
		// The notice shows the 1-based position, e.g. "3/10" with the third of ten items selected.
		if (getItemCount() > 0) setNotice((new StringBuffer())
		 .append(selectedIndex + 1).append("/").append(getItemCount())
		 .toString());
		super.paint(g);
	}
	private void loadRecords() {
		TreeNode record;
		final TreeNode root;
		if (
		  ServerApi.isSuccess(
		   root = 
		    ServerApi.requestClient(
		     XmlRequestBuilder.buildPayHistoryXml(1, 100)))) {
			final int recordCount;
			// A zero count, like a failed request, leaves the list as it is; otherwise num
			// children of list are read.
			if ((recordCount = ServerApi.getIntField(root, "num")) == 0) return;
			final TreeNode list = root.findChild("list");
			LabeledItem newItem = null;
			for (int i = 0; i < recordCount; i++) {
				record = list.getChild(i);
				newItem = new LabeledItem(
				 payIcon,
						record.getAttribute("content"),
				 "");
				newItem.displayMode = 2;
				addItem(newItem);
			}
		}
	}
	public final void reset() {
		payIcon = null;
		super.reset();
	}
}
