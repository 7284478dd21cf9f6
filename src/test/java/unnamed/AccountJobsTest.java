/*
 * JUnit tests that drive the app through the Emu harness: they launch it, type text, press keys
 * and pick options. Each test then checks the message shown, the emulated server's user elements,
 * the SMS recorded by Emu.sms and the state of UserSession. Some results arrive asynchronously, so
 * those tests poll with Emu.until or Emu.await before asserting. The demo field initializer and
 * the @After method bracket every test, so a test may change demo's password or alias, create a
 * user or change settings without affecting the next test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emu.key;
import static unnamed.Emu.options;
import static unnamed.Emu.type;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

import dadi.aouu.MIDletAouu;

/** Jobs 3-9: register, log in / auto-login, log out, change password, account and system settings, bind SMS. */
public class AccountJobsTest {
    /**
     * JUnit builds a new instance for each test method, so this initializer runs Emu.init before
     * every test.
     */
    private final Element demo = demo();
    /**
     * Name of a user a test may create; quick-register replaces it with the name the server chose,
     * so cleanUp deletes the right one.
     */
    private String added = "newuser8";

    private static Element demo() {
        Emu.init();
        return Emu.server.store.user("demo");
    }

    @After
    public void cleanUp() throws Exception {
        // Clears the settings store and reloads it, so saved settings from one test do not reach
        // the next.
        Emu.cleanUp("aouu.setting");
        Settings.loadSettings();
        // Puts back the demo values that the password and nickname tests change.
        demo.setAttribute("ps", "demo123");
        demo.setAttribute("alias", "小星");
        Element added = Emu.server.store.user(this.added);
        // Null means no test created the user.
        if (added != null) {
            added.getParentNode().removeChild(added);
        }
    }

    /** Whether the message shown is text. */
    static boolean shows(String text) {
        // True only when the current screen is a ConfirmScreen whose label equals text exactly;
        // Emu.until polls it to wait for asynchronous results.
        BaseScreen s = MIDletAouu.screens.current;
        return s instanceof ConfirmScreen && text.equals(((ConfirmScreen) s).messageLabel.text);
    }

    private static void logIn(String user, String password) throws Exception {
        Emu.await(LoginPage.class);
        // The account is typed into the first field and the password, after keyDown, into the
        // next.
        type(user);
        key(AppConfig.keyDown);
        type(password);
        options("return"); // 登录
    }

    @Test
    public void registerStoresTheUserLogsInAndSendsTheBindingSms() throws Exception {
        MainMenuScreen menu = Emu.launch();
        options("register"); // 免费注册
        Emu.await(RegisterScreen.class);
        type("newuser8");
        key(AppConfig.keyDown);
        type("secret8");
        key(AppConfig.keyDown);
        type("secret8");
        key(AppConfig.keyLeftSoft); // 注册
        // Registration stores the password on the server, sends the binding SMS and logs the new
        // user in before the message appears.
        assertTrue(Emu.message().startsWith("  恭喜您! 注册成功!"));
        assertEquals("secret8", Emu.server.store.user("newuser8").getAttribute("ps"));
        assertArrayEquals(new String[] { "10000000000", "BD#newuser8#secret8#" }, Emu.sms());
        assertEquals("newuser8", UserSession.getAccount());
        key(AppConfig.keyLeftSoft); // 确定
        // Confirming returns to the same menu instance, which now offers logout.
        assertSame(menu, MIDletAouu.screens.current);
        assertTrue(menu.menu.itemKeys.contains("logout"));
    }

    @Test
    public void quickRegisterTakesTheServersNameLogsInAndSendsTheBindingSms() throws Exception {
        MainMenuScreen menu = Emu.launch();
        options("quick-register"); // 快速注册
        // Splitting on the two labels yields the header, the name and the password. Example: "
        // 恭喜您! 注册成功!\n  用户名: u1\n  密码: p1" gives the array ["  恭喜您! 注册成功!", "u1", "p1"].
        String[] shown = Emu.message().split("\n  用户名: |\n  密码: ");
        // The name is stored before any assertion, so cleanUp removes the user even if a later
        // check fails.
        added = shown[1];
        assertEquals("  恭喜您! 注册成功!", shown[0]);
        assertEquals(shown[2], Emu.server.store.user(added).getAttribute("ps"));
        assertArrayEquals(new String[] { "13800000000", "BD#" + added + "#" + shown[2] + "#" }, Emu.sms());
        assertEquals(added, UserSession.getAccount());
        key(AppConfig.keyLeftSoft); // 确定
        assertSame(menu, MIDletAouu.screens.current);
        assertTrue(menu.menu.itemKeys.contains("logout"));
    }

    /** 注册 refuses, on the field at fault: no name, passwords that differ, a short name, a name the server has. */
    @Test
    public void registerRefusesBadInputOnTheFieldAtFault() throws Exception {
        RegisterScreen reg = new RegisterScreen();
        MIDletAouu.setScreen(reg);
        // The first refusal comes while every field is still empty.
        refused(reg, "请输入用户名!", reg.userNameField);
        type("ab");
        key(AppConfig.keyDown);
        type("secret8");
        key(AppConfig.keyDown);
        type("secret9");
        // Confirms that the earlier typing reached the name and password fields.
        assertEquals("ab secret8", reg.userNameField.value + " " + reg.passwordField.value);
        refused(reg, "两次输入的密码不一致!", reg.confirmPasswordField);
        // Focus is back on the confirmation field, and this makes the passwords agree, so the next
        // refusal is for the two-letter name.
        type("secret8");
        refused(reg, "非法用户名, 请重新输入!", reg.userNameField);
        type("demo");
        refused(reg, "demo用户名被占用, 请重新输入", reg.userNameField);
        // No refused attempt logs anyone in.
        assertFalse(UserSession.isLoggedIn());
    }

    /** 注册 (left soft key): the message, then 确定 back on the register page at the field. */
    private static void refused(RegisterScreen reg, String message, FormField field) throws Exception {
        // Submits with the left soft key, checks the popup, then dismisses it and checks that
        // focus returned to the field at fault.
        key(AppConfig.keyLeftSoft);
        assertEquals(message, Emu.message());
        assertSame(reg.popup, MIDletAouu.screens.current);
        key(AppConfig.keyLeftSoft);
        assertSame(reg, MIDletAouu.screens.current);
        assertSame(field, reg.getFocused());
    }

    @Test
    public void loginKeepsTheReplyAndRebuildsTheMenu() throws Exception {
        final MainMenuScreen menu = Emu.launch();
        logIn("demo", "demo123");
        // Login finishes asynchronously, so the test waits for the menu to gain logout before
        // reading the session.
        Emu.until(() -> menu.menu.itemKeys.contains("logout"));
        assertSame(menu, MIDletAouu.screens.current);
        // These values come from the server's login reply for demo.
        assertEquals("小星", UserSession.getAlias());
        assertEquals("8.50", UserSession.getBalance());
        assertEquals("13800138000", UserSession.getMobile());
    }

    @Test
    public void aBadPasswordShowsTheServerAnswerAndReturnsToTheLoginPage() throws Exception {
        Emu.launch();
        logIn("demo", "wrong1");
        // The message is the server's own answer; dismissing it leads back to the login page.
        assertEquals("密码错误", Emu.message());
        key(AppConfig.keyLeftSoft);
        Emu.await(LoginPage.class);
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void anUnboundLoginOffersTheBindingSms() throws Exception {
        Emu.launch();
        logIn("tester", "test123");
        assertTrue(Emu.message().startsWith("尊敬的用户"));
        key(AppConfig.keyLeftSoft); // 确定
        // The tester account is unbound, and confirming sends the binding SMS asynchronously.
        Emu.until(() -> shows("发送短信成功!"));
        assertArrayEquals(new String[] { "13800000000", "BD#tester#test123#" }, Emu.sms());
    }

    @Test
    public void forgotPasswordSendsTheSms() throws Exception {
        Emu.launch();
        // Launch leaves the login page current; going back to its parent reaches the menu that
        // holds the login options.
        MIDletAouu.setScreen(((LoginPage) MIDletAouu.screens.current).parent);
        options("login", "password"); // 登录选项, 忘记密码
        assertTrue(Emu.message().startsWith("将调用本机发送一条短信取回密码"));
        key(AppConfig.keyLeftSoft);
        Emu.until(() -> shows("短信已经发送，请留意系统回复"));
        assertArrayEquals(new String[] { "13800000000", "MM" }, Emu.sms());
    }

    @Test
    public void autoLoginAtStartThenLogOutForgetsTheCredentials() throws Exception {
        // With saved credentials, launch logs in without the login page.
        UserSession.saveCredentials("demo", "demo123");
        MainMenuScreen menu = Emu.launch();
        assertEquals("demo", UserSession.getAccount());
        options("logout"); // 注销登录
        assertFalse(UserSession.isLoggedIn());
        // Logging out through the menu also clears the saved credentials, leaving an empty array.
        assertEquals(0, UserSession.loadSavedCredentials().length);
        assertTrue(menu.menu.itemKeys.contains("login"));
        assertFalse(menu.menu.itemKeys.contains("logout"));
    }

    @Test
    public void aPasswordWithMarkupAlsoSignsTheLaterRequests() throws Exception {
        // The password holds XML markup characters, and a later signed request must still succeed
        // with it.
        demo.setAttribute("ps", "a&b<c");
        Emu.menu("demo", "a&b<c");
        assertTrue(ServerApi.isSuccess(ServerApi.requestClient(XmlRequestBuilder.buildPayBalanceXml())));
    }

    /** Logged in as demo by auto-login at the start, then 设置 > 账户设置. */
    private SettingsForm accountSettings() throws Exception {
        Emu.menu("demo", "demo123");
        return reopenAccountSettings();
    }

    private SettingsForm reopenAccountSettings() throws Exception {
        options("setting", "usersetting"); // 设置, 账户设置
        return (SettingsForm) Emu.await(SettingsForm.class);
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
        accountSettings();
        options("password"); // 修改密码
        Emu.await(ChangePasswordForm.class);
        type("demo12");
        key(AppConfig.keyDown);
        type("newpass8");
        key(AppConfig.keyDown);
        type("newpass8");
        key(AppConfig.keyLeftSoft); // 确定
        // A wrong old password leaves the server's password unchanged.
        assertEquals("旧密码错误！", Emu.message());
        assertEquals("demo123", demo.getAttribute("ps"));
        key(AppConfig.keyLeftSoft);
        key(AppConfig.keyDown); // wraps to 旧密码
        type("demo123");
        key(AppConfig.keyLeftSoft);
        assertEquals("密码修改成功！", Emu.message());
        assertEquals("newpass8", demo.getAttribute("ps"));
        // The new password logs in, with 1 as the success result, and replaces the saved
        // credentials.
        assertEquals(1, UserSession.login("demo", "newpass8"));
        assertEquals("demo:newpass8", UserSession.loadSavedCredentials()[0] + ":" + UserSession.loadSavedCredentials()[1]);
    }

    @Test
    public void nicknameIsSavedToTheServerAndBindSendsTheSms() throws Exception {
        accountSettings();
        // Four presses move focus from the first field of the form to the nickname field.
        for (int i = 0; i < 4; i++) {
            key(AppConfig.keyDown); // to 昵称
        }
        type("星星8");
        options("save"); // 保存
        assertEquals("成功保存!", Emu.message());
        assertEquals("星星8", demo.getAttribute("alias"));
        assertEquals("星星8", UserSession.getAlias());
        key(AppConfig.keyLeftSoft); // back to the menu
        Emu.await(MainMenuScreen.class);

        // The form is opened again to reach the bind option.
        reopenAccountSettings();
        options("bindding"); // 绑定手机
        assertEquals("绑定当前手机？", Emu.message());
        key(AppConfig.keyLeftSoft);
        Emu.until(() -> shows("成功绑定手机号码:13800138000"));
        // The bind SMS has no trailing # and goes to a different number than the BD binding
        // messages.
        assertArrayEquals(new String[] { "12300000000", "CBD#demo#demo123" }, Emu.sms());
    }

    @Test
    public void autoLoginOffIsStoredAndHonouredAtTheNextStart() throws Exception {
        Emu.menu("demo", "demo123");
        options("setting", "syssetting"); // 设置, 系统设置
        Emu.await(SettingsScreen.class);
        // Sets the auto-login choice to off.
        Emu.choose("否"); // 自动登录
        key(AppConfig.keyLeftSoft); // 保存
        assertEquals("保存成功!", Emu.message());
        key(AppConfig.keyLeftSoft);
        Emu.await(MainMenuScreen.class);
        RecordStore rs = RecordStore.openRecordStore("aouu.setting", false);
        // After saving, auto-login off shows up as a first byte of 0 in record 1.
        assertEquals(0, rs.getRecord(1)[0]);
        rs.closeRecordStore();

        // Ends the session directly, without the menu, so the saved credentials survive the
        // restart.
        UserSession.logout();
        Emu.start(); // credentials still saved, but no auto-login
        Emu.await(LoginPage.class);
        assertFalse(UserSession.isLoggedIn());
    }
}
