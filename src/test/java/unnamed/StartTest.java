/*
 * Starts the app through Emu.start and checks the first-run tip, the version check, exit and the
 * key settings. The tip's skip flag is kept in the RS_TIPS record store. Key codes are kept both
 * in RS_KEY_SETTING and in AppConfig's static key fields. So cleanUp clears the stored keys, puts
 * the defaults back into AppConfig and resets the server version.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import dadi.aouu.MIDletAouu;

/** Jobs 1, 2, 31, 32: the start through MIDletAouu.startApp against the local server stand-in. */
public class StartTest {
    /**
     * Key codes in setKeys order: left soft, right soft, left, right, up, down, fire.
     */
    private static final int[] DEFAULT_KEYS = { -6, -7, -3, -4, -1, -2, -5 };

    @After
    public void cleanUp() throws Exception {
        Emu.cleanUp("RS_KEY_SETTING");
        setKeys(DEFAULT_KEYS);
        // The update test raises the server version, so it is set back here.
        Emu.server.store.root.getElementsByTagName("version").item(0).setTextContent("1.0.0");
    }

    private static void setKeys(int[] k) {
        AppConfig.keyLeftSoft = k[0];
        AppConfig.keyRightSoft = k[1];
        AppConfig.keyLeft = k[2];
        AppConfig.keyRight = k[3];
        AppConfig.keyUp = k[4];
        AppConfig.keyDown = k[5];
        AppConfig.keyFire = k[6];
    }

    @Test
    public void firstRunTipIsRememberedThenMainMenuWithServerTexts() throws Exception {
        Emu.start();
        BindTipScreen tip = (BindTipScreen) Emu.await(BindTipScreen.class);
        MIDletAouu.screens.keyPressed(AppConfig.keyDown); // down to the check box
        MIDletAouu.screens.keyPressed(AppConfig.keyFire); // tick it
        assertTrue(tip.message.checked);
        MIDletAouu.screens.keyPressed(AppConfig.keyLeftSoft); // 继续
        LoginPage login = (LoginPage) Emu.await(LoginPage.class);
        MainMenuScreen menu = (MainMenuScreen) login.parent;
        // The tab descriptions are the server's texts, loaded during the start.
        assertEquals("精品游戏、软件、主题免费下载", menu.tabDescriptions[1]);

        Emu.start(); // the next start skips the tip
        assertTrue(MIDletAouu.screens.current instanceof SplashScreen);
        Emu.await(LoginPage.class);
    }

    @Test
    public void newerServerVersionOffersTheUpdate() throws Exception {
        // Marking the tip as seen lets the start go straight on to the version check.
        AppUtils.saveRecords("RS_TIPS", new String[] { "1" });
        Emu.server.store.root.getElementsByTagName("version").item(0).setTextContent("9.0.0");
        Emu.start();
        ConfirmScreen prompt = (ConfirmScreen) Emu.await(ConfirmScreen.class);
        assertEquals("发现新版本 9.0.0, 更新版本吗? ", prompt.messageLabel.text);
        MIDletAouu.screens.keyPressed(AppConfig.keyLeftSoft); // 确定
        // The pause lets the platform request be recorded after OK before it is read.
        Thread.sleep(200);
        assertEquals("http://app.partner.example/dl/aouu.jad", Emu.requests.lastElement());
    }

    @Test
    public void exitAsksThenDestroysTheMidlet() throws Exception {
        MIDletAouu midlet = Emu.init();
        // The context is kept so the finally block can register it again.
        MIDletContext context = MIDletBridge.getMIDletContext(midlet);
        Emu.menu(null, null);
        Emu.options("exit"); // 退出
        assertEquals("确定要退出手机星聚？\nhttp://www.mobile-app.example", Emu.message());
        try {
            Emu.key(AppConfig.keyLeftSoft); // 确定
            assertTrue(Emu.destroyed);
            assertNull(MIDletAouu.instance);
        } finally {
            Emu.destroyed = false;
            MIDletAouu.instance = midlet;
            MIDletBridge.registerMIDletContext(context);
        }
    }

    @Test
    public void keySettingsAreStoredAndUsedAtTheNextStart() throws Exception {
        Emu.start();
        BindTipScreen tip = (BindTipScreen) Emu.await(BindTipScreen.class);
        for (int i = 0; i < 3; i++) {
            MIDletAouu.screens.keyPressed(42); // '*' three times
        }
        assertSame(tip.keySettingScreen, MIDletAouu.screens.current);
        // Seven presses assign the seven keys in setKeys order; after the last one, the tip is
        // current again.
        int[] keys = { 101, 102, 103, 104, 105, 106, 107 };
        for (int i = 0; i < keys.length; i++) {
            MIDletAouu.screens.keyPressed(keys[i]);
        }
        assertSame(tip, MIDletAouu.screens.current);
        assertEquals("101", AppUtils.loadRecords("RS_KEY_SETTING")[0]);
        assertEquals("107", AppUtils.loadRecords("RS_KEY_SETTING")[6]);

        // AppConfig is reset first, so the asserts show that the stored codes were read back at
        // the next start rather than left over.
        setKeys(DEFAULT_KEYS);
        AppUtils.saveRecords("RS_TIPS", new String[] { "1" });
        Emu.start();
        Emu.await(LoginPage.class);
        assertEquals(101, AppConfig.keyLeftSoft);
        assertEquals(107, AppConfig.keyFire);
    }
}
