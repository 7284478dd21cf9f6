package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import dadi.aouu.MIDletAouu;

/**
 * Test helper: MicroEmulator's default device (176x220) set up headless the way org.microemu.app.Headless
 * does it (a NoUi display component, the J2SE device, RMS in memory), without starting a MIDlet, then one
 * MIDletAouu built on it so BaseScreen has its canvas. Screens are then built and driven directly.
 */
public final class Emu {
    /** URLs handed to MIDlet.platformRequest, in order. */
    public static final Vector requests = new Vector();
    private static MIDletAouu midlet;
    /** The local server stand-in, reached through the proxy setting as in the start command. */
    public static localserver.Main server;

    public static synchronized MIDletAouu init() {
        if (midlet != null) {
            return midlet;
        }
        System.setProperty("java.awt.headless", "true");
        try {
            server = localserver.Main.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.server.getAddress().getPort()));
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return Emu.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { requests.addElement(url); return false; }
        };
        Common emulator = new Common(context) {
            {
                try { // the JAD the build makes (MIDlet-Version is AppConfig.midletVersion)
                    jad.read(new java.io.FileInputStream("target/aouu.jad"));
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        emulator.initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        midlet = new MIDletAouu();
        MIDletBridge.setCurrentMIDlet(midlet);
        return midlet;
    }

    /**
     * What the phone shows: the canvas, or an InputBox / SelectionList over it. Display.setCurrent is
     * carried out on the emulator's event thread, so this first waits for the events queued before it.
     */
    public static Displayable current() throws InterruptedException {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        synchronized (done) {
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            });
            while (!ran[0]) {
                done.wait(5000);
            }
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Starts the app as the phone does (MIDletAouu.startApp on an empty canvas). */
    public static void start() {
        init();
        MIDletAouu.screens.current = null;
        midlet.startApp();
    }

    /** Waits until the canvas shows a screen of that class, and returns it. */
    public static BaseScreen await(Class shown) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            BaseScreen s = MIDletAouu.screens.current;
            if (shown.isInstance(s)) {
                return s;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + shown.getName() + ", showing " + MIDletAouu.screens.current);
    }

    /** Presses the key. */
    public static void key(int code) {
        MIDletAouu.screens.keyPressed(code);
    }

    /** On an open options menu (ResourceMenu) or submenu (SelectScreen): the number key of the item sending cmd. */
    public static void pick(String cmd) {
        BaseScreen s = MIDletAouu.screens.current;
        Vector cmds = s instanceof SelectScreen ? ((SelectScreen) s).labels : ((ResourceMenu) s).itemKeys;
        if (cmds.indexOf(cmd) < 0) {
            throw new AssertionError(cmd + " not in " + cmds);
        }
        key('1' + cmds.indexOf(cmd));
    }

    /** FIRE on the focused field, then the text typed into the InputBox shown and OK. */
    public static void type(String text) throws InterruptedException {
        key(AppConfig.codeAborted);
        InputBox box = (InputBox) current();
        box.setString(text);
        box.commandAction(box.okCommand, box);
    }

    /** The text of the message shown (a ConfirmScreen), waited for. */
    public static String message() throws InterruptedException {
        return ((ConfirmScreen) await(ConfirmScreen.class)).messageLabel.text;
    }
}
