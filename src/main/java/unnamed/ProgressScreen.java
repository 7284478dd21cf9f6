/*
 * Shows a modal wait panel over its parent screen, with a message, a track and a progress bar, and
 * runs a caller's worker thread. startTask shows the panel in indeterminate mode, which starts its
 * own animation thread, and only then starts the worker. Workers and callers check the public
 * running flag and call stop() to close the panel and show the parent again. The right soft key,
 * or a tap on the cancel label, interrupts the worker and then stops. The shared running flag is
 * also what ends the animation loop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressScreen extends BaseScreen implements Runnable {
	public int progress = 0;
	public BorderBox background = new BorderBox();
	public TextLabel cancelButton = new TextLabel("取消");
	public ImageSprite bottomBar = null;
	public String message = "正在处理， 请稍候...";
	public TextLabel messageLabel = new TextLabel(this.message);
	public BorderBox trackBar = new BorderBox();
	public BorderBox progressBar = new BorderBox();
	public boolean determinate = false;
	public int sleepMs = 200;
	public boolean running = true;
	private Thread worker = null;

	public ProgressScreen(BaseScreen parent) {
		this.parent = parent;
		this.cancelButton.x = BaseScreen.getCanvasWidth()
		    - this.cancelButton.getWidth() - 1;
		this.cancelButton.y = BaseScreen.getCanvasHeight()
		    - this.cancelButton.getContentHeight() - 1;
		this.bottomBar = new ImageSprite(AppUtils.loadImage("bottom"));
		this.bottomBar.x = 0;
		this.bottomBar.y = BaseScreen.getCanvasHeight()
		    - this.bottomBar.getContentHeight();
		this.background.borderColor = 161435;
		this.background.fillColor = 15135737;
		this.background.x = 1;
		this.background.setWidth(BaseScreen.getCanvasWidth() - 3);
		this.background.contentHeight = 60;
		// The background sits 2 pixels above the bottom bar.
		this.background.y = this.bottomBar.y - this.background.getContentHeight()
		    - 2;
		this.trackBar.x = 10;
		this.trackBar.y = this.bottomBar.y - 10;
		this.trackBar.setWidth(BaseScreen.getCanvasWidth() - 20);
		this.trackBar.contentHeight = 10;
		this.trackBar.borderColor = 7777235;
		this.trackBar.fillColor = 16777215;
		this.progressBar.x = this.trackBar.x + 1;
		this.progressBar.y = this.trackBar.y + 1;
		this.progressBar.setWidth(0);
		this.progressBar.contentHeight = 8;
		this.progressBar.fillColor = 299750;
		this.messageLabel.color = 0;
		this.messageLabel.x = this.trackBar.x;
		this.messageLabel.y = this.background.y
		    + (this.background.getContentHeight()
		        - this.messageLabel.getContentHeight() - 10) / 2;
		this.messageLabel.setMaxWidth(this.trackBar.getWidth());
		this.messageLabel.setWrap(true);
	}

	private void show(String message, boolean determinate) {
		this.determinate = determinate;
		this.progressBar.setWidth(0);
		this.progress = 0;
		if (message != null) {
			this.message = message;
		}

		// running is set back to true so the screen can be shown again after an earlier stop().
		this.running = true;
		// Only indeterminate mode starts the animation thread. In determinate mode the bar is laid
		// out once here.
		if (!determinate) {
			this.updateLayout();
			BaseScreen.getCanvas().setTransition(this.parent, this);
			(new Thread(this)).start();
		} else {
			this.updateLayout();
			BaseScreen.getCanvas().setTransition(this.parent, this);
		}

	}

	private void showAnimated(String message) {
		this.show(message, false);
	}

	private void updateLayout() {
		this.messageLabel.setText(this.message);
		// The label and track are centred as one block inside the background. With a background of
		// 60, a track of 10 and a label of 20, the label goes 15 pixels down.
		this.messageLabel.y = this.background.y
		    + (this.background.getContentHeight() - this.trackBar.getContentHeight() - this.messageLabel
		        .getContentHeight()) / 2;
		this.trackBar.y = this.messageLabel.getBottom() + 1;
		this.progressBar.y = this.trackBar.y + 1;
		if (this.determinate) {
			// Example: with a 220-pixel track and progress 50, the width is 220 * 50 / 100 - 2 =
			// 108.
			this.progressBar.setWidth(this.trackBar.getWidth() * this.progress
			    / 100 - 2);
		} else {
			// Each tick adds 5 pixels, which is 25 pixels per second at the default 200 ms. Once
			// the bar passes the track's inner edge it starts again at 0.
			this.progressBar.setWidth(this.progressBar.getWidth() + 5);
			if (this.progressBar.getRight() > this.trackBar.getRight() - 1) {
				this.progressBar.setWidth(0);
			}
		}
	}

	public final void run() {
		// progress stays 0 in indeterminate mode, so only stop() or reset() ends this loop, within
		// one sleep.
		while (this.running && this.progress <= 100) {
			AppUtils.sleep(this.sleepMs);
			this.updateLayout();
			BaseScreen.repaintCanvas();
		}

	}

	public final void stop() {
		this.running = false;
		BaseScreen.getCanvas().setScreen(this.parent);
	}

	public final void paint(Graphics g) {
		this.bottomBar.paint(g);
		this.cancelButton.paint(g);
		this.background.paint(g);
		this.messageLabel.paint(g);
		this.trackBar.paint(g);
		this.progressBar.paint(g);
	}

	public final void showMessage(String cmd) {
	}

	public final void keyPressed(int code) {
		if (code == AppConfig.keyRightSoft) {
			// The worker is interrupted before the parent is shown. Interruption only sets a flag
			// on the worker thread, so the worker must check it to end early.
			this.stopWorker();
			this.stop();
		}
	}

	public final void pointerPressed(int x, int y) {
		if (this.cancelButton.contains(x, y)) {
			this.keyPressed(AppConfig.keyRightSoft);
		}
	}

	/**
	 * stop() runs first so the parent is shown again before the text is forwarded.
	 */
	public final void showError(String text) {
		this.stop();
		this.parent.showError(text);
		this.stopWorker();
	}

	public final void startTask(String hint, Thread worker) {
		this.worker = worker;
		if (hint == null) {
			hint = "正在处理， 请稍候...";
		}

		// The panel is shown before the worker starts, so running is already true when the worker
		// first checks it.
		this.showAnimated(hint);
		this.worker.start();
	}

	private void stopWorker() {
		if (this.worker != null && this.worker.isAlive()) {
			try {
				this.worker.interrupt();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// The reference is cleared even if the thread had already finished.
		this.worker = null;
	}

	public final void reset() {
		this.running = false;
		this.background = null;
		this.cancelButton.discard();
		if (this.bottomBar != null) {
			this.bottomBar.discard();
		}

		this.bottomBar = null;
		this.message = null;
		this.messageLabel.discard();
		this.messageLabel = null;
		this.trackBar = null;
		this.progressBar = null;
		super.reset();
	}
}
