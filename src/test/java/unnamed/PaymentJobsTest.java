/*
 * Covers the fourth main-menu tab: the login it requires, the pay list, a top-up with a
 * denomination and number, a phone top-up with a balance lookup, and the balance and history
 * pages. Every payment here is refused for lack of balance, and each refusal adds a record element
 * to the demo user on the server. init snapshots demo's records before each test, and cleanUp
 * removes any record missing from that snapshot, so tests never see each other's records.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

import localserver.Store;

/** Jobs 22-24: 充值服务 (tab 4 of the main menu, login needed) against the local server stand-in. */
public class PaymentJobsTest {
    /**
     * Demo's record elements before the test; cleanUp uses contains on this list to tell old
     * records from new ones.
     */
    private List<Element> records;

    @Before
    public void init() {
        Emu.init();
        records = Store.kids(Emu.server.store.find("user", "uid", "demo"), "record");
    }

    @After
    public void cleanUp() throws Exception {
        Emu.cleanUp();
        Element demo = Emu.server.store.find("user", "uid", "demo");
        for (Element e : Store.kids(demo, "record")) {
            if (!records.contains(e)) {
                demo.removeChild(e);
            }
        }
    }

    /** The pay list, opened from tab 4 of the main menu, logged in as demo. */
    private static PayScreen payList() throws Exception {
        Emu.menu("demo", "demo123");
        Emu.key(AppConfig.keyRight);
        Emu.key(AppConfig.keyRight);
        Emu.key(AppConfig.keyFire); // 打开 充值服务
        return (PayScreen) Emu.await(PayScreen.class);
    }

    /** On the pay password prompt: the password typed, then 确定; returns the answer shown. */
    private static String payWith(String password) throws Exception {
        FriendPasswordScreen prompt = (FriendPasswordScreen) Emu.await(FriendPasswordScreen.class);
        Emu.key(AppConfig.keyLeftSoft);
        assertEquals("请输入密码！", Emu.message());
        Emu.key(AppConfig.keyLeftSoft);
        assertSame(prompt, Emu.await(FriendPasswordScreen.class));
        Emu.type(password);
        Emu.key(AppConfig.keyLeftSoft); // 确定
        return Emu.message();
    }

    /**
     * Reads demo's first record child, which the tests treat as the newest one.
     */
    private static String lastRecord() {
        return Store.kids(Emu.server.store.find("user", "uid", "demo"), "record").get(0).getTextContent();
    }

    @Test
    public void paymentNeedsLoginAndIsAnsweredUnpaid() throws Exception {
        MainMenuScreen menu = Emu.menu(null, null);
        Emu.key(AppConfig.keyRight);
        Emu.key(AppConfig.keyRight);
        Emu.key(AppConfig.keyFire); // 充值服务, logged out
        // Logged out, the tab opens the menu's own login screen; Emu.cleanUp then resets before
        // payList starts again logged in.
        assertSame(menu.loginScreen, Emu.await(LoginPage.class));
        Emu.cleanUp();

        PayScreen list = payList();
        assertEquals(3, list.getItemCount());
        assertEquals("Q币充值", ((LabeledItem) list.listItems.elementAt(1)).getTitle());
        Emu.key(AppConfig.keyDown);
        Emu.key(AppConfig.keyFire); // 打开 Q币充值
        PaymentScreen pay = (PaymentScreen) Emu.await(PaymentScreen.class);
        // Pressing OK before choosing a denomination, and again before entering the number, each
        // gives its own message, which the left soft key closes.
        Emu.key(AppConfig.keyLeftSoft);
        assertEquals("请选择面额！", Emu.message());
        Emu.key(AppConfig.keyLeftSoft);
        Emu.choose("30个Q币"); // 面额
        // Choosing the 30 item puts only the number into amountText.
        assertEquals("30", pay.amountText.text);
        Emu.key(AppConfig.keyLeftSoft);
        assertEquals("请输入QQ号码！", Emu.message());
        Emu.key(AppConfig.keyLeftSoft);
        Emu.key(AppConfig.keyDown);
        Emu.type("12345");
        Emu.key(AppConfig.keyLeftSoft); // 确定
        assertEquals("您的账户余额不足，支付失败！", payWith("888888"));
        // substring(17) drops the record's leading date and time: 16 characters plus a space, as
        // the history row shows.
        assertEquals("Q币充值 30个Q币 (12345) 30元 失败(余额不足)", lastRecord().substring(17));
        Emu.key(AppConfig.keyLeftSoft);
        assertSame(pay, Emu.await(PaymentScreen.class));
        Emu.key(AppConfig.keyRightSoft);
        assertSame(list, Emu.await(PayScreen.class));
    }

    @Test
    public void payListIsBuiltEmptyWithoutTheServer() throws Exception {
        Emu.menu("demo", "demo123");
        // releaseList drops the cached list, so the PayScreen constructor fetches again, and
        // Emu.offline makes that fetch fail.
        PayScreen.releaseList(); // as at logout: the next list is fetched
        assertEquals(0, Emu.offline(PayScreen::new).getItemCount());
    }

    @Test
    public void telecomBalanceQueryAndRecharge() throws Exception {
        payList();
        Emu.key(AppConfig.keyFire); // 打开 手机话费充值
        RechargeScreen recharge = (RechargeScreen) Emu.await(RechargeScreen.class);
        assertEquals("移动 98折", recharge.typeField.value);
        // From the type field, two steps down pass the number field to the query button; the
        // single step up afterwards returns to the number field.
        Emu.key(AppConfig.keyDown);
        Emu.key(AppConfig.keyDown);
        Emu.key(AppConfig.keyFire); // 查询余额
        assertEquals("请输入手机号码！", Emu.message());
        Emu.key(AppConfig.keyLeftSoft);
        Emu.key(AppConfig.keyUp);
        Emu.type("13800138000");
        Emu.key(AppConfig.keyDown);
        Emu.key(AppConfig.keyFire); // 查询余额
        assertEquals("号码13800138000当前话费余额：-12.30元", Emu.message());
        assertEquals("-12.30", recharge.balanceValue.text);
        assertEquals("13", recharge.amountField.value); // the debt, rounded up
        // A balance of -12.30 rounds up to 13 to pay; 13 × 98 / 100 = 12.74.
        assertEquals("12.74", recharge.payValue.text); // 13 at 98 per 100
        Emu.key(AppConfig.keyLeftSoft);
        assertSame(recharge, Emu.await(RechargeScreen.class));
        Emu.key(AppConfig.keyLeftSoft); // 确定
        assertEquals("您的账户余额不足，支付失败！", payWith("888888"));
        assertEquals("手机话费充值 移动 98折 (13800138000) 13元 失败(余额不足)", lastRecord().substring(17));
    }

    @Test
    public void balanceLevelAndHistoryAreShown() throws Exception {
        PayScreen list = payList();
        Emu.options("balance"); // 余额查询
        BalancePage balance = (BalancePage) Emu.await(BalancePage.class);
        assertEquals("手机号码：13800138000", ((TextLabel) balance.fields.elementAt(0)).text);
        // Fields 2 and 3 are label pairs, and child 1 of each holds the value.
        assertEquals("8.50", ((TextLabel) ((GroupWidget) balance.fields.elementAt(2)).children.elementAt(1)).text);
        assertEquals("2", ((TextLabel) ((GroupWidget) balance.fields.elementAt(3)).children.elementAt(1)).text);
        Emu.key(AppConfig.keyRightSoft);
        assertSame(list, Emu.await(PayScreen.class));

        Emu.options("history"); // 支付记录
        RechargeRecordScreen history = (RechargeRecordScreen) Emu.await(RechargeRecordScreen.class);
        assertEquals(1, history.getItemCount());
        // The only history row joins time, item, amount and result.
        assertEquals("2024-05-01 10:20 手机话费充值 50元 成功", ((LabeledItem) history.listItems.elementAt(0)).getTitle());
        Emu.key(AppConfig.keyRightSoft);
        assertSame(list, Emu.await(PayScreen.class));
    }
}
