/*
 * Shows a search form with keyword, type and format fields. The format choices are rebuilt from
 * the chosen type each time showMessage gets "changedtype", the edit command set on the type
 * field. The "options" command stores itself in title and starts a thread on this object. run then
 * calls startSearch, which sends the query, stops the wait screen and either shows a notice or
 * opens a SearchResultPage. reset discards the three fields and clears the stored source id.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

/**
 * The search form builds the request on a worker thread started through waitScreen.
 */
public final class DownloadSearchPage extends ListPage implements Runnable {
	public FormField keywordField;
	public FormField typeField;
	public FormField formatField;
	private String sourceId;
	private static String[] categoryNames = {"全部", "软件", "游戏", "主题", "图片", "铃声", "视频"};
	private static String[] softwareExtensions = {"sis","sisx","app","rsc","jar","bk1"};
	private static String[] themeExtensions = {"thm","sis","sisx","nth","utz"};
	private static String[] musicExtensions = {"mid","mp3","wma","mmf","amr"};
	private static String[] imageExtensions = {"jpg","gif","png","bmp"};
	private static String[] videoExtensions = {"3gp","mp4","avi","rm"};

	public DownloadSearchPage(String sourceId) {
		super("dl1", "精品下载");
		// The "-1" default is overwritten two lines later by the constructor argument.
		this.sourceId = "-1";
		this.currentTab = 0;
		this.sourceId = sourceId;
		addTab("搜索");
		setOptionsText("搜索");
		this.keywordField = new FormField("关键字：", "", 0);
		this.keywordField.x = 10;
		// Width is canvas width minus both side margins minus 8. On a 240-pixel canvas with x = 10
		// that gives 240 - 20 - 8 = 212.
		this.keywordField.setWidth(BaseScreen.getCanvasWidth() - (this.keywordField.x * 2) - 8);
		addItem(this.keywordField);
		this.typeField = new FormField("资源类型：", "全部", 0);
		this.typeField.x = 10;
		this.typeField.setWidth(BaseScreen.getCanvasWidth() - (this.typeField.x * 2) - 8);
		for (int i = 0; i < categoryNames.length; i++) {
			this.typeField.addOption(categoryNames[i]);
		}
		addItem(this.typeField);
		this.typeField.editCommand = "changedtype";
		this.formatField = new FormField("资源格式：", "全部", 0);
		this.formatField.x = 10;
		this.formatField.setWidth((BaseScreen.getCanvasWidth() - (this.formatField.x * 2)) - 8);
		// Runs while typeField still holds "全部", so the first format list holds only "全部".
		refreshFormats();
		addItem(this.formatField);
	}

	private void refreshFormats() {
		try {
			// Any previous format choice is dropped. The field goes back to "全部" whenever the type
			// changes.
			this.formatField.clearOptions();
			this.formatField.addOption("全部");
			this.formatField.value = "全部";
			String[] exts = extensionsFor(this.typeField.value);
			if (exts != null) {
				for (int i = 0; i < exts.length; i++) {
					this.formatField.addOption(exts[i]);
				}
			}
			BaseScreen.repaintCanvas();
		} catch (Throwable t) {
			ErrorHandler.show(t);
		}
	}

	public final void run() {
		try {
			// Only a task started by the "options" command runs the search, because showMessage
			// sets title to "options" just before starting the thread.
			if (this.title.equals("options")) {
				startSearch();
			}
		} catch (Throwable t) {
			ErrorHandler.show(t);
		}
	}

	public final void showMessage(String cmd) {
		if (cmd.equals("return")) {
			MIDletAouu.setScreen(this.parent);
			reset();
		} else if (cmd.equals("changedtype")) {
			refreshFormats();
		} else if (cmd.equals("options")) {
			this.title = cmd;
			this.waitScreen.startTask(null, new Thread(this));
		}
	}

	private void startSearch() {
		String type = this.typeField.value;
		String fmt = this.formatField.value;
		// "全部" is sent as an empty format string. A specific extension is sent as it stands.
		if (fmt.equals("全部")) {
			fmt = "";
		}
		String xml = XmlRequestBuilder.buildSearchXml(this.keywordField.value, type, fmt, 1, 10);
		TreeNode root = ServerApi.requestClient(xml);
		// A failed request and a reply whose numcount is zero or less are both reported as no
		// results, after the wait screen is stopped.
		if (!ServerApi.isSuccess(root) || ServerApi.getIntField(root, "numcount") <= 0) {
			this.waitScreen.stop();
			this.popup.showNotice("没有找到相关资源!");
			return;
		}
		SearchResultPage result = new SearchResultPage(root, this.keywordField.value, type, fmt, this.sourceId);
		result.parent = this;
		// The result page is shown only while waitScreen is still running. Otherwise it is built
		// but not displayed.
		if (this.waitScreen.running) {
			this.waitScreen.stop();
			MIDletAouu.setScreen(result);
		}
	}

	public final void reset() {
		if (this.keywordField != null) {
			this.keywordField.discard();
		}
		if (this.typeField != null) {
			this.typeField.discard();
		}
		if (this.formatField != null) {
			this.formatField.discard();
		}
		this.keywordField = null;
		this.typeField = null;
		this.formatField = null;
		this.sourceId = null;
		super.reset();
	}

	/**
	 * Returns the position of the name in categoryNames. An unknown name returns 0, the same as
	 * "全部". The argument must be non-null because equals is called on it.
	 */
	private static int categoryIndex(String category) {
		for (int i = 0; i < categoryNames.length; i++) {
			if (category.equals(categoryNames[i])) {
				return i;
			}
		}
		return 0;
	}

	private String[] extensionsFor(String category) {
		// Index 0, and so any unknown name, gives null, which leaves only "全部". Indices 1 and 2
		// share softwareExtensions, 3 gives themes, 4 images, 5 music and 6 video.
		switch (categoryIndex(category)) {
			case 0: return null;
			case 1: return softwareExtensions;
			case 2: return softwareExtensions;
			case 3: return themeExtensions;
			case 4: return imageExtensions;
			case 5: return musicExtensions;
			case 6: return videoExtensions;
			default: return null;
		}
	}
}
