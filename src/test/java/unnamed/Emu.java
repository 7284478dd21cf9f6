package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.pim.PIM;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.cldc.sms.Connection;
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
    /** Whether the MIDlet told the emulator it is destroyed (notifyDestroyed); the emulator then does nothing more. */
    public static boolean destroyed;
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

            public void notifyDestroyed(org.microemu.MIDletContext context) {
                destroyed = true;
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

    /**
     * Starts the app past the first-run tip and waits for the splash's work (auto-login, notices): the main
     * menu, under the LoginPage unless credentials are saved and 自动登录 is on.
     */
    public static MainMenuScreen launch() throws Exception {
        init();
        AppUtils.saveRecords("RS_TIPS", new String[] { "1" });
        start();
        final BaseScreen splash = MIDletAouu.screens.current;
        until(() -> ((SplashScreen) splash).items == null);
        if (UserSession.loadSavedCredentials().length == 0 || !Settings.isEnabled()) {
            return (MainMenuScreen) await(LoginPage.class).parent;
        }
        return (MainMenuScreen) await(MainMenuScreen.class);
    }

    /** The main menu shown: logged in as uid by auto-login (its credentials saved) or, uid null, left the LoginPage (返回). */
    public static MainMenuScreen menu(String uid, String ps) throws Exception {
        if (uid != null) {
            UserSession.saveCredentials(uid, ps);
        }
        MainMenuScreen menu = launch();
        if (uid == null) {
            options("home");
        }
        assertTrue(MIDletAouu.screens.current == menu && UserSession.isLoggedIn() == (uid != null));
        return menu;
    }

    /** Leaves no state behind: logged out, credentials forgotten, the tip's and the given record stores deleted, SMS and requests cleared. */
    public static void cleanUp(String... stores) {
        UserSession.logout();
        UserSession.clearSavedCredentials();
        UserSession.cmServiceFlag = false; // a login reply's cmserviceflag=1 sets it for the run
        for (String rs : stores) {
            delete(rs);
        }
        delete("RS_TIPS");
        Connection.SENT.removeAllElements();
        requests.removeAllElements();
    }

    private static void delete(String rs) {
        try {
            RecordStore.deleteRecordStore(rs);
        } catch (Exception e) { // not made
        }
    }

    /** The step's result, called with the local server out of reach (the proxy's port closed), as on a phone without network. */
    public static <T> T offline(Callable<T> step) throws Exception {
        String port = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            return step.call();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Waits (5 s at most) until done. */
    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** Waits until the list shows that page notice, and no progress screen over it. */
    public static void page(TabbedPage list, String notice) throws Exception {
        until(() -> notice.equals(list.centerLabel.text) && MIDletAouu.screens.current == list);
    }

    /** The tab names of a page, each followed by ';'. */
    public static String tabs(TabbedPage page) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < page.tabs.size(); i++) {
            b.append(((TextLabel) page.tabs.elementAt(i)).text).append(';');
        }
        return b.toString();
    }

    /** The titles of a list's rows, trimmed, each followed by ';'. */
    public static String rows(ItemListView list) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < list.getItemCount(); i++) {
            b.append(((LabeledItem) list.listItems.elementAt(i)).getTitle().trim()).append(';');
        }
        return b.toString();
    }

    /** The last SMS sent, {number, text}. */
    public static String[] sms() {
        return (String[]) Connection.SENT.lastElement();
    }

    /** The phone's contact book from now on: a new vCard file named by pim.contacts. */
    public static void book(String vcards) throws Exception {
        File f = File.createTempFile("book", ".vcf");
        FileOutputStream out = new FileOutputStream(f);
        out.write(vcards.getBytes("UTF-8"));
        out.close();
        f.deleteOnExit();
        System.setProperty("pim.contacts", f.getPath());
        PIM.getInstance();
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

    /** Left soft key (options), then the items picked in the menu and its submenus. */
    public static void options(String... items) {
        key(AppConfig.keyLeftSoft);
        for (String item : items) {
            pick(item);
        }
    }

    /** FIRE on the focused field, then the text typed into the InputBox shown and OK. */
    public static void type(String text) throws InterruptedException {
        key(AppConfig.keyFire);
        input(text);
    }

    /** The text typed into the InputBox shown, and OK. */
    public static void input(String text) throws InterruptedException {
        InputBox box = (InputBox) current();
        box.setString(text);
        box.commandAction(box.okCommand, box);
    }

    /** FIRE on the focused option field, and that option picked in the SelectionList shown. */
    public static void choose(String option) throws InterruptedException {
        key(AppConfig.keyFire);
        SelectionList list = (SelectionList) current();
        list.setSelectedIndex(list.items.indexOf(option), true);
        list.commandAction(list.okCommand, list);
    }

    /** The text of the message shown (a ConfirmScreen), waited for. */
    public static String message() throws InterruptedException {
        return ((ConfirmScreen) await(ConfirmScreen.class)).messageLabel.text;
    }
}
