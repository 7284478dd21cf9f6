/*
 * Two-row choice screen drawn over its parent. show stores a command and paints the parent
 * underneath, then up, down and taps move selectedIndex between rows 0 and 1. Confirm either hands
 * the command straight back to the parent or opens ProvisionSelectScreen with row 1 as its flag;
 * for paid products, row 1 first makes sure the product's provision list has a type "0" entry.
 * Both confirm paths call reset, which discards and nulls the widgets, so an instance serves one
 * choice.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DownloadChoiceScreen extends BaseScreen {
	public TextLabel selectButton = new TextLabel("\u9009\u62e9");
	public TextLabel cancelButton = new TextLabel("\u53d6\u6d88");
	public ImageSprite bottomBar = null;
	public BorderBox listPanel = new BorderBox();
	public BorderBox highlightBar = new BorderBox();
	public int selectedIndex = 0;
	public Vector items = new Vector();
	public TextLabel buyPrompt = new TextLabel("\u8d2d\u4e70\u6b63\u5f0f\u7248\uff1a");
	public ImageSprite radioOff = new ImageSprite(AppUtils.loadImage("rad0"));
	public ImageSprite radioOn = new ImageSprite(AppUtils.loadImage("rad1"));
	private ProductInfo product = null;
	private boolean isPaid = false;
	private String pendingCommand = null;

	public DownloadChoiceScreen(BaseScreen previousPage, ProductInfo product,
			boolean isPaid) {
		this.parent = previousPage;
		this.product = product;
		this.isPaid = isPaid;
		if (!isPaid)
			this.buyPrompt.setText("\u514d\u8d39\u4e0b\u8f7d\u8bd5\u7528\uff1a");
		this.selectButton.x = 1;
		this.selectButton.y = (BaseScreen.getCanvasHeight() - this.selectButton
				.getContentHeight()) - 1;
		this.cancelButton.x = BaseScreen.getCanvasWidth()
				- this.cancelButton.getWidth() - 1;
		this.cancelButton.y = (BaseScreen.getCanvasHeight() - this.cancelButton
				.getContentHeight()) - 1;
		this.bottomBar = new ImageSprite(AppUtils.loadImage("bottom"));
		this.bottomBar.x = 0;
		this.bottomBar.y = (BaseScreen.getCanvasHeight() - this.bottomBar
				.getContentHeight());
		this.listPanel.borderColor = 161435;
		this.listPanel.fillColor = 15135737;
		this.listPanel.x = 1;
		this.listPanel.setWidth(BaseScreen.getCanvasWidth() - 3);
		// Row height is the larger of the soft-key text height and the radio image height. The
		// panel holds three rows of that height plus 2 px each, e.g. rows of 16 give a 54 px panel
		// that sits 2 px above the bottom bar.
		int contentHeight = this.selectButton.getContentHeight();
		if (contentHeight < this.radioOff.getContentHeight()) {
			contentHeight = this.radioOff.getContentHeight();
		}
		this.listPanel.contentHeight = ((contentHeight + 2) * 3);
		this.listPanel.y = ((this.bottomBar.y - this.listPanel.getContentHeight()) - 2);
		this.highlightBar.fillColor = 3061220;
		this.highlightBar.x = 1;
		this.highlightBar.setWidth(this.listPanel.getWidth());
		this.highlightBar.contentHeight = contentHeight;
		this.buyPrompt.x = (this.listPanel.x + 3);
		this.buyPrompt.y = (this.listPanel.y + 2);
		// Exactly two items are added, and the selection wrap in keyPressed works modulo 2 to
		// match.
		addItem("\u5230\u672c\u673a");
		addItem("\u7ed9\u670b\u53cb");
	}

	private final void addItem(String label) {
		TextLabel item = new TextLabel(label);
		item.hint = "";
		this.items.addElement(item);
	}

	/**
	 * Keeps the command for the later choice, and sets previous to the parent so the parent is painted
	 * under this screen.
	 */
	public final void show(String command) {
		this.pendingCommand = command;
		BaseScreen.getCanvas().setTransition(this.parent, this);
	}

	public final void paint(Graphics g) {
		this.bottomBar.paint(g);
		this.selectButton.paint(g);
		this.cancelButton.paint(g);
		this.listPanel.paint(g);
		this.buyPrompt.paint(g);

		// The highlight moves one row per index. highlightBar's contentHeight equals the row height
		// set in the constructor.
		this.highlightBar.x = this.listPanel.x;
		this.highlightBar.y = this.buyPrompt.getBottom() + 2 + this.selectedIndex
				* this.highlightBar.getContentHeight();
		this.highlightBar.paint(g);

		// Both radio sprites are moved to each row and only one is painted, so one pair of images
		// serves every row. Radios sit 2 px below the top of the highlight for the same row, and
		// the label is centred on the radio, e.g. radio 16 and text 12 give an offset of 2.
		for (int i = 0; i < this.items.size(); i++) {
			TextLabel item = (TextLabel) this.items.elementAt(i);
			ImageSprite icon;
			this.radioOff.x = (this.listPanel.x + 2);
			this.radioOn.x = (this.listPanel.x + 2);
			this.radioOff.y = (this.buyPrompt.getBottom() + 4 + i * this.highlightBar
					.getContentHeight());
			this.radioOn.y = this.radioOff.y;
			item.x = (this.radioOff.getRight() + 2);
			item.y = (this.radioOff.y + (this.radioOff.getContentHeight() - item
					.getContentHeight()) / 2);
			if (this.selectedIndex == i) {
				icon = this.radioOn;
				item.color = 16777215;
			} else {
				icon = this.radioOff;
				item.color = 0;
			}

			icon.paint(g);
			item.paint(g);
		}

	}

	/**
	 * keyLeftSoft acts as keyFire, the confirm. keyDown and keyUp move the selection
	 * with wrap both ways: going back from 0 gives -1+2 = 1. Other codes return without a repaint.
	 */
	public final void keyPressed(int code) {
		// Cancel returns to the parent without calling reset.
		if (code == AppConfig.keyRightSoft) {
			BaseScreen.getCanvas().setScreen(this.parent);
		} else if (code == AppConfig.keyLeftSoft) {
			keyPressed(AppConfig.keyFire);
		} else if (code == AppConfig.keyFire) {
			// Index 0 on an unpaid product skips provision selection and hands pendingCommand back to
			// the parent.
			if ((this.selectedIndex == 0) && (!this.isPaid)) {
				BaseScreen.getCanvas().setScreen(this.parent);
				this.parent.showMessage(this.pendingCommand);
				reset();
				return;
			}

			// Only the paid, second-row path adds the phone provision entry before the provision
			// screen reads the list.
			if ((this.selectedIndex == 1) && (this.isPaid)) {
				ensureProvisionEntry();
			}

			// The new screen receives this screen's parent, not this screen, so leaving it skips
			// the chooser; row 1 is passed as true.
			new ProvisionSelectScreen(this.parent, this.product,
					(this.selectedIndex == 1), this.isPaid).show(this.pendingCommand);
			reset();
		} else {
			if (code == AppConfig.keyDown) {
				this.selectedIndex = ((this.selectedIndex + 1) % 2);
			} else if (code == AppConfig.keyUp) {
				this.selectedIndex -= 1;
				if (this.selectedIndex < 0) {
					this.selectedIndex += 2;
				}
			} else {
				return;
			}
			BaseScreen.repaintCanvas();
		}

	}

	/**
	 * Scans the first count children of the provision node for provision_type "0", treating a
	 * missing type as no match. If none is found, count is raised by one and a type "0" entry with
	 * a desc label is appended, e.g. count "2" with types "1" and "2" becomes count "3" with a
	 * third child. Repeat calls add nothing once the entry exists, and ProductInfo's constructor
	 * creates the provision node, so it is normally present.
	 */
	private void ensureProvisionEntry() {
		TreeNode provision = this.product.info.findChild("provision");
		boolean hasPhoneEntry = false;
		if (provision != null) {
			int count = TextUtil.parseIntSafe(provision.getAttribute("count"));
			for (int i = 0; i < count; i++) {
				TreeNode entry = provision.getChild(i);
				String type = entry.getAttribute("provision_type");
				if (type == null) {
					type = "";
				}
				if (type.equals("0")) {
					hasPhoneEntry = true;
				}
			}

			if (!hasPhoneEntry) {
				provision.putAttribute("count", String.valueOf(count + 1));
				TreeNode phoneEntry;
				phoneEntry = new TreeNode();
				phoneEntry.key = "provision";
				phoneEntry.putAttribute("provision_type", "0");
				phoneEntry.putAttribute("desc", "\u624b\u673a\u53f7\u7801\uff1a");
				provision.addChild(phoneEntry);
			}
			return;
		}
	}

	public final void showMessage(String command) {
	}

	public final void pointerPressed(int x, int y) {
		// A tap on a row only selects it; confirming needs the select button or fire.
		AbstractWidget item = BaseScreen.findHitItem(this.items, x, y);
		if (item != null) {
			this.selectedIndex = this.items.indexOf(item);
			BaseScreen.repaintCanvas();
		} else {
			// Button taps reuse the soft-key paths, so taps and keys behave the same.
			if (this.selectButton.contains(x, y)) {
				keyPressed(AppConfig.keyLeftSoft);
			} else if (this.cancelButton.contains(x, y)) {
				keyPressed(AppConfig.keyRightSoft);
			}
		}
	}

	/**
	 * Nulls the widgets, the item list and the product reference, so the instance must not be
	 * painted or shown again after this.
	 */
	public final void reset() {
		this.selectButton.discard();
		this.cancelButton.discard();
		this.selectButton = null;
		this.cancelButton = null;
		if (this.bottomBar != null)
			this.bottomBar.discard();
		this.bottomBar = null;
		this.listPanel = null;
		this.highlightBar = null;
		this.items.removeAllElements();
		this.items = null;
		this.buyPrompt.discard();
		this.buyPrompt = null;
		this.radioOff.discard();
		this.radioOff = null;
		this.radioOn.discard();
		this.radioOn = null;
		this.product = null;
		super.reset();
	}
}
