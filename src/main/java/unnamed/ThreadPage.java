/*
 * Shows one thread's posts fetched from the server page by page, with the same paging logic as the
 * board list. The constructor fetches page 1 by threadId, and reloadPage turns data into items,
 * rebuilds the menu and sets the "page/count" notice. showMessage handles "open" and the forms on
 * the UI thread and passes other commands through title to run on a thread behind waitScreen. In
 * run, "reply-do" posts a reply and then reloads page 1, and "tab-click" with nextTab 1 opens
 * PostImagePage for the current data.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A thread's posts, paged 10 per page like ThreadListScreen, under the tabs 文字 and 图片. The
 * 图片 tab is PostImagePage, which takes this page's tabContent as its title and comes back here.
 */
public final class ThreadPage
extends ItemListView
implements Runnable {

    /**
     * Refilled by buildMenu after each reload; its keys match the commands handled in showMessage
     * and run.
     */
    public ResourceMenu menu = new ResourceMenu(this);

    private Image postIcon = AppUtils.loadImage("postlist");

    /**
     * Response tree for the page on screen, or null when no fetch has succeeded; the image tab and
     * "open" read it.
     */
    private TreeNode data = null;

    private int pageNumber = 1;

    private int pageCount = 0;

    /**
     * Used only in the reply request; paging is fetched by threadId alone.
     */
    private String communityId = null;

    private String threadId = null;

    /** 帖子标题 */
    private String subject = null;

    /** 页面标题，图片页沿用 */
    public String tabContent = null;

    /**
     * Sends "goto-do" to run, where its text is parsed and clamped by navigate.
     */
    public InputBox gotoForm = new InputBox("goto-do", "转到*页：", "", 2);

    /**
     * Sends "reply-do"; run rejects blank text before sending anything.
     */
    public InputBox replyForm = new InputBox("reply-do", "回复内容：", "", 0);

    public ThreadPage(String communityId, String threadId, String tabContent, String title) {
        super("sns1", tabContent);
        currentTab = 0;
        this.tabContent = tabContent;
        this.communityId = communityId;
        this.threadId = threadId;
        this.subject = title;
        super.addTab("文字");
        super.addTab("图片");
        // A failed first fetch leaves data null and an empty list showing.
        this.data = fetchPage(threadId, 1);
        reloadPage();
    }

    /* -------------------- * 构建菜单 * -------------------- */
    private void buildMenu() {
        this.menu.clearItems();
        this.menu.addItem("open", "打开");
        this.menu.addItem("reply", "回复");
        // Example: on page 1 of 4 the menu adds only 下一页 and 转到*页, because 首页 and 上一页 need a page
        // above 1.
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
        // 每页 10 条，向上取整；没有回帖时显示 1/1
        int count = ServerApi.getIntField(this.data, "numcount");
        // Example: numcount 11 gives (11 + 9) / 10 = 2 pages, and numcount 0 gives 0, which
        // becomes 1 below.
        this.pageCount = (count + 9) / 10;
        if(this.pageCount == 0) {
            this.pageCount = 1;
            this.pageNumber = 1;
        }
        // Without data the list stays empty, but the menu and notice are still rebuilt.
        if(this.data != null) {
            TreeNode list = this.data.findChild("list");
            if(list != null && list.children != null) {
                Vector items = list.children;
                for(int i=0; i<items.size(); ++i) {
                    TreeNode item = (TreeNode)items.elementAt(i);
                    // 楼层 作者 | 内容
                    super.addItem(new LabeledItem(this.postIcon,
                        item.getAttribute("position") + " " + item.getAttribute("author"),
                        item.getAttribute("message")));
                }
            }
        }
        this.buildMenu();
        super.setNotice(this.pageNumber+"/"+this.pageCount);
        BaseScreen.repaintCanvas();
    }

    /* --------------------- * 从服务器加载 * --------------------- */
    private static TreeNode fetchPage(String threadId, int page) {
        // The page size of 10 must match the divisor in reloadPage; a response that isSuccess
        // rejects becomes null and leaves the current page in place.
        String xml = XmlRequestBuilder.buildThreadPostsXml(threadId, page, 10);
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
            // Only tab 1 acts here; any other tab index falls through to the wait-screen stop at
            // the end.
            if(title.equals("tab-click")) {
                if(nextTab == 1) {
                    PostImagePage screen = new PostImagePage(this);
                    if(this.data != null) {
                        // Without data the image page opens with no images loaded.
                        screen.showImages(this.data);
                    }
                    // If the wait screen has already stopped, the image page is built but not
                    // shown.
                    if(waitScreen.running) {
                        waitScreen.stop();
                        MIDletAouu.setScreen(screen);
                    }
                }
            } else if(title.equals("reply-do")) {
                String content = this.replyForm.getText();
                // Whitespace-only text counts as empty. The early return skips the final stop, so
                // the wait screen is stopped here first.
                if(content.trim().length() == 0) {
                    waitScreen.stop();
                    popup.showNotice("对不起, 请输入回复内容!");
                    return;
                }
                TreeNode node = ServerApi.requestClient(
                    XmlRequestBuilder.buildReplyThreadXml(this.communityId, this.threadId, "", content));
                // After a successful reply, page 1 is fetched again; if that fetch fails, the old
                // page stays on screen.
                if(ServerApi.isSuccess(node)) {
                    // 回复成功后重新加载第一页
                    TreeNode newData = fetchPage(this.threadId, 1);
                    if(newData != null) {
                        this.pageNumber = 1;
                        this.setData(newData);
                        this.reloadPage();
                    }
                }
                // The notice shows the server's message on success and describeResult otherwise.
                // The return skips the shared stop below.
                waitScreen.stop();
                popup.showNotice(ServerApi.isSuccess(node)
                    ? ServerApi.getResultMessage(node) : ServerApi.describeResult(node));
                return;
            } else if(title.equals("goto-do")) {
                this.navigate(TextUtil.parseIntSafe(this.gotoForm.getText()));
            } else if(title.equals("next")) {
                this.navigate(this.pageNumber + 1);
            } else if(title.equals("prev")) {
                this.navigate(this.pageNumber - 1);
            } else if(title.equals("home")) {
                this.navigate(1);
            }
            // Stops the wait screen for branches that did not, such as a failed fetch or no page
            // change.
            if(waitScreen.running) {
                waitScreen.stop();
            }
        } catch(Throwable t) {
            // Any Throwable from the background work is shown through ErrorHandler instead of
            // escaping the thread.
            ErrorHandler.show(t);
        }
    }

    /* -------------------- * 获取响应消息 * -------------------- */
    public final void showMessage(String message) {
        if(message.equals("return")) {
            MIDletAouu.setScreen(super.parent);
            // After reset the menu and data are gone, so this page must not be shown again.
            this.reset();
        } else if(message.equals("options")) {
            this.menu.show();
        } else if(message.equals("goto")) {
            MIDletAouu.showDisplayable(this.gotoForm);
        } else if(message.equals("reply")) {
            // Replying needs a login; otherwise only a notice is shown.
            if(!UserSession.isLoggedIn()) {
                popup.showNotice("对不起, 请您先登录!");
                return;
            }
            MIDletAouu.showDisplayable(this.replyForm);
        } else if(message.equals("open")) {
            // 打开帖子详情，首页第一帖带标题
            TreeNode item = this.data == null ? null : this.data.getChildAt("list", super.selectedIndex);
            // No data or no item at the selected index means nothing opens.
            if(item == null) {
                return;
            }
            PostDetailScreen screen = new PostDetailScreen(item, this.subject,
                this.pageNumber == 1 && super.selectedIndex == 0);
            screen.parent = this;
            MIDletAouu.setScreen(screen);
        } else {
            // Paging, "goto-do", "reply-do" and "tab-click" all reach run on a new thread behind
            // the wait screen.
            super.title = message;
            waitScreen.startTask(null, new Thread(this));
        }
    }

    /** 切换到第 targetPage 页，超出范围的页码取 1 或末页 */
    private void navigate(int targetPage) {
        // Example: with 3 pages, 7 becomes 3 and -1 becomes 1; a target equal to the current page
        // fetches nothing.
        if(targetPage > this.pageCount) {
            targetPage = this.pageCount;
        } else if(targetPage <= 0) {
            targetPage = 1;
        }
        if(targetPage != this.pageNumber) {
            TreeNode newData = fetchPage(this.threadId, targetPage);
            // The page changes only if the fetch succeeded and the wait screen is still running.
            if(waitScreen.running && newData != null) {
                this.pageNumber = targetPage;
                this.setData(newData);
                // Stopping the wait screen here lets run's final check find it already stopped.
                waitScreen.stop();
                this.reloadPage();
            }
        }
    }

    /**
     * Clears the old tree before replacing it; callers only pass non-null trees.
     */
    private void setData(TreeNode newData) {
        if(this.data != null) {
            this.data.clear();
        }
        this.data = newData;
    }

    /**
     * Frees the menu, icon and tree, then runs the base reset; menu is null afterwards.
     */
    public final void reset() {
        this.menu.reset();
        this.menu = null;
        this.postIcon = null;
        if(this.data != null) {
            this.data.clear();
        }
        this.data = null;
        super.reset();
    }

}
