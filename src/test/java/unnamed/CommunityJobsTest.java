/*
 * Drives the community tab of the main menu end to end through Emu: each test launches the app,
 * presses keys and picks options, then checks tab names, row titles and page notices against the
 * data in the local server's store. Tests that add threads to board 1 remove them in a finally
 * block, and cleanUp runs after every test so login state and saved records do not carry over.
 * board reads a board element from the store, board1 opens board 1's tab, and shot paints a screen
 * into an off-screen image so its pixels and laid-out text can be checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

import localserver.Store;

/** Jobs 17-20: the community (tab 2 of the main menu) against the local server stand-in. */
public class CommunityJobsTest {
    /**
     * Runs after each test, passed or failed; without it a login from one test would break the
     * next, since Emu.menu asserts the login state it expects.
     */
    @After
    public void cleanUp() throws Exception {
        Emu.cleanUp();
    }

    private static Element board(String id) {
        // Returns the store's own element, so threads added or removed under it change what the
        // server lists to the app.
        return Emu.server.store.find("board", "id", id);
    }

    @Test
    public void boardsAndThreadsAreListedWithTabsAndPages() throws Exception {
        Store store = Emu.server.store;
        for (int i = 0; i < 10; i++) { // 12 threads in 游戏讨论: two pages
            // Ids 90 to 99 are how the finally block finds these threads again; each thread gets
            // one post.
            Element t = store.add(board("1"), false, "thread", null, "id", "9" + i, "subject", "话题" + i, "views", "0");
            store.add(t, false, "post", "内容", "alias", "阿木", "time", "2024-04-01 10:00");
        }
        try {
            // Index 2 means the menu opens with the community tab focused, so FIRE opens it
            // without moving first.
            assertEquals(2, Emu.menu(null, null).selectedIndex); // 星聚社区 is the tab shown first
            Emu.key(AppConfig.keyFire); // 打开
            ThreadListScreen boards = (ThreadListScreen) Emu.await(ThreadListScreen.class);
            assertEquals("社区;游戏讨论;灌水乐园;", Emu.tabs(boards));
            assertEquals("游戏讨论;灌水乐园;", Emu.rows(boards));
            assertEquals("1/1", boards.centerLabel.text);

            Emu.key(AppConfig.keyRight); // tab 游戏讨论
            // Emu.page waits for the notice and for no progress screen over the list, so the fetch
            // for tab 1 has finished.
            Emu.page(boards, "1/2");
            assertEquals(1, boards.currentTab);
            assertTrue(Emu.rows(boards).startsWith("贪吃蛇最高分晒图;象棋残局求解;话题0;"));
            Emu.options("next"); // 下一页
            Emu.page(boards, "2/2");
            // A page holds ten rows: the board's two own threads plus 话题0 to 话题7 fill page 1,
            // leaving 话题8 and 话题9 for page 2.
            assertEquals("话题8;话题9;", Emu.rows(boards));

            Emu.key(AppConfig.keyLeft); // back to the boards
            Emu.page(boards, "1/1");
            // Moves focus from the first board row to the second.
            Emu.key(AppConfig.keyDown);
            Emu.key(AppConfig.keyFire); // 打开 灌水乐园
            // Opening a board from tab 0 gives a separate ThreadListPage whose only tab is that
            // board.
            ThreadListPage threads = (ThreadListPage) Emu.await(ThreadListPage.class);
            assertEquals("灌水乐园;", Emu.tabs(threads));
            assertEquals("新人报到;", Emu.rows(threads));
            Emu.key(AppConfig.keyRightSoft);
            // Right soft returns to the same ThreadListScreen object, not a rebuilt one.
            assertSame(boards, Emu.await(ThreadListScreen.class));
        } finally {
            for (int i = 0; i < 10; i++) {
                board("1").removeChild(store.find("thread", "id", "9" + i));
            }
        }
    }

    @Test
    public void boardsOpenEmptyWhenTheFirstRequestFails() throws Exception {
        Element tab0 = Emu.server.store.find("ctab", "id", "0");
        // Renaming keeps the element so the finally block can restore it with one call.
        tab0.setAttribute("id", "9"); // tab 0 is then not found: res 402
        try {
            Emu.menu(null, null);
            Emu.key(AppConfig.keyFire); // 打开
            ThreadListScreen boards = (ThreadListScreen) Emu.await(ThreadListScreen.class);
            assertEquals("", Emu.tabs(boards));
            // The screen still opens, with no tabs and no rows, and its back key still reaches the
            // main menu.
            assertEquals(0, boards.getItemCount());
            Emu.key(AppConfig.keyRightSoft);
            Emu.await(MainMenuScreen.class);
        } finally {
            tab0.setAttribute("id", "0");
        }
    }

    /** The screen painted as the phone shows it. */
    private static Image shot(BaseScreen s) {
        // Sized to the canvas so item coordinates match pixel coordinates in the image.
        Image img = Image.createImage(BaseScreen.getCanvasWidth(), BaseScreen.getCanvasHeight());
        // Paints only into the image, not the display; painting also lays out wrapped text, which
        // the new-thread test relies on.
        s.paint(img.getGraphics());
        return img;
    }

    /** The threads of board 1 (游戏讨论), tab 1 of ThreadListScreen. */
    private ThreadListScreen board1() throws Exception {
        // Expects the main menu with the community tab focused, as Emu.menu leaves it.
        Emu.key(AppConfig.keyFire);
        ThreadListScreen boards = (ThreadListScreen) Emu.await(ThreadListScreen.class);
        Emu.key(AppConfig.keyRight);
        Emu.page(boards, "1/1");
        // Tab 0 also shows 1/1, so the notice alone does not prove the switch; waiting for
        // currentTab 1 does.
        Emu.until(() -> boards.currentTab == 1);
        return boards;
    }

    @Test
    public void threadPostsAndImagesAreShown() throws Exception {
        Emu.menu(null, null);
        ThreadListScreen boards = board1();
        Emu.key(AppConfig.keyFire); // 打开 贪吃蛇最高分晒图
        ThreadPage thread = (ThreadPage) Emu.await(ThreadPage.class);
        assertEquals("文字;图片;", Emu.tabs(thread));
        assertEquals("楼主 阿木;1楼 小星;", Emu.rows(thread));
        // The second row's sub label carries the reply's text.
        assertEquals("厉害！我只有 800。", ((LabeledItem) thread.listItems.elementAt(1)).subLabel.text);

        Emu.key(AppConfig.keyFire); // the first post
        PostDetailScreen post = (PostDetailScreen) Emu.await(PostDetailScreen.class);
        InfoPanel panel = (InfoPanel) post.fields.elementAt(0);
        assertEquals("楼主 阿木", panel.titleText.text);
        assertEquals("标题：贪吃蛇最高分晒图\n \n我打到了 1200 分，谁能超过？", panel.subtitleText.text);
        int[] px = new int[1]; // left of the icon, on the footer's row: inside the panel's box
        // Samples one pixel two in from the panel's left edge, on the footer's first row shifted
        // by the panel's offsetY.
        shot(post).getRGB(px, 0, 1, panel.x + 2, panel.footerText.y + 1 - panel.offsetY, 1, 1);
        // Masking keeps the low 24 bits, dropping alpha before the compare.
        assertEquals(0xD7EDF3, px[0] & 0xFFFFFF);
        Emu.key(AppConfig.keyRightSoft);
        assertSame(thread, Emu.await(ThreadPage.class));

        Emu.key(AppConfig.keyRight); // tab 图片
        // The images tab is its own PostImagePage; left goes back to the same ThreadPage object.
        PostImagePage images = (PostImagePage) Emu.await(PostImagePage.class);
        assertEquals(1, images.getItemCount());
        // Width 48 shows the icon is the image the server sent.
        assertEquals(48, ((LabeledItem) images.listItems.elementAt(0)).icon.getWidth()); // the server's PNG
        Emu.key(AppConfig.keyLeft); // back to 文字
        assertSame(thread, Emu.await(ThreadPage.class));
        Emu.key(AppConfig.keyRightSoft);
        assertSame(boards, Emu.await(ThreadListScreen.class));
    }

    @Test
    public void newThreadAndReplyAreStoredAndListed() throws Exception {
        Emu.menu(null, null);
        ThreadListScreen boards = board1();
        Emu.options("new"); // 发表新帖
        assertEquals("对不起, 请您先登录!", Emu.message());
        Emu.key(AppConfig.keyLeftSoft);
        // Leaves to the main menu, so the next Emu.menu call can relaunch with saved credentials.
        Emu.await(ThreadListScreen.class).keyPressed(AppConfig.keyRightSoft);

        Emu.menu("demo", "demo123");
        boards = board1();
        Emu.options("new");
        Emu.await(NewThreadPage.class);
        Emu.key(AppConfig.keyLeftSoft); // 发表
        // The subject is checked before the content, so this message comes first.
        assertEquals("请输入标题！", Emu.message());
        Emu.key(AppConfig.keyLeftSoft);
        Emu.type("周末联机");
        Emu.key(AppConfig.keyLeftSoft);
        assertEquals("请输入内容！", Emu.message());
        Emu.key(AppConfig.keyLeftSoft);
        // Moves focus to the content field.
        Emu.key(AppConfig.keyDown);
        Emu.type("谁一起\n玩？");
        NewThreadPage page = (NewThreadPage) Emu.await(NewThreadPage.class);
        // Painting lays out the typed text, so the line count below reflects the one-row box.
        shot(page);
        assertEquals(1, page.contentField.valueText.lines.size()); // the one-row box shows one row
        // Retypes the content without the line break before posting.
        Emu.type("谁一起玩？");
        Emu.key(AppConfig.keyLeftSoft);
        assertEquals("发帖成功！", Emu.message());
        // The new thread is expected as the board's first child, matching the list order checked
        // below.
        Element stored = (Element) board("1").getFirstChild();
        try {
            assertEquals("周末联机", stored.getAttribute("subject"));
            assertEquals("小星", Store.kids(stored, "post").get(0).getAttribute("alias"));
            Emu.key(AppConfig.keyLeftSoft); // 确定: back to the list, which shows it first
            assertSame(boards, Emu.await(ThreadListScreen.class));
            assertTrue(Emu.rows(boards).startsWith("周末联机;"));

            Emu.key(AppConfig.keyFire); // 打开 it
            ThreadPage thread = (ThreadPage) Emu.await(ThreadPage.class);
            Emu.options("reply"); // 回复
            // An empty reply gives the error and posts nothing.
            Emu.input("");
            assertEquals("对不起, 请输入回复内容!", Emu.message());
            Emu.key(AppConfig.keyLeftSoft);
            // The message closed the reply prompt, so it is opened again.
            Emu.options("reply");
            Emu.input("我来！");
            assertEquals("回复成功！", Emu.message());
            List<Element> posts = Store.kids(stored, "post");
            // The reply follows the opening post, at index 1.
            assertEquals("我来！", posts.get(1).getTextContent());
            Emu.key(AppConfig.keyLeftSoft);
            assertSame(thread, Emu.await(ThreadPage.class));
            assertEquals("楼主 小星;1楼 小星;", Emu.rows(thread));
        } finally {
            // Removes the new thread even on failure, so board 1 keeps its two threads for other
            // tests.
            board("1").removeChild(stored);
        }
    }

    @Test
    public void threadSearchListsMatchesOrSaysNotFound() throws Exception {
        Emu.menu(null, null);
        Emu.key(AppConfig.keyFire);
        ThreadListScreen boards = (ThreadListScreen) Emu.await(ThreadListScreen.class);
        Emu.options("search"); // 搜索
        CommunitySearchScreen form = (CommunitySearchScreen) Emu.await(CommunitySearchScreen.class);
        Emu.type("没有这个词");
        Emu.key(AppConfig.keyLeftSoft); // 搜索
        // A query with no match ends on a message; dismissing it returns to the same form with its
        // fields.
        assertEquals("没有找到相关资源!", Emu.message());
        Emu.key(AppConfig.keyLeftSoft);
        assertSame(form, Emu.await(CommunitySearchScreen.class));
        Emu.type("残局");
        Emu.key(AppConfig.keyDown);
        // Two downs move focus from the query to the mode field.
        Emu.key(AppConfig.keyDown);
        Emu.choose("标题检索"); // 方式
        assertEquals("标题检索", form.modeField.value);
        Emu.key(AppConfig.keyLeftSoft);
        SnsThreadScreen found = (SnsThreadScreen) Emu.await(SnsThreadScreen.class);
        // Rows show subject then author in brackets.
        assertEquals("象棋残局求解 (小星);", Emu.rows(found));
        assertEquals("1/1", found.centerLabel.text);
        Emu.key(AppConfig.keyFire); // 打开: a row has no page of its own; the progress ends
        // FIRE on a result shows a progress screen that ends on the same result list.
        assertSame(found, Emu.await(SnsThreadScreen.class));
        Emu.key(AppConfig.keyRightSoft);
        assertSame(form, Emu.await(CommunitySearchScreen.class));
        Emu.key(AppConfig.keyRightSoft);
        assertSame(boards, Emu.await(ThreadListScreen.class));
    }
}
