/*
 * Checks the mobile-services flow offered in the options menu for demo: the tabbed service list, a
 * service page, and the form that requests a verification code and submits it. The correct code is
 * read from the yzm element the server stores under demo. A successful submission adds a
 * subscription element, and cleanUp removes every one after the test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

import localserver.Store;

/** Job 25: 移动业务, offered in the options menu when the login reply's cmserviceflag is 1. */
public class ServiceJobsTest {

    @After
    public void cleanUp() throws Exception {
        Emu.cleanUp();
        Element demo = Emu.server.store.find("user", "uid", "demo");
        for (Element e : Store.kids(demo, "subscription")) {
            demo.removeChild(e);
        }
    }

    @Test
    public void serviceCodeIsRequestedAndSubmissionAnswered() throws Exception {
        Emu.menu("demo", "demo123");
        Emu.options("cm-service"); // 移动业务
        ServiceListScreen services = (ServiceListScreen) Emu.await(ServiceListScreen.class);
        assertEquals("彩云通讯录", ((TextLabel) services.tabs.elementAt(0)).text);
        // Emu.rows joins the row titles, each followed by ';'.
        assertEquals("通讯录云备份;来电提醒;", Emu.rows(services));
        Emu.key(AppConfig.keyRight); // tab 手机报
        assertEquals("新闻早晚报;", Emu.rows(services));
        // Left brings back the first tab before its first row is opened.
        Emu.key(AppConfig.keyLeft);

        Emu.key(AppConfig.keyFire); // 打开 通讯录云备份
        BusinessMenuScreen page = (BusinessMenuScreen) Emu.await(BusinessMenuScreen.class);
        assertEquals("每月 2 元，通讯录自动备份到云端。", ((TextLabel) page.fields.elementAt(0)).text);
        Emu.key(AppConfig.keyLeftSoft); // 办理业务
        BusinessFormPage form = (BusinessFormPage) Emu.await(BusinessFormPage.class);
        // Down reaches the code button; firing with the number still empty gives a message, and up
        // then returns to the number field.
        Emu.key(AppConfig.keyDown);
        Emu.key(AppConfig.keyFire); // 获取验证码
        assertEquals("请输入手机号码！", Emu.message());
        Emu.key(AppConfig.keyLeftSoft);
        Emu.key(AppConfig.keyUp);
        Emu.type("13800138000");
        Emu.key(AppConfig.keyDown);
        Emu.key(AppConfig.keyFire); // 获取验证码
        assertEquals("验证码发送成功！", Emu.message());
        Element demo = Emu.server.store.find("user", "uid", "demo");
        // The server keeps the issued code together with the number it was sent to.
        Element code = Store.kids(demo, "yzm").get(0);
        assertEquals("13800138000", code.getAttribute("mobile"));
        Emu.key(AppConfig.keyLeftSoft);
        Emu.key(AppConfig.keyDown);
        Emu.key(AppConfig.keyLeftSoft); // 确定
        assertEquals("请输入短信验证码！", Emu.message());
        Emu.key(AppConfig.keyLeftSoft);
        // A wrong code must be refused before the stored code is typed.
        Emu.type("0000");
        Emu.key(AppConfig.keyLeftSoft);
        assertEquals("验证码错误", Emu.message());
        Emu.key(AppConfig.keyLeftSoft);
        Emu.type(code.getAttribute("code"));
        Emu.key(AppConfig.keyLeftSoft);
        assertEquals("业务办理成功！", Emu.message());
        List<Element> subs = Store.kids(demo, "subscription");
        // The subscription's service attribute records which service was taken.
        assertEquals("1", subs.get(0).getAttribute("service"));
        Emu.key(AppConfig.keyLeftSoft); // 确定: back to the service's page
        assertSame(page, Emu.await(BusinessMenuScreen.class));
        Emu.key(AppConfig.keyRightSoft);
        assertSame(services, Emu.await(ServiceListScreen.class));
    }

    @Test
    public void serviceListIsBuiltEmptyWithoutTheServer() throws Exception {
        Emu.menu("demo", "demo123");
        // serviceData is a static cache. It is cleared by reflection so the constructor has to
        // fetch, and Emu.offline makes that fetch fail, leaving no tabs and no rows.
        Field cache = ServiceListScreen.class.getDeclaredField("serviceData");
        cache.setAccessible(true);
        cache.set(null, null); // nothing fetched yet, as after the start
        ServiceListScreen services = Emu.offline(ServiceListScreen::new);
        assertEquals("", Emu.tabs(services));
        assertEquals(0, services.getItemCount());
    }
}
