/*
 * Detail page for one package that shows its file name, size and applicable models. Choosing the
 * options command runs a background thread that opens the package's download URL.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import javax.microedition.lcdui.Image;

public final class DownloadForm extends ListPage implements Runnable {
	public TreeNode params;

	public DownloadForm(String command, TreeNode packageNode) {
		super("dl1", command);
		this.params = packageNode;
		addTab("适用机型");
		setOptionsText("下载");
		this.currentTab = 0;
		Image icon = AppUtils.loadImage("dllist");
		String label = new StringBuffer(String.valueOf(packageNode.getAttribute("download_filename"))).append(" (").append(packageNode.getAttribute("file_size")).append(") \n").toString();
		LabeledItem item = new LabeledItem(icon, label, packageNode.getAttribute("applicabilitymodel"), null);
		item.displayMode = 2;
		item.x = 3;
		// Leaves a margin on both sides; for example, a 240-pixel canvas gives 240 - 6 - 6 = 228.
		item.setWidth(BaseScreen.getCanvasWidth() - item.x * 2 - 6);
		addItem(item);
	}

	public final void run() {
		// The command saved by showMessage selects the work, and only "options" does anything
		// here.
		if (this.title.equals("options")) {
			if (this.waitScreen.running) {
				this.waitScreen.stop();
			}
			MIDletAouu.openUrl(this.params.getAttribute("download_url"));
		}
	}

	public final void showMessage(String command) {
		if (command.equals("return")) {
			MIDletAouu.setScreen(this.parent);
		} else {
			this.title = command;
			this.waitScreen.startTask(null, new Thread(this));
		}
	}
}
