/*
 * Shows a thread's images as list items under an image tab and opens the URL of the one picked.
 * showImages walks the children of the "list" node and adds one item per non-blank piece of each
 * image-bearing value. showMessage stores the command in title and runs this object on a new
 * thread under waitScreen; run then reads title to act.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PostImagePage extends ItemListView implements Runnable {

	private ThreadPage source = null;
	private Vector imageUrls = null;

	public PostImagePage(ThreadPage source) {
		super("sns1", source.tabContent);
		// Index 1 is the second tab added below, the image tab.
		currentTab = 1;
		this.source = source;
		this.parent = this.source.parent;
		addTab("文字");
		addTab("图片");
		setOptionsText("保存");
	}

	private void addImageUrl(String url) {
		if (this.imageUrls == null) {
			this.imageUrls = new Vector();
		}
		this.imageUrls.addElement(url);
	}

	public final void showImages(TreeNode root) {
		clearItems();
		if (this.imageUrls != null) {
			// URLs are cleared with the items so repeated calls keep both lists starting at index
			// 0.
			this.imageUrls.removeAllElements();
		}
		TreeNode listNode = root.findChild("list");
		if (listNode != null && listNode.children != null) {
			for (int i = 0; i < listNode.children.size(); i++) {
				TreeNode spanNode = (TreeNode) listNode.children.elementAt(i);
				int imgnum = TextUtil.parseIntSafe(spanNode.getAttribute("imgnum"));
				// Spans whose imgnum attribute gives 0 carry no images and are skipped.
				if (imgnum != 0) {
					String[] imgs = TextUtil.split(spanNode.getValue(),
							"Imgurl=");
					Image thumb = null;
					if (imgs != null) {
						for (int j = 0; j < imgs.length; j++) {
							if (imgs[j].trim().length() > 0) {
								// a failed load must not reuse the previous image
								thumb = null;
								try {
									// The URL is recorded before loading, and an item is added
									// whether or not the load succeeds, so imageUrls stays
									// index-aligned with the list items that selectedIndex refers
									// to.
									addImageUrl(imgs[j]);
									thumb = AppUtils.fetchImage(imgs[j]);
								} catch (Exception e) {
								}
								if (thumb != null) {
									addItem(new LabeledItem(thumb));
								} else {
									addItem(new LabeledItem(null, "错误图片:"
											+ imgs[j]));
								}
							}
						}
					}
				}
			}
		}
	}

	public final void run() {
        try {
        	if (title.equals("tab-click")) {
				if (waitScreen.running) {
					waitScreen.stop();
					MIDletAouu.setScreen(source);
				}
			} else if (title.equals("open") || title.equals("options")) {
				// Guards elementAt: with two URLs recorded and selectedIndex 2, nothing is opened.
				if (this.imageUrls != null && this.imageUrls.size() > this.selectedIndex) {
					String url = (String) this.imageUrls.elementAt(this.selectedIndex);
					// The action happens only while the wait screen still runs, so a stopped wait
					// drops it.
					if (waitScreen.running) {
						waitScreen.stop();
						MIDletAouu.openUrl(url);
					}
				}
			}
			// Stops the wait screen on paths that did not already stop it.
			if (!waitScreen.running) return;
			waitScreen.stop();
		} catch (Throwable e) {
			ErrorHandler.show(e);
		}
	}

	public final void showMessage(String msg) {
		if (msg.equals("return")) {
			MIDletAouu.setScreen(this.parent);
			if (this.source != null) {
				this.source.reset();
			} else {
				reset();
			}
		} else {
			// run() dispatches on this stored command.
			this.title = msg;
			waitScreen.startTask(null, new Thread(this));
		}
	}

	public final void reset() {
		// Clearing source makes a later "return" reset this page instead of the thread page.
		this.source = null;
		super.reset();
	}
}
