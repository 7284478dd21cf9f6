/*
 * Drives the notice, help, about, suggestion and friend-recommendation screens from the main menu
 * with Emu key presses and menu options, then checks the widgets, record stores, requests and SMS
 * each flow leaves. State outlives a test in three places: the aouu.ntc record store, ReadCache's
 * static read list and the suggestion elements in the server store. cleanUp resets all three after
 * each test. The notice test relies on that persistence within itself, starting the menu twice to
 * see read marks survive a restart.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emu.key;
import static unnamed.Emu.options;
import static unnamed.Emu.type;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

import dadi.aouu.MIDletAouu;

/** Jobs 26-30: notices, help, suggestion, recommending the app to a friend, about. */
public class NoticeHelpJobsTest {

    /**
     * Runs after each test, so a notice opened or a suggestion stored by one test cannot change
     * the counts another test asserts.
     */
    @After
    public void cleanUp() throws Exception {
        Emu.cleanUp("aouu.ntc");
        // The read marks live in a static Vector on ReadCache that survives between tests; it is
        // reached by reflection and emptied in place.
        java.lang.reflect.Field read = ReadCache.class.getDeclaredField("readHashes");
        read.setAccessible(true);
        ((java.util.Vector) read.get(null)).removeAllElements();
        // Each stored suggestion is detached from its parent, so the suggestion test always finds
        // its own text at index 0.
        for (Element e : Emu.server.store.all("suggestion")) {
            e.getParentNode().removeChild(e);
        }
    }

    @Test
    public void noticesAreListedOpenedAndStayReadAcrossStarts() throws Exception {
        Emu.menu(null, null);
        options("notice"); // 系统公告
        NoticeListPage list = (NoticeListPage) Emu.await(NoticeListPage.class);
        assertEquals(2, list.getItemCount());
        assertEquals("欢迎使用手机星聚", list.getSelectedItem().getTitle());
        key(AppConfig.keyFire); // 打开
        NoticeDetailPage page = (NoticeDetailPage) Emu.await(NoticeDetailPage.class);
        assertEquals("时间：2024-05-01 09:00", ((TextLabel) page.fields.elementAt(1)).text);
        // Opening a notice writes one record to aouu.ntc; that record is what the next start uses
        // to mark the notice read.
        assertEquals(1, AppUtils.loadRecords("aouu.ntc").length);

        MainMenuScreen menu = Emu.menu(null, null); // the next start remembers it
        // ReadCache's cached tree holds the notices under its list child; only the opened notice
        // carries read=1, and the other has no attribute at all (null, not "0").
        TreeNode notices = ReadCache.getCached().findChild("list");
        assertEquals("1", ((TreeNode) notices.children.elementAt(0)).getAttribute("read"));
        assertNull(((TreeNode) notices.children.elementAt(1)).getAttribute("read"));
        key(Canvas.KEY_NUM5); // opens the unread one
        page = (NoticeDetailPage) Emu.await(NoticeDetailPage.class);
        assertEquals("时间：2024-04-28 10:00", ((TextLabel) page.fields.elementAt(1)).text);
        key(AppConfig.keyRightSoft);
        assertSame(menu, MIDletAouu.screens.current);
        // Opening the second notice adds a second record, one per opened notice.
        assertEquals(2, AppUtils.loadRecords("aouu.ntc").length);
    }

    @Test
    public void helpTopicsOpenTheirPages() throws Exception {
        Emu.menu(null, null);
        // The help list sits under the about submenu, so options is given both names.
        options("about", "help"); // 使用帮助
        HelpScreen help = (HelpScreen) Emu.await(HelpScreen.class);
        assertEquals(3, help.getItemCount());
        // Down then fire opens the second of the three topics.
        key(AppConfig.keyDown);
        key(AppConfig.keyFire);
        HelpPage page = (HelpPage) Emu.await(HelpPage.class);
        assertEquals("如何备份通讯录", ((TextLabel) page.fields.elementAt(0)).text);
        TextLabel body = (TextLabel) page.fields.elementAt(1);
        assertEquals(" \n登录后进入 号码管家，选择 备份 即可把通讯录保存到网络。", body.text);
        // The body is repeated six times so the page becomes taller than the screen; the text
        // alone would not scroll.
        body.setText(body.text + body.text + body.text + body.text + body.text + body.text);
        key(AppConfig.keyDown); // a page longer than the screen scrolls down, and back up to its top
        assertTrue(page.scrollY > 0);
        // Two up presses after one down must end at 0, so scrolling stops at the top instead of
        // going past it.
        key(AppConfig.keyUp);
        key(AppConfig.keyUp);
        assertEquals(0, page.scrollY);
        key(AppConfig.keyRightSoft);
        assertSame(help, MIDletAouu.screens.current);
    }

    @Test
    public void aboutShowsTheCopyrightPage() throws Exception {
        MainMenuScreen menu = Emu.menu(null, null);
        options("about", "copyright"); // 关于, 版权信息
        String text = ((TextLabel) ((AboutPage) Emu.await(AboutPage.class)).fields.elementAt(0)).text;
        assertTrue(text, text.startsWith("手机星聚\n版本：V" + AppConfig.midletVersion + "\n平台：j2me_") && text.contains("版权所有"));
        key(AppConfig.keyRightSoft);
        assertSame(menu, MIDletAouu.screens.current);
    }

    @Test
    public void aSuggestionIsStoredOnTheServer() throws Exception {
        Emu.menu(null, null);
        options("about", "suggest"); // 问题建议
        // Emu.input fills the prompt and submits it; the server's answer is the success message.
        Emu.input("希望增加夜间模式");
        assertEquals("提交成功！", Emu.message());
        assertEquals("希望增加夜间模式", Emu.server.store.all("suggestion").get(0).getTextContent());
    }

    @Test
    public void recommendingTheAppSendsTheServerSmsText() throws Exception {
        Emu.menu(null, null);
        options("commend"); // 推荐好友
        Emu.await(RecommendFriendForm.class);
        // Emu.sms returns the recipient followed by the body; the body is the text the server
        // supplies, not one built on the phone.
        type("13912345678");
        key(AppConfig.keyLeftSoft); // 确定
        assertEquals("推荐成功！", Emu.message());
        assertArrayEquals(new String[] { "13912345678", "我在用手机星聚，推荐你也试试：http://app.partner.example/dl/aouu.jad" },
                Emu.sms());
    }
}
