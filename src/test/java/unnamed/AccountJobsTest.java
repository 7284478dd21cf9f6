package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emu.key;
import static unnamed.Emu.pick;
import static unnamed.Emu.type;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;
import org.w3c.dom.Element;

import dadi.aouu.MIDletAouu;

/** Jobs 3-9: register, log in / auto-login, log out, change password, account and system settings, bind SMS. */
public class AccountJobsTest {
    private final Element demo = demo();

    private static Element demo() {
        Emu.init();
        return Emu.server.store.user("demo");
    }

    @Before
    public void fresh() {
        Connection.SENT.removeAllElements();
        AppUtils.saveRecords("RS_TIPS", new String[] { "1" });
    }

    @After
    public void cleanUp() throws Exception {
        UserSession.logout();
        UserSession.clearSavedCredentials();
        UserSession.cmServiceFlag = false;
        for (String rs : new String[] { "RS_TIPS", "aouu.setting" }) {
            try {
                RecordStore.deleteRecordStore(rs);
            } catch (Exception e) {
            }
        }
        Settings.loadSettings();
        demo.setAttribute("ps", "demo123");
        demo.setAttribute("alias", "小星");
        Element added = Emu.server.store.user("newuser8");
        if (added != null) {
            added.getParentNode().removeChild(added);
        }
    }

    /** Starts the app; with credentials saved and 自动登录 on it logs in and shows the menu, else the login page. */
    static MainMenuScreen start() throws Exception {
        Emu.start();
        final BaseScreen splash = MIDletAouu.screens.current;
        until(() -> ((SplashScreen) splash).items == null); // its work done (auto-login, notices)
        if (UserSession.loadSavedCredentials().length == 0 || !Settings.isEnabled()) {
            return (MainMenuScreen) Emu.await(LoginPage.class).parent;
        }
        return (MainMenuScreen) Emu.await(MainMenuScreen.class);
    }

    static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** Whether the message shown is text. */
    static boolean shows(String text) {
        BaseScreen s = MIDletAouu.screens.current;
        return s instanceof ConfirmScreen && text.equals(((ConfirmScreen) s).messageLabel.text);
    }

    private static String[] lastSms() {
        return (String[]) Connection.SENT.lastElement();
    }

    private static void logIn(String user, String password) throws Exception {
        Emu.await(LoginPage.class);
        type(user);
        key(AppConfig.codeInvalid);
        type(password);
        key(AppConfig.codeFailed);
        pick("return"); // 登录
    }

    @Test
    public void registerStoresTheUserLogsInAndSendsTheBindingSms() throws Exception {
        MainMenuScreen menu = start();
        key(AppConfig.codeFailed);
        pick("register"); // 免费注册
        Emu.await(RegisterScreen.class);
        type("newuser8");
        key(AppConfig.codeInvalid);
        type("secret8");
        key(AppConfig.codeInvalid);
        type("secret8");
        key(AppConfig.codeFailed); // 注册
        assertTrue(Emu.message().startsWith("  恭喜您! 注册成功!"));
        assertEquals("secret8", Emu.server.store.user("newuser8").getAttribute("ps"));
        assertArrayEquals(new String[] { "10000000000", "BD#newuser8#secret8#" }, lastSms());
        assertEquals("newuser8", UserSession.getAccount());
        key(AppConfig.codeFailed); // 确定
        assertSame(menu, MIDletAouu.screens.current);
        assertTrue(menu.menu.itemKeys.contains("logout"));
    }

    @Test
    public void registerRefusesATakenName() throws Exception {
        RegisterScreen reg = new RegisterScreen();
        MIDletAouu.setScreen(reg);
        type("demo");
        key(AppConfig.codeInvalid);
        type("secret8");
        key(AppConfig.codeInvalid);
        type("secret8");
        key(AppConfig.codeFailed);
        assertEquals("demo用户名被占用, 请重新输入", Emu.message());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void loginKeepsTheReplyAndRebuildsTheMenu() throws Exception {
        final MainMenuScreen menu = start();
        logIn("demo", "demo123");
        until(() -> menu.menu.itemKeys.contains("logout"));
        assertSame(menu, MIDletAouu.screens.current);
        assertEquals("小星", UserSession.getAlias());
        assertEquals("8.50", UserSession.getBalance());
        assertEquals("13800138000", UserSession.getMobile());
    }

    @Test
    public void aBadPasswordShowsTheServerAnswerAndReturnsToTheLoginPage() throws Exception {
        start();
        logIn("demo", "wrong1");
        assertEquals("密码错误", Emu.message());
        key(AppConfig.codeFailed);
        Emu.await(LoginPage.class);
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void anUnboundLoginOffersTheBindingSms() throws Exception {
        start();
        logIn("tester", "test123");
        assertTrue(Emu.message().startsWith("尊敬的用户"));
        key(AppConfig.codeFailed); // 确定
        until(() -> shows("发送短信成功!"));
        assertArrayEquals(new String[] { "13800000000", "BD#tester#test123#" }, lastSms());
    }

    @Test
    public void forgotPasswordSendsTheSms() throws Exception {
        start();
        MIDletAouu.setScreen(((LoginPage) MIDletAouu.screens.current).parent);
        key(AppConfig.codeFailed);
        pick("login"); // 登录选项
        pick("password"); // 忘记密码
        assertTrue(Emu.message().startsWith("将调用本机发送一条短信取回密码"));
        key(AppConfig.codeFailed);
        until(() -> shows("短信已经发送，请留意系统回复"));
        assertArrayEquals(new String[] { "13800000000", "MM" }, lastSms());
    }

    @Test
    public void autoLoginAtStartThenLogOutForgetsTheCredentials() throws Exception {
        UserSession.saveCredentials("demo", "demo123");
        MainMenuScreen menu = start();
        assertEquals("demo", UserSession.getAccount());
        key(AppConfig.codeFailed);
        pick("logout"); // 注销登录
        assertFalse(UserSession.isLoggedIn());
        assertEquals(0, UserSession.loadSavedCredentials().length);
        assertTrue(menu.menu.itemKeys.contains("login"));
        assertFalse(menu.menu.itemKeys.contains("logout"));
    }

    /** Logged in as demo by auto-login at the start, then 设置 > 账户设置. */
    private SettingsForm accountSettings() throws Exception {
        UserSession.saveCredentials("demo", "demo123");
        start();
        return reopenAccountSettings();
    }

    private SettingsForm reopenAccountSettings() throws Exception {
        key(AppConfig.codeFailed);
        pick("setting"); // 设置
        pick("usersetting"); // 账户设置
        return (SettingsForm) Emu.await(SettingsForm.class);
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
        accountSettings();
        key(AppConfig.codeFailed);
        pick("password"); // 修改密码
        Emu.await(ChangePasswordForm.class);
        type("demo12");
        key(AppConfig.codeInvalid);
        type("newpass8");
        key(AppConfig.codeInvalid);
        type("newpass8");
        key(AppConfig.codeFailed); // 确定
        assertEquals("旧密码错误！", Emu.message());
        assertEquals("demo123", demo.getAttribute("ps"));
        key(AppConfig.codeFailed);
        key(AppConfig.codeInvalid); // wraps to 旧密码
        type("demo123");
        key(AppConfig.codeFailed);
        assertEquals("密码修改成功！", Emu.message());
        assertEquals("newpass8", demo.getAttribute("ps"));
        assertEquals(1, UserSession.login("demo", "newpass8"));
        assertEquals("demo:newpass8", UserSession.loadSavedCredentials()[0] + ":" + UserSession.loadSavedCredentials()[1]);
    }

    @Test
    public void nicknameIsSavedToTheServerAndBindSendsTheSms() throws Exception {
        accountSettings();
        for (int i = 0; i < 4; i++) {
            key(AppConfig.codeInvalid); // to 昵称
        }
        type("星星8");
        key(AppConfig.codeFailed);
        pick("save"); // 保存
        assertEquals("成功保存!", Emu.message());
        assertEquals("星星8", demo.getAttribute("alias"));
        assertEquals("星星8", UserSession.getAlias());
        key(AppConfig.codeFailed); // back to the menu
        Emu.await(MainMenuScreen.class);

        reopenAccountSettings();
        key(AppConfig.codeFailed);
        pick("bindding"); // 绑定手机
        assertEquals("绑定当前手机？", Emu.message());
        key(AppConfig.codeFailed);
        until(() -> shows("成功绑定手机号码:13800138000"));
        assertArrayEquals(new String[] { "12300000000", "CBD#demo#demo123" }, lastSms());
    }

    @Test
    public void autoLoginOffIsStoredAndHonouredAtTheNextStart() throws Exception {
        UserSession.saveCredentials("demo", "demo123");
        start();
        key(AppConfig.codeFailed);
        pick("setting");
        pick("syssetting"); // 系统设置
        SettingsScreen sys = (SettingsScreen) Emu.await(SettingsScreen.class);
        key(AppConfig.codeAborted);
        SelectionList choice = (SelectionList) Emu.current();
        choice.setSelectedIndex(1, true); // 否
        choice.commandAction(choice.okCommand, choice);
        key(AppConfig.codeFailed); // 保存
        assertEquals("保存成功!", Emu.message());
        key(AppConfig.codeFailed);
        Emu.await(MainMenuScreen.class);
        RecordStore rs = RecordStore.openRecordStore("aouu.setting", false);
        assertEquals(0, rs.getRecord(1)[0]);
        rs.closeRecordStore();

        UserSession.logout();
        Emu.start(); // credentials still saved, but no auto-login
        Emu.await(LoginPage.class);
        assertFalse(UserSession.isLoggedIn());
    }
}
