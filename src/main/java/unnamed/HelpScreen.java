package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

public final class HelpScreen extends ItemListView {
	private Vector helpItems = null;

	/**
	 * The constructor loads the help list from the server synchronously. On any failure the list
	 * stays empty and helpItems stays null.
	 */
	public HelpScreen() {
		super("help","使用帮助");
		currentTab=0;
		setOptionsText("打开");
		addTab("使用帮助");
		loadItems();
	}

	public final void showMessage(String command) {
		if(command.equals("return")) {
			MIDletAouu.setScreen(parent);
			reset();
			return;
		}
		if(command.equals("open")) {
			try {
				if(helpItems == null) return;
				// The index matches a row because loadItems adds exactly one row per child, in
				// order.
				TreeNode helpItem=(TreeNode)helpItems.elementAt(selectedIndex);
				if(helpItem == null) return;
				HelpPage helpPage=new HelpPage(helpItem);
				helpPage.parent=this;
				MIDletAouu.setScreen(helpPage);
			} catch(Throwable t) {
				ErrorHandler.show(t);
			}
		} else if(command.equals("options")) {
			// The options command behaves exactly like open.
			showMessage("open");
		}
	}

	private void loadItems() {
		TreeNode response=ServerApi.requestApp(XmlRequestBuilder.buildSysHelpXml(-1,""));
		if (response == null || !ServerApi.isSuccess(response)) {
			return;
		}
		String countStr = response.getAttribute("num");
		int count=TextUtil.parseIntSafe(countStr);
		if (count==0) {
			return;
		}
		TreeNode list = response.findChild("list");
		if (list == null) {
			return;
		}
		helpItems = list.children;
		LabeledItem item = null;
		String text = null;
		for (int i = 0; i < helpItems.size(); i++) {
			TreeNode node = (TreeNode) helpItems.elementAt(i);
			text = new StringBuffer(String.valueOf(i + 1)).append(". ").append(node.getAttribute("s_t")).toString();
			item = new LabeledItem(text);
			addItem(item);
		}
	}

	/**
	 * helpItems is the response node's own child vector, so that vector is emptied in place.
	 */
	public final void reset() {
		if(helpItems != null) {
			helpItems.removeAllElements();
		}
		helpItems=null;
		super.reset();
	}
}
