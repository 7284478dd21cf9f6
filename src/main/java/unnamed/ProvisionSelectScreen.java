/*
 * Collects the inputs a provision product needs before a pending command is sent: one field per
 * provision item plus a payment password, or a single friend's phone number. The constructor
 * builds the fields from the product's "provision" node, and show() records the command and brings
 * the screen in from the parent. The left soft key writes the field values back into that node as
 * attributes, returns to the parent and forwards the command. The right soft key returns without
 * writing. Cancelling, or confirming with a pending command, ends in reset(), which leaves the
 * widgets null.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Provision Selection - 选择充值服务输入相关内容
 */
public final class ProvisionSelectScreen
		extends BaseScreen {

	public TextLabel okButton = new TextLabel("确定");
	public TextLabel cancelButton = new TextLabel("取消");
	public ImageSprite bottomBar = null;
	public BorderBox panel = new BorderBox();
	public Vector fieldItems = new Vector();
	public int focusIndex = 0;
	public Vector providerNames = new Vector();
	public FormField passwordField;
	public TreeNode provisionNode = null;

	private boolean hasPasswordStep = false;

	private boolean forFriend = false;

	private String pendingCommand = null;

	public ProvisionSelectScreen(BaseScreen parent, ProductInfo product, boolean forFriend, boolean passwordMode) {
		super();
		this.parent = parent;
		hasPasswordStep = passwordMode;
		this.forFriend = forFriend;
		provisionNode = product.info.findChild("provision");
		okButton.x = 1;
		okButton.y = getCanvasHeight() - okButton.getContentHeight() - 1;
		cancelButton.x = getCanvasWidth() - cancelButton.getWidth() - 1;
		cancelButton.y = getCanvasHeight() - cancelButton.getContentHeight() - 1;
		bottomBar = new ImageSprite(AppUtils.loadImage("bottom"));
		bottomBar.x = 0;
		bottomBar.y = getCanvasHeight() - bottomBar.getContentHeight();

		panel.borderColor = 0x02769B;
		panel.fillColor = 0xE6F3F9;
		panel.x = 1;
		panel.setWidth(getCanvasWidth() - 2 - 1);

		if (hasPasswordStep) {
			int providerCount = 0;
			if (provisionNode != null) {
				// count gives how many children are read, and child i's desc becomes label i, so
				// providerNames and the children share indexes; the field loop below relies on
				// this.
				providerCount = TextUtil.parseIntSafe(provisionNode.getAttribute("count"));
				for (int i = 0; i < providerCount; i++) {
					TreeNode item = provisionNode.getChild(i);
					providerNames.addElement(toFriendLabel(item.getAttribute("desc"), forFriend));
				}
			}
			// Height grows with the item count plus one row for the password: with 16 px buttons
			// and two items, 2*16*3+20 = 116 px. The panel sits 2 px above the bottom bar.
			panel.contentHeight = 2 * cancelButton.getContentHeight() * (providerNames.size() + 1) + 20;
			panel.y = bottomBar.y - panel.getContentHeight() - 2;
			FormField input = null;
			for (int i = 0; i < providerCount; i++) {
				TreeNode item = provisionNode.getChild(i);
				String provisionType = item.getAttribute("provision_type");
				if (provisionType == null) provisionType = "";
				if (provisionType.equals("0")) { // 手机号码
					input = new FormField((String) providerNames.elementAt(i), "", 3);
					if (!forFriend) input.value = UserSession.getMobile(); // 自动填充手机号
				}
				else if (provisionType.equals("1")) {
					input = new FormField((String) providerNames.elementAt(i), "", 2);
				} else {
					input = new FormField((String) providerNames.elementAt(i), "", 0);
				}
				input.setWidth(getCanvasWidth() - 30);
				input.x = 10;
				// Rows are stacked by field height plus 2 px, starting 5 px inside the panel; the
				// password field takes the next row after the last item.
				input.y = panel.y + (input.getContentHeight() + 2) * i + 5;
				fieldItems.addElement(input);
			}
			passwordField = new FormField("支付密码：", "", 65536);
			passwordField.setWidth(getCanvasWidth() - 30);
			passwordField.x = 10;
			passwordField.y = panel.y + (passwordField.getContentHeight() + 2) * providerNames.size() + 5;
			fieldItems.addElement(passwordField);
		} else { // 输入手机号码
			panel.contentHeight = 2 * cancelButton.getContentHeight() + 20;
			panel.y = bottomBar.y - panel.getContentHeight() - 2;
			FormField input = new FormField("朋友的手机号码:", "", 3);
			input.setWidth(getCanvasWidth() - 30);
			input.x = 10;
			input.y = panel.y + 5;
			fieldItems.addElement(input);
		}
	}

	/**
	 * Inserts 朋友的 before the first 手机 only when forFriend: "A手机B" becomes "A朋友的手机B", and text
	 * without 手机 comes back unchanged.
	 */
	private static String toFriendLabel(String text, boolean forFriend) {
		if (!forFriend) return text;
		int mobileTypeIndex = text.indexOf("手机");
		if (mobileTypeIndex == -1) return text;
		String result = text.substring(0, mobileTypeIndex);
		result += "朋友的";
		result += text.substring(mobileTypeIndex);
		return result;
	}

	/**
	 * Display provision selection screen with pending command. Refresh focus
	 * visuals and show canvas.
	 */
	public final void show(String command) {
		pendingCommand = command;
		refreshFocus();
		BaseScreen.getCanvas().setTransition(parent, this);
		return;
	}

	private void refreshFocus() {
		for (int i = 0; i < fieldItems.size(); i++) {
			FormField field = (FormField) fieldItems.elementAt(i);
			field.focused = i == focusIndex;
		}
	}

	public final void paint(Graphics g) {
		bottomBar.paint(g);
		okButton.paint(g);
		cancelButton.paint(g);
		panel.paint(g);
		for (int i = 0; i < fieldItems.size(); i++) {
			FormField field = (FormField) fieldItems.elementAt(i);
			field.paint(g);
		}
	}

	public final void showMessage(String message) {
		// Arrives after the InputBox opened by the fire key closes; its text goes into the
		// currently focused field.
		if (message.equals("login-input")) {
			FormField field = (FormField) fieldItems.elementAt(focusIndex);
			field.value = inputScreen.getText();
			return;
		}
	}

	public InputBox inputScreen;

	public final void keyPressed(int key) {
		if (key == AppConfig.keyRightSoft) {
			BaseScreen.getCanvas().setScreen(parent);
			reset();
			return;
		}
		if (key == AppConfig.keyLeftSoft) {
			FormField field = null;
			TreeNode provisionItem = null;
			String provisionType = null;
			String attributeName = null;
			// Values are written in field order. A bad phone number stops the loop, so fields
			// before it keep their newly written values and later ones are untouched.
			if (hasPasswordStep) {
				for (int i = 0; i < fieldItems.size(); i++) {
					field = (FormField) fieldItems.elementAt(i);
					// The password goes onto the provision node itself as pwd, and each other
					// field i goes onto child i as value; a missing child is skipped.
					if (hasPasswordStep && field == passwordField) {
						provisionItem = provisionNode;
						attributeName = "pwd";
					} else {
						if ((provisionItem = provisionNode.getChild(i)) == null) continue;
						provisionType = provisionItem.getAttribute("provision_type");
						// Items of type 0 must hold a valid phone number; otherwise a notice shows
						// the value and focus moves to that field.
						if ("0".equals(provisionType) && !TextUtil.isPhoneNumber(field.value)) {
							ConfirmScreen alert = new ConfirmScreen(this);
							alert.showNotice((new StringBuffer())
									.append("手机号码格式不对！").append(field.value).toString());
							focusIndex = i;
							refreshFocus();
							return;
						}
						attributeName = "value";
					}
					provisionItem.putAttribute(attributeName, field.value);
				}
			} else {
				field = (FormField) fieldItems.elementAt(0);
				provisionNode.putAttribute("phone", field.value);
			}
			BaseScreen.getCanvas().setScreen(parent);
			// Only a pending command is forwarded and followed by reset(); without one, the screen
			// just returns to the parent.
			if (pendingCommand != null) {
				String command = pendingCommand;
				// A friend's purchase is marked by a suffix, so "cmd" is sent as "cmd-4f".
				if (forFriend) command = command + "-4f";
				parent.showMessage(command);
				reset();
				return;
			} else return;
		}
		if (key == AppConfig.keyFire) {
			FormField field = (FormField) fieldItems.elementAt(focusIndex);
			// The input box gets the field's label, current value and input type; its text comes
			// back through showMessage("login-input").
			inputScreen = new InputBox(
					"login-input",
					field.getLabel(),
					field.value,
					field.inputType);
			MIDletAouu.showDisplayable(inputScreen);
			return;
		}
		if (key == AppConfig.keyRight) {
			focusIndex++;
			// Focus wraps both ways: with three fields, right from index 2 gives 0, and left from
			// 0 gives -1 + 3 = 2.
			focusIndex %= fieldItems.size();
			refreshFocus();
			BaseScreen.repaintCanvas();
			return;
		}
		if (key == AppConfig.keyLeft) {
			focusIndex--;
			if (focusIndex < 0) focusIndex += fieldItems.size();
			refreshFocus();
			BaseScreen.repaintCanvas();
			return;
		}
		int digitValue;
		if (key == AppConfig.keyUp
				|| key == AppConfig.keyDown
				|| (digitValue = key - 48) >= 0 && digitValue < 10) {
			keyPressed(AppConfig.keyFire);
			return;
		} else return;
	}

	public final void pointerPressed(int x, int y) {
		AbstractWidget item;
		// Tapping a field only moves focus; taps on the two buttons act as the matching soft keys.
		if ((item = BaseScreen.findHitItem(fieldItems, x, y)) != null) {
			focusIndex = fieldItems.indexOf(item);
			refreshFocus();
			BaseScreen.repaintCanvas();
			return;
		}
		if (okButton.contains(x, y)) keyPressed(AppConfig.keyLeftSoft);
		else if (cancelButton.contains(x, y)) keyPressed(AppConfig.keyRightSoft);
	}

	/**
	 * Discards the widgets and drops every reference. Callers switch the canvas to the parent
	 * first because this leaves the widgets null.
	 */
	public final void reset() {
		okButton.discard();
		okButton = null;
		cancelButton.discard();
		cancelButton = null;
		if (bottomBar != null) bottomBar.discard();
		bottomBar = null;
		panel = null;
		fieldItems.removeAllElements();
		fieldItems = null;
		providerNames.removeAllElements();
		providerNames = null;
		if (passwordField != null) passwordField.discard();
		passwordField = null;
		provisionNode = null;
		super.reset();
	}
}
