/*
 * Every progress method shares done and total. update turns them into the width of the fill bar
 * inside the track, capped at 100 percent. reset nulls the widgets. After that, update and the two
 * label setters skip their work because their widget is null.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

/**
 * 通讯录备份/还原/同步的进度页。SyncScreen 打开它，startSyncTask 建立并启动 SyncTask；任务线程通过
 * increment、setTotal、step、setServerProgress、setPhoneProgress 报告进度，结束时 onFinish 回到
 * SyncScreen 并显示结果。取消键让任务停止。
 */
public final class ProgressPage extends ListPage {
	public SyncScreen screen;
	public SyncTask task = null;
	public TextLabel messageLabel = new TextLabel("正在准备， 请稍候...");
	public BorderBox trackBar = new BorderBox();
	public BorderBox progressBar = new BorderBox();
	public TextLabel serverLabel = new TextLabel("服务器：0");
	public TextLabel phoneLabel = new TextLabel("手机：0");
	/** 当前阶段已完成数与总数；开始前的准备共 8 步 */
	private int done = 0;
	/**
	 * Starts at 0 done of 8 total; setTotal replaces both values.
	 */
	private int total = 8;

	public ProgressPage(SyncScreen screen) {
		super("sync1", "号码管家");
		this.screen = screen;
		this.parent = screen;
		addTab("通讯录");
		setOptionsText("");
		setBackText("取消");

		messageLabel.x = 10;
		messageLabel.setMaxWidth(BaseScreen.getCanvasWidth() - 20);
		messageLabel.setWrap(true);
		addItem(messageLabel);

		// 进度条：外框与填充叠放在同一组里
		GroupWidget bar = new GroupWidget();
		bar.contentHeight = 12;
		trackBar.x = 10;
		trackBar.groupY = 0;
		trackBar.setWidth(BaseScreen.getCanvasWidth() - 20);
		trackBar.contentHeight = 10;
		trackBar.borderColor = 7777235;
		trackBar.fillColor = 16777215;
		bar.addChild(trackBar);
		progressBar.x = trackBar.x + 1;
		progressBar.groupY = 1;
		progressBar.setWidth(0);
		progressBar.contentHeight = 8;
		progressBar.fillColor = 299750;
		bar.addChild(progressBar);
		addItem(bar);

		serverLabel.x = 10;
		addItem(serverLabel);
		phoneLabel.x = 10;
		addItem(phoneLabel);
	}

	/**
	 * mode 与 SyncTask 相同：0 备份，1 还原，2 同步。
	 */
	public void startSyncTask(byte mode) {
		// Any mode other than 0 or 1 is labelled 同步.
		String name = mode == 0 ? "备份" : mode == 1 ? "还原" : "同步";
		messageLabel.setText(new StringBuffer("正在").append(name).append("， 请稍候...").toString());
		// The page is shown before the task starts, so progress reported by the thread paints on
		// it.
		MIDletAouu.setScreen(this);
		task = new SyncTask(this, mode);
		task.start();
	}

	/** 准备阶段前进一步 */
	public void increment() {
		done++;
		update();
	}

	/** 新阶段的总数，从 0 开始计 */
	public void setTotal(int count) {
		total = count;
		done = 0;
		update();
	}

	/** 读取本地记录或联系人时前进一步 */
	public void step() {
		done++;
		update();
	}

	/** 服务器已确认的条数 */
	public void setServerProgress(int count) {
		// Sets done to the given count instead of adding to it, unlike step and increment.
		done = count;
		if (serverLabel != null) {
			serverLabel.setText(new StringBuffer("服务器：").append(count).toString());
		}
		update();
	}

	/** 手机已写入的条数 */
	public void setPhoneProgress(int count) {
		done = count;
		if (phoneLabel != null) {
			phoneLabel.setText(new StringBuffer("手机：").append(count).toString());
		}
		update();
	}

	private void update() {
		if (progressBar == null) {
			return;
		}
		// For example, 3 done of 8 gives 37 percent. A total of 0 gives 0, and counts above the
		// total are capped at 100.
		int percent = total > 0 ? done * 100 / total : 0;
		if (percent > 100) {
			percent = 100;
		}
		// The fill starts 1 pixel inside the track, hence the 2 pixels subtracted: a 220-pixel
		// track at 37 percent gives 218 * 37 / 100 = 80 pixels.
		progressBar.setWidth((trackBar.getWidth() - 2) * percent / 100);
		BaseScreen.repaintCanvas();
	}

	/**
	 * 任务结束：回到 SyncScreen，显示结果和手机联系人数，然后释放本页。
	 */
	public void onFinish(String message, int count) {
		// Kept in a local because reset below nulls screen.
		SyncScreen back = screen;
		MIDletAouu.setScreen(back);
		back.showCount(message, count);
		task = null;
		reset();
	}

	/** 取消键（或点“取消”）让任务停止，结束时仍由 onFinish 返回 */
	public void showMessage(String message) {
		// Other commands are ignored, as is "return" once task is null.
		if (message.equals("return") && task != null) {
			messageLabel.setText("正在取消， 请稍候...");
			task.cancel();
			BaseScreen.repaintCanvas();
		}
	}

	public void reset() {
		// Once these are null, update and the label setters return without painting.
		screen = null;
		messageLabel = null;
		trackBar = null;
		progressBar = null;
		serverLabel = null;
		phoneLabel = null;
		super.reset();
	}
}
