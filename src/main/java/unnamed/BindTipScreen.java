/*
 * Shows a one-tab tip page with a wrapped instruction text and a "don't show again" checkbox, and
 * leaves either by exiting the app or by opening the splash screen. If the box is ticked at either
 * exit, a "1" is saved under RS_TIPS first. Three quick presses of '*' open a key settings screen
 * instead of passing the key on.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import javax.microedition.lcdui.Canvas;

/**
 * 通讯录备份权限设置提示
 */
public final class BindTipScreen extends ListPage {

    public CheckBoxField message;

    public BindTipScreen() {
        super("reg", "提示");
        currentTab = 0;
        setBackText("退出");
        setOptionsText("继续");
        addTab("温馨提示");

        TextLabel tip = new TextLabel(
                "    为了您能正常使用手机遨友的通讯录备份功能，请作如下设置："
                + "找到安装好的遨友程序，按“操作”-“应用软件接入”-“数据接入”-“读取用户数据”选“总是允许”；“增加和编辑数据”选“总是允许”。\n ");
        tip.x = 10;
        // Doubling x keeps the same 10 px margin on both sides, so a 240 px canvas gives a 220 px
        // text width.
        tip.setMaxWidth(getCanvasWidth() - (tip.x << 1));
        tip.setWrap(true);
        addItem(tip);

        message = new CheckBoxField("我已设置好，下次不再提示。");
        message.x = 10;
        message.setWidth(getCanvasWidth() - (message.x << 1) - 8);
        addItem(message);
    }

    public final void keyPressed(int keyCode) {
        // '*' pressed three times within a second each
        if (keyCode == Canvas.KEY_STAR) {
            long now = System.currentTimeMillis();
            if (now - lastKeyTime < 1000) {
                keyPressCount++;
            } else {
                keyPressCount = 0;
            }
            lastKeyTime = now;
            // The count starts at 0 on the first press, so the third press, each within a second
            // of the last, reaches 2; further quick presses go past 2 and do not start it again.
            if (keyPressCount == 2) {
                keySettingScreen.start();
            }
        } else {
            super.keyPressed(keyCode);
        }
    }
    public final void showMessage(String command) {
        if (command.equals("return")) {
            if (message.checked) {
                AppUtils.saveRecords("RS_TIPS", new String[]{"1"});
            }
            MIDletAouu.exitApp();
        } else if (command.equals("options")) {
            if (message.checked) {
                AppUtils.saveRecords("RS_TIPS", new String[]{"1"});
            }
            MIDletAouu.setScreen(new SplashScreen());
        }
    }
    public KeySettingScreen keySettingScreen = new KeySettingScreen(this);
    public long lastKeyTime = 0;
    public int keyPressCount = 0;
}
