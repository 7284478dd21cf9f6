package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

import localserver.Store;

/** Jobs 17-20: the community (tab 2 of the main menu) against the local server stand-in. */
public class CommunityJobsTest {
    /**
     * Starts the app; the LoginPage it shows logs in as uid (typed, then its right soft key 登录) or,
     * uid null, goes back (返回) to the main menu. Used by the payment and mobile-service jobs too.
     */
    static MainMenuScreen start(String uid, String ps) throws Exception {
        AppUtils.saveRecords("RS_TIPS", new String[] { "1" });
        Emu.start();
        LoginPage login = (LoginPage) Emu.await(LoginPage.class);
        if (uid == null) {
            Emu.key(AppConfig.codeFailed);
            Emu.pick("home");
        } else {
            Emu.type(uid);
            Emu.key(AppConfig.codeInvalid);
            Emu.type(ps);
            Emu.key(AppConfig.codeCancelled);
            for (int i = 0; i < 100 && !UserSession.isLoggedIn(); i++) {
                Thread.sleep(50);
            }
        }
        Emu.await(MainMenuScreen.class);
        return (MainMenuScreen) login.parent;
    }

    /** Logs out and forgets the credentials and the first-run tip, as the other job tests expect. */
    static void logOut() throws Exception {
        UserSession.logout();
        UserSession.cmServiceFlag = false; // a login reply's cmserviceflag=1 sets it for the run
        UserSession.clearSavedCredentials();
        javax.microedition.rms.RecordStore.deleteRecordStore("RS_TIPS");
    }

    @Before
    public void init() {
        Emu.init();
    }

    @After
    public void cleanUp() throws Exception {
        logOut();
    }

    /** The titles of a list's rows, each followed by ';'. */
    static String titles(ItemListView list) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < list.getItemCount(); i++) {
            b.append(((LabeledItem) list.items3.elementAt(i)).getTitle()).append(';');
        }
        return b.toString();
    }

    private static String tabs(TabbedPage page) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < page.tabs.size(); i++) {
            b.append(((TextLabel) page.tabs.elementAt(i)).text).append(';');
        }
        return b.toString();
    }

    private static Element board(String id) {
        return Emu.server.store.find("board", "id", id);
    }

    /** Waits until the list's notice reads text (a page loaded on the worker thread). */
    private static void awaitNotice(TabbedPage page, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.equals(page.centerLabel.text); i++) {
            Thread.sleep(50);
        }
        assertEquals(text, page.centerLabel.text);
    }

    @Test
    public void boardsAndThreadsAreListedWithTabsAndPages() throws Exception {
        Store store = Emu.server.store;
        for (int i = 0; i < 10; i++) { // 12 threads in 游戏讨论: two pages
            Element t = store.add(board("1"), false, "thread", null, "id", "9" + i, "subject", "话题" + i, "views", "0");
            store.add(t, false, "post", "内容", "alias", "阿木", "time", "2024-04-01 10:00");
        }
        try {
            assertEquals(2, start(null, null).selectedIndex); // 星聚社区 is the tab shown first
            Emu.key(AppConfig.codeAborted); // 打开
            ThreadListScreen boards = (ThreadListScreen) Emu.await(ThreadListScreen.class);
            assertEquals("社区;游戏讨论;灌水乐园;", tabs(boards));
            assertEquals("游戏讨论;灌水乐园;", titles(boards));
            assertEquals("1/1", boards.centerLabel.text);

            Emu.key(AppConfig.codeTimeout); // tab 游戏讨论
            awaitNotice(boards, "1/2");
            assertEquals(1, boards.currentTab);
            assertTrue(titles(boards).startsWith("贪吃蛇最高分晒图;象棋残局求解;话题0;"));
            Emu.key(AppConfig.codeFailed);
            Emu.pick("next"); // 下一页
            awaitNotice(boards, "2/2");
            assertEquals("话题8;话题9;", titles(boards));

            Emu.key(AppConfig.codeBusy); // back to the boards
            awaitNotice(boards, "1/1");
            Emu.key(AppConfig.codeInvalid);
            Emu.key(AppConfig.codeAborted); // 打开 灌水乐园
            ThreadListPage threads = (ThreadListPage) Emu.await(ThreadListPage.class);
            assertEquals("灌水乐园;", tabs(threads));
            assertEquals("新人报到;", titles(threads));
            Emu.key(AppConfig.codeCancelled);
            assertSame(boards, Emu.await(ThreadListScreen.class));
        } finally {
            for (int i = 0; i < 10; i++) {
                board("1").removeChild(store.find("thread", "id", "9" + i));
            }
        }
    }

    /** The threads of board 1 (游戏讨论), tab 1 of ThreadListScreen. */
    private ThreadListScreen board1() throws Exception {
        Emu.key(AppConfig.codeAborted);
        ThreadListScreen boards = (ThreadListScreen) Emu.await(ThreadListScreen.class);
        Emu.key(AppConfig.codeTimeout);
        awaitNotice(boards, "1/1");
        for (int i = 0; i < 100 && boards.currentTab != 1; i++) {
            Thread.sleep(50);
        }
        return boards;
    }

    @Test
    public void threadPostsAndImagesAreShown() throws Exception {
        start(null, null);
        ThreadListScreen boards = board1();
        Emu.key(AppConfig.codeAborted); // 打开 贪吃蛇最高分晒图
        ThreadPage thread = (ThreadPage) Emu.await(ThreadPage.class);
        assertEquals("文字;图片;", tabs(thread));
        assertEquals("楼主 阿木;1楼 小星;", titles(thread));
        assertEquals("厉害！我只有 800。", ((LabeledItem) thread.items3.elementAt(1)).subLabel.text);

        Emu.key(AppConfig.codeAborted); // the first post
        PostDetailScreen post = (PostDetailScreen) Emu.await(PostDetailScreen.class);
        InfoPanel panel = (InfoPanel) post.fields.elementAt(0);
        assertEquals("楼主 阿木", panel.titleText.text);
        assertEquals("标题：贪吃蛇最高分晒图\n \n我打到了 1200 分，谁能超过？", panel.subtitleText.text);
        Emu.key(AppConfig.codeCancelled);
        assertSame(thread, Emu.await(ThreadPage.class));

        Emu.key(AppConfig.codeTimeout); // tab 图片
        PostImagePage images = (PostImagePage) Emu.await(PostImagePage.class);
        assertEquals(1, images.getItemCount());
        assertEquals(48, ((LabeledItem) images.items3.elementAt(0)).icon.getWidth()); // the server's PNG
        Emu.key(AppConfig.codeBusy); // back to 文字
        assertSame(thread, Emu.await(ThreadPage.class));
        Emu.key(AppConfig.codeCancelled);
        assertSame(boards, Emu.await(ThreadListScreen.class));
    }

    @Test
    public void newThreadAndReplyAreStoredAndListed() throws Exception {
        start(null, null);
        ThreadListScreen boards = board1();
        Emu.key(AppConfig.codeFailed);
        Emu.pick("new"); // 发表新帖
        assertEquals("对不起, 请您先登录!", Emu.message());
        Emu.key(AppConfig.codeFailed);
        Emu.await(ThreadListScreen.class).keyPressed(AppConfig.codeCancelled);

        start("demo", "demo123");
        boards = board1();
        Emu.key(AppConfig.codeFailed);
        Emu.pick("new");
        NewThreadPage form = (NewThreadPage) Emu.await(NewThreadPage.class);
        Emu.key(AppConfig.codeFailed); // 发表
        assertEquals("请输入标题！", Emu.message());
        Emu.key(AppConfig.codeFailed);
        Emu.type("周末联机");
        Emu.key(AppConfig.codeFailed);
        assertEquals("请输入内容！", Emu.message());
        Emu.key(AppConfig.codeFailed);
        Emu.key(AppConfig.codeInvalid);
        Emu.type("谁一起玩？");
        Emu.key(AppConfig.codeFailed);
        assertEquals("发帖成功！", Emu.message());
        Element stored = (Element) board("1").getFirstChild();
        try {
            assertEquals("周末联机", stored.getAttribute("subject"));
            assertEquals("小星", Store.kids(stored, "post").get(0).getAttribute("alias"));
            Emu.key(AppConfig.codeFailed); // 确定: back to the list, which shows it first
            assertSame(boards, Emu.await(ThreadListScreen.class));
            assertTrue(titles(boards).startsWith("周末联机;"));

            Emu.key(AppConfig.codeAborted); // 打开 it
            ThreadPage thread = (ThreadPage) Emu.await(ThreadPage.class);
            Emu.key(AppConfig.codeFailed);
            Emu.pick("reply"); // 回复
            InputBox box = (InputBox) Emu.current();
            box.commandAction(box.okCommand, box);
            assertEquals("对不起, 请输入回复内容!", Emu.message());
            Emu.key(AppConfig.codeFailed);
            Emu.key(AppConfig.codeFailed);
            Emu.pick("reply");
            box.setString("我来！");
            box.commandAction(box.okCommand, box);
            assertEquals("回复成功！", Emu.message());
            List<Element> posts = Store.kids(stored, "post");
            assertEquals("我来！", posts.get(1).getTextContent());
            Emu.key(AppConfig.codeFailed);
            assertSame(thread, Emu.await(ThreadPage.class));
            assertEquals("楼主 小星;1楼 小星;", titles(thread));
        } finally {
            board("1").removeChild(stored);
        }
    }

    @Test
    public void threadSearchListsMatchesOrSaysNotFound() throws Exception {
        start(null, null);
        Emu.key(AppConfig.codeAborted);
        ThreadListScreen boards = (ThreadListScreen) Emu.await(ThreadListScreen.class);
        Emu.key(AppConfig.codeFailed);
        Emu.pick("search"); // 搜索
        CommunitySearchScreen form = (CommunitySearchScreen) Emu.await(CommunitySearchScreen.class);
        Emu.type("没有这个词");
        Emu.key(AppConfig.codeFailed); // 搜索
        assertEquals("没有找到相关资源!", Emu.message());
        Emu.key(AppConfig.codeFailed);
        assertSame(form, Emu.await(CommunitySearchScreen.class));
        Emu.type("残局");
        Emu.key(AppConfig.codeInvalid);
        Emu.key(AppConfig.codeInvalid);
        Emu.key(AppConfig.codeAborted); // 方式: a SelectionList
        SelectionList modes = (SelectionList) Emu.current();
        modes.setSelectedIndex(1, true); // 标题检索
        modes.commandAction(modes.okCommand, modes);
        assertEquals("标题检索", form.modeField.value);
        Emu.key(AppConfig.codeFailed);
        SnsThreadScreen found = (SnsThreadScreen) Emu.await(SnsThreadScreen.class);
        assertEquals("象棋残局求解 (小星);", titles(found));
        assertEquals("1/1", found.centerLabel.text);
        Emu.key(AppConfig.codeAborted); // 打开: a row has no page of its own; the progress ends
        assertSame(found, Emu.await(SnsThreadScreen.class));
        Emu.key(AppConfig.codeCancelled);
        assertSame(form, Emu.await(CommunitySearchScreen.class));
        Emu.key(AppConfig.codeCancelled);
        assertSame(boards, Emu.await(ThreadListScreen.class));
    }
}
