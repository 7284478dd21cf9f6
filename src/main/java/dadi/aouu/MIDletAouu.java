/*
 * Creates the single MIDlet instance and the shared MainCanvas in the constructor, then on start
 * chooses a first screen from a stored record and shows the canvas. The static helpers reach the
 * platform and the screens through these two static fields, so they rely on the constructor having
 * run.
 */
package dadi.aouu;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import unnamed.BindTipScreen;
import unnamed.AppUtils;
import unnamed.TextLabel;
import unnamed.MainMenuScreen;
import unnamed.MainCanvas;
import unnamed.SplashScreen;
import unnamed.TabbedPage;
import unnamed.BaseScreen;
import unnamed.DeviceInfo;

/**
 * MIDlet 入口。负责生命周期（startApp/pauseApp/destroyApp）、
 * 全局单例、屏幕切换与系统能力（URL 跳转 / 应用属性读取）。
 */
public class MIDletAouu extends MIDlet {

    public static MIDletAouu instance;

    public static MainCanvas screens;

    public static String getProperty(String key) {
        return instance.getAppProperty(key);
    }

    public MIDletAouu() {
        // The default label font becomes the large system font only when the platform string
        // equals this fixed value.
        if ("SunMicrosystems*wtk".equals(DeviceInfo.getPlatform()))
            TextLabel.defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

        Runtime.getRuntime().freeMemory();
        instance = this;
        screens = new MainCanvas();
        // Registered before any screen exists, because screens reach the canvas through
        // BaseScreen.
        BaseScreen.setCanvas(screens);
    }

    public static MIDletAouu getInstance() {
        return instance;
    }

    public void startApp() {
        // A screen is chosen only on the first start; resuming after a pause keeps the current
        // one.
        if (screens.current == null) {
            String[] records = AppUtils.loadRecords("RS_TIPS");
            // A first record of "1" leads to the splash screen; a null result or any other value
            // leads to the bind tip screen.
            if (records != null && "1".equals(records[0])) {
                screens.setScreen(new SplashScreen());
            } else {
                screens.setScreen(new BindTipScreen());
            }
        }
        Display.getDisplay(instance).setCurrent(screens);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public static void refreshCurrent() {
        BaseScreen s = screens.current;
        if (s != null) {
            // Only tab pages and the main menu are repainted.
            if (s instanceof TabbedPage || s instanceof MainMenuScreen)
                BaseScreen.repaintCanvas();
        }
    }

    public static void setScreen(BaseScreen screen) {
        screens.setScreen(screen);
    }

    public static void showMessage(String text) {
        BaseScreen s = screens.current;
        s.showError(text);
    }

    public static void showDisplayable(Displayable d) {
        Display.getDisplay(instance).setCurrent(d);
    }

    public static void openUrl(String url) {
        if (url == null) return;
        try {
            instance.platformRequest(url);
        } catch (Exception ex) {
        }
    }
}
