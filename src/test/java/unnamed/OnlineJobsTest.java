/*
 * Exercises the third main-menu tab: a paged list of online entries read from the server store, an
 * entry page whose image is fetched in the background, and the hand-over of an entry's URL. The
 * paging test adds seven entries named with the 栏目 prefix. cleanUp removes exactly those by that
 * prefix, so the server's own entries stay for other tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

import localserver.Store;

/** Job 21: 欢乐在线 (tab 3 of the main menu) against the local server stand-in. */
public class OnlineJobsTest {

    @After
    public void cleanUp() throws Exception {
        Emu.cleanUp();
        Store store = Emu.server.store;
        for (Element e : store.all("online")) {
            if (e.getAttribute("name").startsWith("栏目")) {
                e.getParentNode().removeChild(e);
            }
        }
    }

    @Test
    public void entriesArePagedAndEnterHandsTheUrlOver() throws Exception {
        Emu.init();
        Store store = Emu.server.store;
        // The server already has five entries, so the seven added are indexes 5 to 11; with ten
        // per page, page 2 holds 栏目5 and 栏目6.
        for (int i = 0; i < 7; i++) { // 12 entries: two pages of 10
            store.add(store.root, false, "online", "简介", "name", "栏目" + i, "img", "joke", "url", "http://app.partner.example/o/" + i);
        }
        MainMenuScreen menu = Emu.menu(null, null);
        // The menu starts on index 2, so one step right lands on 3.
        Emu.key(AppConfig.keyRight);
        assertEquals(3, menu.selectedIndex);
        Emu.key(AppConfig.keyFire); // 打开 欢乐在线
        OnlineListForm list = (OnlineListForm) Emu.await(OnlineListForm.class);
        assertEquals(10, list.getItemCount());
        assertEquals("1/2", list.centerLabel.text);
        assertEquals("每日笑话", ((LabeledItem) list.listItems.elementAt(0)).getTitle());

        Emu.key(AppConfig.keyFire); // 打开 每日笑话
        OnlineEntryScreen entry = (OnlineEntryScreen) Emu.await(OnlineEntryScreen.class);
        AsyncImageView image = (AsyncImageView) entry.fields.elementAt(2);
        Emu.until(() -> image.getWidth() == 48); // the server's PNG replaced the 32px placeholder
        Emu.key(AppConfig.keyLeftSoft); // 进入
        // The URL handed over is the last element of Emu.requests.
        assertEquals("http://app.partner.example/online/joke", Emu.requests.lastElement());
        Emu.key(AppConfig.keyRightSoft);
        assertSame(list, Emu.await(OnlineListForm.class));

        // Four steps down from the first row reach the fifth row, the entry without a URL.
        for (int i = 0; i < 4; i++) {
            Emu.key(AppConfig.keyDown);
        }
        Emu.key(AppConfig.keyFire); // 打开 敬请期待, which has no url
        Emu.await(OnlineEntryScreen.class);
        Emu.key(AppConfig.keyLeftSoft); // 进入
        assertEquals("没有WAP连接", Emu.message());
        // The left soft key closes the message; the right soft key then returns to the same list
        // instance.
        Emu.key(AppConfig.keyLeftSoft);
        Emu.key(AppConfig.keyRightSoft);
        assertSame(list, Emu.await(OnlineListForm.class));

        Emu.options("next"); // 下一页
        Emu.page(list, "2/2");
        assertEquals(2, list.getItemCount());
        assertEquals("栏目6", ((LabeledItem) list.listItems.elementAt(1)).getTitle());
    }

    @Test
    public void listIsBuiltEmptyWithoutTheServer() throws Exception {
        Emu.menu(null, null);
        // Emu.offline builds the list while the server cannot answer; the empty list still reads
        // 1/1, not 1/0.
        OnlineListForm list = Emu.offline(OnlineListForm::new);
        assertEquals(0, list.getItemCount());
        assertEquals("1/1", list.centerLabel.text);
    }
}
