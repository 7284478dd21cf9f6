/*
 * Walks the user through pressing seven keys in turn. Each pressed code is stored into AppConfig,
 * and all seven are saved to the record store once the last is pressed. start must be called to
 * reset the step and show the first prompt. keyPressed then advances one step per key until it
 * hands control back to parent.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class KeySettingScreen extends BaseScreen {
    public KeySettingScreen(BaseScreen parentScreen) {
	panel = new BorderBox();
	label = new TextLabel("");
	index = 0;
	keyNames = new String[7];
	parent = parentScreen;
	panel.borderColor = 161435;
	panel.fillColor = 15135737;
	panel.x = 0;
	panel.setWidth(BaseScreen.getCanvasWidth());
	panel.contentHeight = 60;
	panel.y = (BaseScreen.getCanvasHeight() - panel.getContentHeight());
	keyNames[0] = "左软键";
	keyNames[1] = "右软键";
	keyNames[2] = "左方向键";
	keyNames[3] = "右方向键";
	keyNames[4] = "上方向键";
	keyNames[5] = "下方向键";
	keyNames[6] = "中间确认键";
	label.color = 0;
    }

    public BorderBox panel;
    public TextLabel label;
    public int index;
    public String[] keyNames;

    public final void start() {
	index = 0;
	label.setText(new StringBuffer("请按下“").append(keyNames[index]).append("”").toString());
	label.x = (panel.getWidth() - label.getWidth()) / 2;
	// Centred horizontally and vertically within the panel; later prompts recompute only x.
	label.y = panel.y + (panel.getContentHeight() - label.getContentHeight()) / 2;
	BaseScreen.getCanvas().setScreen(this);
    }

    public final void paint(Graphics g) {
	panel.paint(g);
	label.paint(g);
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void showMessage(String command) {
    }

    public final void keyPressed(int keyCode) {
	// 42 is the '*' key: leave without finishing the setup
	if (keyCode == Canvas.KEY_STAR) {
	    // Codes captured in earlier steps have already been written to AppConfig and stay in
	    // memory, but they are not saved.
	    BaseScreen.getCanvas().setScreen(parent);
	} else {
	    if (index == 0)
		AppConfig.keyLeftSoft = keyCode;
	    else if (index == 1)
		AppConfig.keyRightSoft = keyCode;
	    else if (index == 2)
		AppConfig.keyLeft = keyCode;
	    else if (index == 3)
		AppConfig.keyRight = keyCode;
	    else if (index == 4)
		AppConfig.keyUp = keyCode;
	    else if (index == 5)
		AppConfig.keyDown = keyCode;
	    else if (index == 6)
		AppConfig.keyFire = keyCode;
	    // After the seventh key, index reaches 7, the length of keyNames, which ends the walk.
	    index++;
	    if (index == keyNames.length) {
		BaseScreen.getCanvas().setScreen(parent);
		// Values are saved in the same order as keyNames, so a reader of RS_KEY_SETTING must take
		// them back in that order.
		AppUtils.saveRecords
		    ("RS_KEY_SETTING",
		     (new String[] { String.valueOf(AppConfig.keyLeftSoft),
				     String.valueOf(AppConfig.keyRightSoft), String.valueOf(AppConfig.keyLeft),
				     String.valueOf(AppConfig.keyRight), String.valueOf(AppConfig.keyUp),
				     String.valueOf(AppConfig.keyDown), String.valueOf(AppConfig.keyFire) }));
	    } else {
		label.setText(new StringBuffer("请按下“").append(keyNames[index]).append("”").toString());
		label.x = (panel.getWidth() - label.getWidth()) / 2;
		BaseScreen.repaintCanvas();
	    }
	}
    }
}
