/*
 * Drives the store tab against the server catalogue: the two catalogues with their paging and
 * filters, product pages, comments, search, downloads, purchases and recommending an app. The
 * helpers chain in call order: store opens the tab, catalogue opens a row and waits for its first
 * page, and product opens a list row. buy and pay then walk the purchase screens. Opening a
 * product raises its views attribute on the server, so fresh saves each product's views and
 * cleanUp writes them back. Tests that add comments, records or recommend elements remove those
 * themselves. Downloads and SMS are checked through Emu.requests and Connection.SENT.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emu.key;
import static unnamed.Emu.options;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;
import org.w3c.dom.Element;

import localserver.Store;

/** Jobs 10-16: the store (tab 1 精品下载) against the local server stand-in's catalogue. */
public class StoreJobsTest {
    /**
     * Keyed by the product element itself, so cleanUp restores the same elements it saved.
     */
    private final java.util.Map<Element, String> views = new java.util.HashMap<Element, String>();

    @Before
    public void fresh() {
        Emu.init();
        for (Element p : Emu.server.store.all("product")) {
            views.put(p, p.getAttribute("views")); // opening a product counts a view
        }
    }

    @After
    public void cleanUp() throws Exception {
        Emu.cleanUp();
        for (Element p : views.keySet()) {
            p.setAttribute("views", views.get(p));
        }
    }

    /** From the start command to tab 1 opened, logged in as demo or not. */
    private static DownloadListPage store(boolean login) throws Exception {
        // With a null user name the menu starts logged out, as the test expecting the login
        // message shows; the password is passed either way.
        Emu.menu(login ? "demo" : null, "demo123");
        key(AppConfig.keyLeft); // from 星聚社区 to 精品下载
        key(AppConfig.keyFire);
        return (DownloadListPage) Emu.await(DownloadListPage.class);
    }

    /** The text of each label of a ListPage (a row of labels joined), one per line. */
    private static String texts(ListPage page) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < page.fields.size(); i++) {
            Object w = page.fields.elementAt(i);
            // A GroupWidget's text labels are joined into one line, and a lone TextLabel is its
            // own line. Any other widget gives an empty line, so line positions follow field
            // positions.
            java.util.Vector parts = w instanceof GroupWidget ? ((GroupWidget) w).children : new java.util.Vector();
            for (int j = 0; j < parts.size(); j++) {
                b.append(parts.elementAt(j) instanceof TextLabel ? ((TextLabel) parts.elementAt(j)).text : "");
            }
            b.append(w instanceof TextLabel ? ((TextLabel) w).text : "").append('\n');
        }
        return b.toString();
    }

    /** Opens the home's row (0 手机游戏, 1 软件主题) and waits until its list is shown. */
    private static ResourceListForm catalogue(int row) throws Exception {
        for (int i = 0; i < row; i++) {
            key(AppConfig.keyDown);
        }
        key(AppConfig.keyFire);
        ResourceListForm list = (ResourceListForm) Emu.await(ResourceListForm.class);
        // Emu.page with the list's current label waits until that page is shown, so the list has
        // loaded before the caller reads it.
        Emu.page(list, list.centerLabel.text);
        return list;
    }

    /** Opens the list's row as a product page. */
    private static ProductPage product(int row) throws Exception {
        for (int i = 0; i < row; i++) {
            key(AppConfig.keyDown);
        }
        key(AppConfig.keyFire);
        return (ProductPage) Emu.await(ProductPage.class);
    }

    @Test
    public void browseTheCataloguePagesAndFilters() throws Exception {
        DownloadListPage home = store(false);
        assertEquals("全部资源;适配资源;", Emu.tabs(home));
        assertEquals("手机游戏;软件主题;", Emu.rows(home));
        ResourceListForm games = catalogue(0);
        assertEquals("手机游戏", games.titleLabel.text);
        assertEquals("游戏;", Emu.tabs(games));
        // Twelve games split into ten on page 1 and the two rows checked on page 2.
        Emu.page(games, "1/2");
        assertEquals(10, games.getItemCount());
        options("next"); // 下一页
        Emu.page(games, "2/2");
        assertEquals("打砖块;麻将;", Emu.rows(games));
        options("goto"); // 转到*页
        Emu.input("1");
        Emu.page(games, "1/2");
        options("goto");
        Emu.input("99"); // past the last page: the last one
        Emu.page(games, "2/2");
        // The filter is shared with the home page: showing matched resources moves its tab to 1,
        // and show-all moves it back to 0.
        options("show-matched"); // 显示适配资源: only what fits this phone
        Emu.page(games, "1/1");
        assertEquals("贪吃蛇;俄罗斯方块;雷电战机;中国象棋;泡泡龙;连连看;五子棋;推箱子;麻将;", Emu.rows(games));
        assertEquals(1, home.currentTab);
        options("show-all"); // 显示全部资源
        Emu.page(games, "1/2");
        assertEquals(0, home.currentTab);

        key(AppConfig.keyRightSoft);
        Emu.await(DownloadListPage.class);
        ResourceListForm soft = catalogue(1);
        assertEquals("软件;主题铃声;", Emu.tabs(soft));
        assertEquals("手机词典;记账本;手机地图;", Emu.rows(soft));
        key(AppConfig.keyRight); // tab 主题铃声
        // Switching tab fetches in the background, so the rows are polled instead of read once.
        Emu.until(() -> Emu.rows(soft).equals("春日主题;经典铃声包;风景壁纸;"));
    }

    @Test
    public void productDetailShowsItsFieldsAndFetchedImage() throws Exception {
        store(false);
        catalogue(0);
        ProductPage p = product(1); // 俄罗斯方块
        assertEquals("俄罗斯方块", p.titleLabel.text);
        assertEquals("简介;下载;评论;", Emu.tabs(p));
        // The labelled fields come first as lines; the image is the last field.
        assertTrue(texts(p), texts(p).startsWith("名称:俄罗斯方块\n编号:102\n类型:游戏\n价格: 5元\n浏览:181次\n开发商:方块工坊\n"));
        final AsyncImageView img = (AsyncImageView) p.fields.lastElement();
        assertEquals("http://client.service.example/img/product_102.png", img.imagePath);
        Emu.until(() -> img.image.getWidth() == 48); // the server's PNG replaced the placeholder
    }

    @Test
    public void commentsArePagedNeedALoginAndAPostedOneIsListed() throws Exception {
        Element snake = Emu.server.store.find("product", "id", "101");
        // With the existing comment, the ten added make eleven. Page 1 shows ten, and page 2
        // begins with the tenth comment added.
        for (int i = 1; i <= 10; i++) {
            Emu.server.store.add(snake, false, "comment", "评论" + i, "alias", "阿木", "time", "2024-05-0" + (i % 9 + 1));
        }
        // The finally block keeps only the original comment, even when an assertion fails.
        try {
            store(false);
            catalogue(0);
            product(0);
            options("comment"); // 查看并发表评论
            CommentPage c = (CommentPage) Emu.await(CommentPage.class);
            Emu.page(c, "1/2");
            assertTrue(texts(c).startsWith("很好玩，怀旧！\n阿木 2024-04-20 09:12\n"));
            options("next");
            Emu.page(c, "2/2");
            assertTrue(texts(c).startsWith("评论10\n"));
            options("comment"); // 发表评论
            assertEquals("对不起, 请您先登录!", Emu.message());
            key(AppConfig.keyLeftSoft);

            store(true); // again, logged in
            catalogue(0);
            product(0);
            options("comment");
            c = (CommentPage) Emu.await(CommentPage.class);
            options("comment");
            // Text made only of spaces is refused and adds nothing, so the count stays at eleven.
            Emu.input("  ");
            assertEquals("对不起, 请输入评论内容!", Emu.message());
            key(AppConfig.keyLeftSoft);
            assertEquals(11, Store.kids(snake, "comment").size());
            options("comment");
            Emu.input("真好玩");
            Emu.page(c, "1/2");
            // The posted comment is listed first, under the logged-in user's alias.
            assertTrue(texts(c), texts(c).startsWith("真好玩\n小星 "));
            key(AppConfig.keyLeft); // tab 下载: the product's pages still open
            DownloadScreen d = (DownloadScreen) Emu.await(DownloadScreen.class);
            assertEquals("snake.jar (86K)", ((LabeledItem) d.listItems.elementAt(0)).label.text.trim());
        } finally {
            for (Element e : Store.kids(snake, "comment")) {
                if (!e.getTextContent().equals("很好玩，怀旧！")) {
                    snake.removeChild(e);
                }
            }
        }
    }

    @Test
    public void searchOpensAProductOrSaysNothingFound() throws Exception {
        store(false);
        catalogue(0);
        options("search"); // 搜索
        DownloadSearchPage form = (DownloadSearchPage) Emu.await(DownloadSearchPage.class);
        Emu.type("棋");
        key(AppConfig.keyDown);
        // Choosing fills the type field and then the package-format field below the keyword.
        Emu.choose("游戏");
        key(AppConfig.keyDown);
        Emu.choose("jar");
        key(AppConfig.keyLeftSoft); // 搜索
        SearchResultPage found = (SearchResultPage) Emu.await(SearchResultPage.class);
        assertEquals("中国象棋;五子棋;", Emu.rows(found));
        ProductPage p = product(1);
        assertEquals("五子棋", p.titleLabel.text);
        assertTrue(texts(p), texts(p).contains("\n价格: 免费\n"));
        key(AppConfig.keyRightSoft);
        Emu.await(SearchResultPage.class);
        key(AppConfig.keyRightSoft);
        // Back from the results returns to the same search form instance.
        assertEquals(form, Emu.await(DownloadSearchPage.class));
        // Two steps up from the format field reach the keyword field.
        key(AppConfig.keyUp);
        key(AppConfig.keyUp);
        Emu.type("不存在的资源");
        key(AppConfig.keyLeftSoft);
        assertEquals("没有找到相关资源!", Emu.message());
    }

    @Test
    public void downloadHandsTheChosenRowsOwnPackageToThePhone() throws Exception {
        store(false);
        catalogue(0);
        product(0); // 贪吃蛇: its second package fits this phone, so it is listed first
        options("download"); // 进入下载页
        DownloadScreen d = (DownloadScreen) Emu.await(DownloadScreen.class);
        assertEquals("snake.jar (86K);snake_s60.sisx (120K);", Emu.rows(d));
        options("download"); // 免费下载
        // Downloads are recorded asynchronously, so polling waits for the first request before it
        // is read.
        Emu.until(() -> Emu.requests.size() == 1);
        assertEquals("http://client.service.example/dl/snake.jar", Emu.requests.lastElement());
        key(AppConfig.keyDown);
        options("modeldetail"); // 查看适用机型
        DownloadForm models = (DownloadForm) Emu.await(DownloadForm.class);
        // The second row's package lists the models it fits.
        assertEquals("Nokia N95,Nokia E71", ((LabeledItem) models.fields.elementAt(0)).subLabel.text);
        key(AppConfig.keyLeftSoft); // 下载
        Emu.until(() -> Emu.requests.size() == 2);
        assertEquals("http://client.service.example/dl/snake_s60.sisx", Emu.requests.lastElement());
    }

    @Test
    public void matchedRowsComeFirstAndMoreRowsOpenTheirOwnPackage() throws Exception {
        DownloadListPage home = store(false);
        key(AppConfig.keyRight); // 适配资源
        Emu.until(() -> home.currentTab == 1);
        catalogue(0);
        product(0);
        options("download");
        DownloadScreen d = (DownloadScreen) Emu.await(DownloadScreen.class);
        key(AppConfig.keyDown);
        // On the matched tab the list starts with the fitting package and the more row. Firing the
        // more row adds the other package, and firing again downloads the selected row's own
        // package.
        key(AppConfig.keyFire); // >>更多机型安装包
        assertEquals("snake.jar (86K);snake_s60.sisx (120K);", Emu.rows(d));
        key(AppConfig.keyFire); // 打开 = download
        Emu.until(() -> Emu.requests.size() == 1);
        assertEquals("http://client.service.example/dl/snake_s60.sisx", Emu.requests.lastElement());
    }

    /** Logged in as demo: 软件主题 > 手机地图 (8元: trial or buy) > 进入下载页. */
    private static DownloadScreen mapDownloads() throws Exception {
        store(true);
        catalogue(1);
        product(2);
        options("download");
        return (DownloadScreen) Emu.await(DownloadScreen.class);
    }

    /** 购买正式版, the choice (0 到本机, 1 给朋友), then the fields: phone number (when given) and pay password. */
    private static ProvisionSelectScreen buy(int choice, String phone) throws Exception {
        // The purchase path for this phone or for a friend. Choice 1 moves down to the friend
        // option. A given phone number is entered by firing on the first field and filling it with
        // Emu.input.
        options("buy");
        Emu.await(DownloadChoiceScreen.class);
        if (choice == 1) {
            key(AppConfig.keyDown);
        }
        key(AppConfig.keyFire);
        ProvisionSelectScreen fields = (ProvisionSelectScreen) Emu.await(ProvisionSelectScreen.class);
        if (phone != null) {
            key(AppConfig.keyFire);
            Emu.input(phone);
        }
        return fields;
    }

    /** Types the pay password, OKs the fields, and 确认支付 on the confirmation page: the answer shown. */
    private static String pay(PaymentConfirmScreen[] shown) throws Exception {
        // Right moves from the number field to the password field. The array hands the
        // confirmation page back to the caller, because the return value is the message.
        key(AppConfig.keyRight);
        key(AppConfig.keyFire);
        Emu.input("123456");
        key(AppConfig.keyLeftSoft); // 确定
        shown[0] = (PaymentConfirmScreen) Emu.await(PaymentConfirmScreen.class);
        options("pay"); // 确认支付
        return Emu.message();
    }

    @Test
    public void purchaseShowsTheBalanceAndTheUnpaidAnswerAndHandsNothingOut() throws Exception {
        Element demo = Emu.server.store.user("demo");
        int records = Store.kids(demo, "record").size();
        // The expected answer to every refused purchase, for this phone and for a friend alike.
        String unpaid = "支付失败! 您的余额不足，请先冲值，客服电话：4000000000, 网址：http://www.shop.example";
        try {
            mapDownloads();
            ProvisionSelectScreen fields = buy(0, null);
            // Buying for this phone fills the number field with the account's own number.
            assertEquals("13800138000", ((FormField) fields.fieldItems.elementAt(0)).value); // this phone's number
            PaymentConfirmScreen[] confirm = new PaymentConfirmScreen[1];
            assertEquals(unpaid, pay(confirm));
            assertTrue(texts(confirm[0]), texts(confirm[0]).contains("当前余额：8.50元\n当前积分：120分\n"));
            key(AppConfig.keyLeftSoft);
            Emu.await(DownloadScreen.class);
            // The newest record names the product and the 8.0 price and ends with the refusal.
            assertTrue(Store.kids(demo, "record").get(0).getTextContent().endsWith("购买《手机地图》 8.0元 失败(余额不足)"));

            // A five-digit number is accepted by buy and refused only when the fields are
            // confirmed.
            buy(1, "12345"); // for a friend: the number is checked
            key(AppConfig.keyRight);
            key(AppConfig.keyLeftSoft);
            assertEquals("手机号码格式不对！12345", Emu.message());
            key(AppConfig.keyLeftSoft);
            Emu.await(ProvisionSelectScreen.class);
            key(AppConfig.keyFire);
            Emu.input("13900000009");
            assertEquals(unpaid, pay(confirm));
            key(AppConfig.keyLeftSoft);
            Emu.await(DownloadScreen.class);
            // Two refusals leave two records, no download request and no SMS.
            assertEquals(records + 2, Store.kids(demo, "record").size());
            assertEquals(0, Emu.requests.size()); // nothing handed out unpaid
            assertEquals(0, Connection.SENT.size());
        } finally {
            // Removes from the front until the count is back to the start, since the newest
            // records come first.
            while (Store.kids(demo, "record").size() > records) {
                demo.removeChild(Store.kids(demo, "record").get(0));
            }
        }
    }

    @Test
    public void recommendAnAppReachesTheServerAndSendsTheSms() throws Exception {
        Element demo = Emu.server.store.user("demo");
        store(true);
        catalogue(0);
        product(0);
        options("download");
        DownloadScreen d = (DownloadScreen) Emu.await(DownloadScreen.class);
        options("commend"); // 推荐给朋友
        Emu.await(RecommendAppForm.class);
        // Opening the form leaves the download page's wait screen stopped.
        assertFalse(d.waitScreen.running);
        key(AppConfig.keyLeftSoft); // 确定
        assertEquals("请输入手机号码", Emu.message());
        key(AppConfig.keyLeftSoft);
        Emu.type("13900000009");
        key(AppConfig.keyLeftSoft);
        assertEquals("推荐成功！", Emu.message());
        assertArrayEquals(new String[] { "13900000009", "《贪吃蛇》，请点击http://client.service.example/dl/snake_s60.sisx 免费下载。" },
                Emu.sms());
        // The recommend element is detached at once so none is left for later tests; its
        // attributes are still read afterwards.
        Element sent = Store.kids(demo, "recommend").get(0);
        demo.removeChild(sent);
        // The element pairs the product id with the friend's number.
        assertEquals("101 13900000009", sent.getAttribute("resgenus_id") + " " + sent.getAttribute("mobile"));
        key(AppConfig.keyLeftSoft);
        Emu.await(DownloadScreen.class);
    }
}
