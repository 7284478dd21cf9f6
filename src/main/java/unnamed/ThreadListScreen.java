/*
 * A paged community list screen. The constructor loads page 1 of tab id 0, builds one tab per
 * tablist child, and fills rows that show either threads or communities depending on each item's
 * type. Menu choices and other messages store a task tag in title and run the work on a thread
 * through waitScreen. run fetches another tab or page and replaces pageData only while the wait
 * screen is still running, then rebuilds rows, menu and page notice through reloadPage. Pages hold
 * 10 items, and pageData, pageNumber and pageCount are shared by all these paths.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ThreadListScreen
extends ItemListView
implements Runnable {

    /**
     * Rebuilt on every reload; its items depend on whether the list holds threads and on the
     * current page position.
     */
    public ResourceMenu menu = new ResourceMenu(this);

    private Image topicIcon = AppUtils.loadImage("topiclist");

    private Image communityIcon = AppUtils.loadImage("snslist");

    /**
     * Tab definitions from the first response; only the constructor sets it, and it is indexed by
     * tab position.
     */
    private TreeNode tabList = null;

    /**
     * Last successful response for the shown tab and page; it is null when the first fetch failed.
     */
    private TreeNode pageData = null;

    /**
     * 1-based current page, checked against pageCount by navigate.
     */
    private int pageNumber = 1;

    private int pageCount = 0;

    public String communityId = "-1";

    /**
     * Numeric entry box (TextBox constraint 2); its OK sends goto-do to the current page, which
     * leads through run to navigate with the typed page.
     */
    public InputBox gotoForm = new InputBox("goto-do", "转到*页：", "", 2);

    public ThreadListScreen() {
        super("sns1", "星河社区");
        currentTab = 0;
        // fetchPage returns null on failure; the screen then opens with no tabs and no rows.
        pageData = fetchPage("0", 1);
        if(pageData != null)
            tabList = pageData.findChild("tablist");
        loadTabs();
        reloadPage(0);
    }
    
    /* -------------------- * 构建菜单 * -------------------- */
    private void buildMenu(boolean 可以发帖) {
        // Posting is offered only for thread lists, and paging items only when there is more than
        // one page; for example, page 1 of 3 adds next and goto, while page 3 of 3 adds home, prev
        // and goto.
        this.menu.clearItems();

        this.menu.addItem("open", "打开");
        this.menu.addItem("search", "搜索");
        if(可以发帖) {
            this.menu.addItem("new", "发表新帖");
        }
        if(pageCount > 1) {
            if(this.pageNumber > 1) {
                this.menu.addItem("home", "首页");
            }
            if(this.pageNumber < this.pageCount) {
                this.menu.addItem("next", "下一页");
            }
            if(this.pageNumber > 1) {
                this.menu.addItem("prev", "上一页");
            }
            this.menu.addItem("goto", "转到*页");
        }
        this.menu.addItem("return", "返回");
    }

    /* -------------------- * 更新分页按钮 * -------------------- */
    private void updatePaging() {
        // Rounds the item count up to pages of 10: 25 gives 2 full pages plus 1, which is 3, and
        // 30 gives 3. A count of 0 is shown as 1/1.
        int count = ServerApi.getIntField(this.pageData, "numcount");
        this.pageCount = count / 10;// 每页 10 条
        int div = count % 10;
        if(div != 10 && div != 0) {
            this.pageCount++;
        }
        if(this.pageCount == 0) {
            this.pageNumber = 1;
            this.pageCount = 1;
            return;
        }
        // Only 0 is raised to 1 here; a pageNumber above pageCount is not adjusted.
        if(this.pageNumber == 0) {
            this.pageNumber = 1;
        }
    }

    /* -------------------- * 加载标签 * -------------------- */
    private void loadTabs() {
        // Adds nothing when the first fetch failed or tablist has no children, which leaves the
        // screen without tabs.
        if(this.tabList == null)
            return;

        TreeNode tab = null;
        Vector tabs = this.tabList.children;
        if(tabs == null)
            return;
        for(int i=0; i<tabs.size(); ++i) {
            tab = (TreeNode)tabs.elementAt(i);
            super.addTab(tab.getAttribute("tab_content"));
        }
    }

    /* -------------------- * 获取当前标签 * -------------------- */
    private String currentTabContent() {
        // Returns an empty string when there are no tabs; the value is passed to ThreadPage and
        // ThreadListPage when a row is opened.
        if(this.tabList == null)
            return "";

        Vector tabs = this.tabList.children;
        if(tabs == null)
            return "";
        // nextTab indexes tabList children in the same order loadTabs added them.
        TreeNode node = (TreeNode)tabs.elementAt(super.nextTab);
        return node.getAttribute("tab_content");
    }

    /* -------------------- * 加载页面 * -------------------- */
    /**
    * <p>tabIndex - 要加载的标签序号</p>
    */
    private void reloadPage(int tabIndex) {
        // Clears the rows and resets the selection before refilling, so the first row is selected
        // after every page or tab change.
        super.clearItems();
        this.updatePaging();

        super.selectedIndex = 0;
        
        // With no data the method returns before rebuilding, so the menu and page notice keep
        // their previous state.
        if(this.pageData == null) {
            return;
        }
        boolean thread = false;
        TreeNode list = this.pageData.findChild("list");
        if(list != null) {
            Vector items = list.children;
            TreeNode item = null;
            // A list of type thread turns on the posting item in the menu; each row still checks
            // its own item type in addItem.
            if("thread".equals(list.getAttribute("type")))
                thread = true;
            // Overwritten on every reload, so it always refers to the list currently shown.
            this.communityId = list.getAttribute("community_id");
            if(items != null) {
                for(int i=0; i<items.size(); ++i) {
                    item = (TreeNode)items.elementAt(i);
                    this.addItem(item);
                }
            }
            // currentTab moves only when the response has a list, so tabDataAt compares against
            // the tab whose data is actually shown.
            super.currentTab = tabIndex;
        }

        /** 菜单 & 翻页 */
        this.buildMenu(thread);
        // Shows the position as page/count, for example 2/5.
        super.setNotice(this.pageNumber+"/"+this.pageCount);

        /** 刷新 */
        BaseScreen.repaintCanvas();
    }

    /** 添加项目到表 */
    private void addItem(TreeNode item) {
        if(item == null)
            return;

        LabeledItem itemView = null;
        // Thread rows show the subject with reply count, view count and author. Other rows show
        // the community name with thread count, post count and last post date.
        if("thread".equals(item.getAttribute("type"))) {// 帖子列表
            // 标题
            String title = item.getAttribute("subject");
            // 作者 | 回复数
            String author = item.getAttribute("author");
            String replies = item.getAttribute("replys");
            // 浏览数
            String views = item.getAttribute("views");
            itemView = new LabeledItem(
                this.topicIcon, title, replies + " " + views + "\n" + author);
        } else {// 社区列表
            // 社区名称
            String title = item.getAttribute("community_name");
            // 话题 | 贴子
            String threads = item.getAttribute("threads");
            String posts = item.getAttribute("posts");
            // 日期
            String date = item.getAttribute("lastpost");
            itemView = new LabeledItem(
                this.communityIcon, title, threads + " " + posts + "\n" + date);
        }
        super.addItem(itemView);
    }

    /* --------------------- * 从服务器加载 * --------------------- */
    private static TreeNode fetchPage(String tabId, int page) {
        // Asks for 10 items per page, the same size updatePaging divides by; a failed response
        // gives null, so callers keep their current data.
        String xml = XmlRequestBuilder.buildCommunityTabXml(tabId, page, 10);
        TreeNode data = ServerApi.requestClient(xml);
        if(ServerApi.isSuccess(data)) {
            return data;
        } else {
            return null;
        }
    }

    /* --------------------- * 获导航树节点 * --------------------- */
    /**
    * <p>返回指定标签的数据；若为当前标签，直接返回已加载的数据。</p>
    */
    private TreeNode tabDataAt(int targetTab) {
        // Reuses pageData when the shown tab is clicked; any other tab is fetched at page 1, so
        // switching tabs always starts on the first page.
        if(this.currentTab == targetTab) {
            return this.pageData;
        } else {
            TreeNode node = this.tabList.getChild(targetTab);
            String tabId = node.getAttribute("tab_id");
            return fetchPage(tabId, 1);
        }
    }

    /* ---------------- * 线程处理事件 * ---------------- */
    public final void run() {
        try {
            // Each branch checks waitScreen.running before applying its result, so a wait that has
            // already stopped discards the fetched data and the new screen.
            if(title.equals("tab-click")) {
                TreeNode node = this.tabDataAt(super.nextTab);
                if(waitScreen.running) {
                    // Clicking the shown tab returns the same pageData object, which skips the
                    // rebuild; a failed fetch returns null and leaves the page unchanged.
                    if(this.pageData != node && node != null) {
                        this.pageData = node;
                        this.pageNumber = 1;
                        // 重设页面
                        this.reloadPage(super.nextTab);
                    }
                    waitScreen.stop();
                }
            } else if(title.equals("open")) {
                BaseScreen screen = null;
                // The selected row index picks the list child at the same position, since
                // reloadPage adds one row per child in order.
                TreeNode list = this.pageData.getChildAt("list", super.selectedIndex);
                if("thread".equals(list.getAttribute("type"))) {// 帖子
                    String tid = list.getAttribute("thread_id");
                    String title = super.getSelectedItem().getTitle();
                    screen = new ThreadPage(this.communityId, tid, this.currentTabContent(), title);
                } else {// 社区列表
                    String title = "";
                    LabeledItem item = super.getSelectedItem();
                    if(item != null) {
                        title = item.getTitle();
                    }
                    screen = new ThreadListPage(list.getAttribute("community_id"),
                        this.currentTabContent(), title);
                }
                screen.parent = this;
                if(waitScreen.running) {
                    waitScreen.stop();
                    MIDletAouu.setScreen(screen);
                }

            } else if(title.equals("search")) {

                CommunitySearchScreen screen = new CommunitySearchScreen();
                screen.parent = this;
                if(waitScreen.running) {
                    waitScreen.stop();
                    MIDletAouu.setScreen(screen);
                }

            } else if(title.equals("goto-do")) {
                // Navigation codes: 1 is the first page, 2 the next, 3 the previous, and 4 the
                // page typed into gotoForm.
                this.navigate((byte)4);
            } else if(title.equals("next")) {
                this.navigate((byte)2);
            } else if(title.equals("prev")) {
                this.navigate((byte)3);
            } else if(title.equals("home")) {
                this.navigate((byte)1);
            }
        } catch(Throwable t) {
            ErrorHandler.show(t);
        }
    }

    /* -------------------- * 获取响应消息 * -------------------- */
    public final void showMessage(String message) {
        if(message.equals("return")) {
            MIDletAouu.setScreen(super.parent);
            // After returning to the parent, reset releases this screen's menu, icon and data.
            this.reset();
        } else if(message.equals("options")) {
            this.menu.show();
        } else if(message.equals("goto")) {
            // The goto box is shown directly; its goto-do reply matches none of these branches, so
            // it falls through to the last branch and reaches run.
            MIDletAouu.showDisplayable(this.gotoForm);
        } else if(message.equals("new")) {// 新帖子
            // Posting a new thread requires a logged-in session; otherwise only a notice is shown.
            if(!UserSession.isLoggedIn()) {
                popup.showNotice("对不起, 请您先登录!");
                return;
            }
            try {
                // The post URL comes from the current page's response.
                String url = this.pageData.getChildValue("postthreadurl");
                NewThreadPage screen = new NewThreadPage(this.communityId, url);
                screen.parent = this;
                MIDletAouu.setScreen(screen);
            } catch(Throwable t) {
                ErrorHandler.show(t);
            }
        } else {
            // 其他命令交给线程处理
            super.title = message;
            // Tags that reach run this way include open, search, home, next, prev and goto-do; any
            // other tag starts a thread that does nothing.
            waitScreen.startTask(null, new Thread(this));
        }
    }

    /**
    * 根据参数navType切换页面。
    */
    private void navigate(byte navType) {
        int targetPage = 1;
        switch(navType) {
            case 1:
                targetPage = 1;
                break;
            case 2:
                targetPage = this.pageNumber + 1;
                break;
            case 3:
                targetPage = this.pageNumber - 1;
                break;
            case 4:
                targetPage = TextUtil.parseIntSafe(this.gotoForm.getText());
                break;
            default:
        }
        // Clamps the target to the range 1 to pageCount; next on page 5 of 5 stays at 5, and a
        // typed value of 0 or less becomes 1.
        if(targetPage > this.pageCount) {
            targetPage = this.pageCount;
        } else if(targetPage <= 0) {
            targetPage = 1;
        }
        // Nothing is fetched when the target equals the current page, and a failed or late fetch
        // keeps the old page; in both cases the wait screen is simply stopped.
        if(targetPage != this.pageNumber) {
            // The page is fetched for the tab at nextTab, the same tab that reloadPage is given.
            TreeNode node = this.tabList.getChild(super.nextTab);
            String tabId = node.getAttribute("tab_id");
            TreeNode newData = fetchPage(tabId, targetPage);
            if(waitScreen.running && newData != null) {
                this.pageNumber = targetPage;
                this.pageData = newData;
                waitScreen.stop();
                // 重设页面
                this.reloadPage(super.nextTab);
                return;
            }
        }
        waitScreen.stop();
    }

    /* --------------- * 重新加载当前标签的第一页 * --------------- */
    public final void selectFirstTab() {
        // Runs on the calling thread without the wait screen and reloads page 1 of the tab at
        // nextTab; a failed fetch leaves the current page as it is.
        TreeNode node = this.tabList.getChild(super.nextTab);
        TreeNode newData = fetchPage(node.getAttribute("tab_id"), 1);
        if(newData == null)
            return;
        this.pageData = newData;
        this.pageNumber = 1;
        // 重设页面
        this.reloadPage(super.nextTab);
    }

    /**
     * Clears pageData's tree, nulls the menu, community icon and tab list, then lets the base
     * class reset; showMessage calls it when returning to the parent.
     */
    public final void reset() {
        this.menu.reset();
        this.menu = null;
        this.communityIcon = null;
        this.tabList = null;
        if(this.pageData != null) {
            this.pageData.clear();
        }
        this.pageData = null;
        super.reset();
    }

}
