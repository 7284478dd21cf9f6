/*
 * Lists one board's threads, fetched from the server page by page. reloadPage turns the current
 * response tree in data into list items, rebuilds the menu and sets the "page/count" notice.
 * showMessage handles quick commands on the UI thread. For any other command it stores the command
 * in title and starts a thread on this object under waitScreen; run then reads title to open a
 * thread or change page. navigate and selectFirstTab swap in a new tree through setData and then
 * call reloadPage.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * One board's threads, paged 10 per page like ThreadListScreen. The first page is fetched on the
 * constructing thread.
 */
public final class ThreadListPage
extends ItemListView
implements Runnable {

    /**
     * Options menu, refilled by buildMenu on every reload; its keys match the commands that
     * showMessage and run dispatch on.
     */
    public ResourceMenu menu = new ResourceMenu(this);

    private Image topicIcon = AppUtils.loadImage("topiclist");

    /**
     * The response tree for the page on screen, or null when no fetch has succeeded; "open" and
     * "new" read it.
     */
    private TreeNode data = null;

    /**
     * One-based page on screen; it only changes after a successful fetch.
     */
    private int pageNumber = 1;

    /**
     * Derived from the response's numcount in reloadPage and at least 1 after any reload.
     */
    private int pageCount = 0;

    public String communityId = null;

    private String tabContent = null;

    /**
     * Its command "goto-do" reaches run, which parses the entered text into a page number.
     */
    public InputBox gotoForm = new InputBox("goto-do", "转到*页：", "", 2);

    public ThreadListPage(String communityId, String tabContent, String title) {
        super("sns1", tabContent);
        currentTab = 0;
        this.communityId = communityId;
        this.tabContent = tabContent;
        super.addTab(title);
        // A failed fetch leaves data null, and the page still loads with an empty list.
        this.data = fetchPage(communityId, 1);
        reloadPage();
    }

    /* -------------------- * 构建菜单 * -------------------- */
    private void buildMenu() {
        this.menu.clearItems();
        this.menu.addItem("open", "打开");
        this.menu.addItem("new", "发表新帖");
        // Example: on page 3 of 3 the menu offers 首页, 上一页 and 转到*页 but not 下一页; with one page none
        // of these appear.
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

    /* -------------------- * 加载页面 * -------------------- */
    private void reloadPage() {
        super.clearItems();
        // 每页 10 条，向上取整；没有帖子时显示 1/1
        int count = ServerApi.getIntField(this.data, "numcount");
        // Example: numcount 25 gives (25 + 9) / 10 = 3 pages, 10 gives 1 and 0 gives 0, which the
        // next branch turns into 1.
        this.pageCount = (count + 9) / 10;
        // pageNumber is forced to 1 here too, so the notice cannot show a page beyond the count.
        if(this.pageCount == 0) {
            this.pageCount = 1;
            this.pageNumber = 1;
        }
        // With no data the list stays empty, but the menu and notice are still rebuilt below.
        if(this.data != null) {
            TreeNode list = this.data.findChild("list");
            if(list != null && list.children != null) {
                Vector items = list.children;
                for(int i=0; i<items.size(); ++i) {
                    TreeNode item = (TreeNode)items.elementAt(i);
                    // 标题 | 回复数 浏览数 | 作者
                    super.addItem(new LabeledItem(this.topicIcon, item.getAttribute("subject"),
                        item.getAttribute("replys") + " " + item.getAttribute("views") + "\n" + item.getAttribute("author")));
                }
            }
        }
        this.buildMenu();
        // Example notice: "2/5".
        super.setNotice(this.pageNumber+"/"+this.pageCount);
        BaseScreen.repaintCanvas();
    }

    /* --------------------- * 从服务器加载 * --------------------- */
    private static TreeNode fetchPage(String communityId, int page) {
        // The page size of 10 must match the divisor in reloadPage. A response that
        // ServerApi.isSuccess rejects becomes null, and every caller then keeps its current page.
        String xml = XmlRequestBuilder.buildBoardThreadsXml(communityId, page, 10);
        TreeNode data = ServerApi.requestClient(xml);
        if(ServerApi.isSuccess(data)) {
            return data;
        } else {
            return null;
        }
    }

    /* ---------------- * 线程处理事件 * ---------------- */
    public final void run() {
        try {
            // title holds the command that showMessage stored before starting this thread.
            if(title.equals("open")) {
                // selectedIndex lines up with the list children because reloadPage added the items
                // in the same order.
                TreeNode item = this.data.getChildAt("list", super.selectedIndex);
                ThreadPage screen = new ThreadPage(this.communityId, item.getAttribute("thread_id"),
                    this.tabContent, super.getSelectedItem().getTitle());
                screen.parent = this;
                // The thread screen is shown only if the wait screen is still running; otherwise
                // it is built and never displayed.
                if(waitScreen.running) {
                    waitScreen.stop();
                    MIDletAouu.setScreen(screen);
                }
            } else if(title.equals("goto-do")) {
                this.navigate(TextUtil.parseIntSafe(this.gotoForm.getText()));
            } else if(title.equals("next")) {
                this.navigate(this.pageNumber + 1);
            } else if(title.equals("prev")) {
                this.navigate(this.pageNumber - 1);
            } else if(title.equals("home")) {
                this.navigate(1);
            }
            // This covers the branches that did not stop the wait screen themselves, such as a
            // failed fetch or a target equal to the current page.
            if(waitScreen.running) {
                waitScreen.stop();
            }
        } catch(Throwable t) {
            // Any Throwable from the background work is reported here instead of ending the thread
            // silently.
            ErrorHandler.show(t);
        }
    }

    /* -------------------- * 获取响应消息 * -------------------- */
    public final void showMessage(String message) {
        if(message.equals("return")) {
            MIDletAouu.setScreen(super.parent);
            // reset releases the menu and data, so the page cannot be used again after "return".
            this.reset();
        } else if(message.equals("options")) {
            this.menu.show();
        } else if(message.equals("goto")) {
            MIDletAouu.showDisplayable(this.gotoForm);
        } else if(message.equals("new")) {// 新帖子
            // Posting requires a login; otherwise a notice is shown and the page stays put.
            if(!UserSession.isLoggedIn()) {
                popup.showNotice("对不起, 请您先登录!");
                return;
            }
            // The post URL is null when no page has loaded.
            NewThreadPage screen = new NewThreadPage(this.communityId,
                this.data == null ? null : this.data.getChildValue("postthreadurl"));
            screen.parent = this;
            MIDletAouu.setScreen(screen);
        } else if(message.equals("open") && super.getItemCount() == 0) {
            return;
        } else {
            // Every other command, including "open", paging and "goto-do", runs on a new thread
            // behind the wait screen.
            super.title = message;
            waitScreen.startTask(null, new Thread(this));
        }
    }

    /** 切换到第 targetPage 页，超出范围的页码取 1 或末页 */
    private void navigate(int targetPage) {
        // Example: with 4 pages, 99 becomes 4 and 0 becomes 1, so 上一页 on page 1 ends up at the
        // current page and fetches nothing.
        if(targetPage > this.pageCount) {
            targetPage = this.pageCount;
        } else if(targetPage <= 0) {
            targetPage = 1;
        }
        if(targetPage != this.pageNumber) {
            TreeNode newData = fetchPage(this.communityId, targetPage);
            // The page changes only if the fetch succeeded and the wait screen is still running.
            if(waitScreen.running && newData != null) {
                this.pageNumber = targetPage;
                this.setData(newData);
                // Stopping here means the final check in run finds the wait screen already
                // stopped.
                waitScreen.stop();
                this.reloadPage();
            }
        }
    }

    /* --------------- * 发帖后重新加载第一页 * --------------- */
    public final void selectFirstTab() {
        // Fetches on the calling thread and returns to page 1 from any page; if the fetch fails,
        // the shown page stays.
        TreeNode newData = fetchPage(this.communityId, 1);
        if(newData != null) {
            this.pageNumber = 1;
            this.setData(newData);
            this.reloadPage();
        }
    }

    /**
     * The old tree is cleared before it is replaced; callers only pass non-null trees.
     */
    private void setData(TreeNode newData) {
        if(this.data != null) {
            this.data.clear();
        }
        this.data = newData;
    }

    /**
     * Frees the menu, icon and tree before the base reset; menu is null afterwards.
     */
    public final void reset() {
        this.menu.reset();
        this.menu = null;
        this.topicIcon = null;
        if(this.data != null) {
            this.data.clear();
        }
        this.data = null;
        super.reset();
    }

}
