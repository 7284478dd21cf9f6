/*
 * Shows one page of a server-provided resource list under a row of tabs, and runs the list's menu
 * commands. The constructor takes the "tablist" node out of the reply, turns its children into
 * tabs and fills the list. Each time loadList runs, it recomputes the page count from the current
 * reply and rebuilds the menu, so paging and menu always follow the latest reply. showMessage
 * either acts at once or stores the command in title and starts run on a worker thread behind
 * waitScreen. run dispatches on that stored command, fetches through fetchTab or fetchResource,
 * and swaps replies in with setListData, applying them only while waitScreen is still running.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceListForm extends ItemListView
  implements Runnable
{
  /**
   * Opened by the "options" command; the key chosen in it comes back into showMessage.
   */
  private ResourceMenu optionsMenu = new ResourceMenu(this);
  private Image listIcon;
  /**
   * The current server reply. Its "list" children are the rows shown, indexed by selectedIndex,
   * and its "numcount" field drives paging.
   */
  private TreeNode listData;
  /**
   * Tab definitions taken out of the first reply; the tab index passed to fetchTab selects one of
   * its children.
   */
  private TreeNode tabData;
  /**
   * One-based page number; after computePages both it and pageCount are at least 1.
   */
  private int currentPage;
  private int pageCount;
  /**
   * Sent with every request; the "show-all" and "show-matched" branches of run replace it.
   */
  private String series;
  public String platform;
  public InputBox gotoField;

  public ResourceListForm(TreeNode reply, String series, String platform)
  {
    super("dl1", reply.getAttribute("title"));
    this.listIcon = AppUtils.loadImage("dllist");
    this.listData = null;
    this.tabData = null;
    this.currentPage = 1;
    this.pageCount = 0;
    this.series = null;
    this.platform = null;
    this.gotoField = new InputBox("goto-do", "转到*页：", "", 2);
    this.listData = reply;
    this.series = series;
    this.platform = platform;
    // Removing the tab node leaves only list data in the reply, which setListData and reset later
    // clear on their own.
    this.tabData = reply.findChild("tablist");
    if (this.tabData != null)
      reply.removeChild(this.tabData);
    // The first reply is treated as tab 0; later fetches pass currentTab to fetchTab.
    this.currentTab = 0;
    addTabs();
    loadList();
  }

  private void buildMenu()
  {
    // Rebuilt from scratch on every computePages call so the paging entries match the current
    // page: page 1 of 3 gets only "next" and "goto", while page 3 of 3 gets "home", "prev" and
    // "goto".
    this.optionsMenu.clearItems();
    this.optionsMenu.addItem("open", "打开");
    this.optionsMenu.addItem("search", "搜索");
    this.optionsMenu.addItem("commend", "推荐给朋友");
    if (this.pageCount > 1)
    {
      if (this.currentPage > 1)
        this.optionsMenu.addItem("home", "首页");
      if (this.currentPage < this.pageCount)
        this.optionsMenu.addItem("next", "下一页");
      if (this.currentPage > 1)
        this.optionsMenu.addItem("prev", "上一页");
      this.optionsMenu.addItem("goto", "转到*页");
    }
    // With a platform set, offers the other filter: series "-1" means all resources are shown.
    if (this.platform != null)
      if (this.series.equals("-1"))
        this.optionsMenu.addItem("show-matched", "显示适配资源");
      else
        this.optionsMenu.addItem("show-all", "显示全部资源");
    this.optionsMenu.addItem("return", "返回");
  }

  // ten entries per page
  private void computePages()
  {
    // Example: numcount 23 gives 2 full pages plus a remainder of 3, so pageCount becomes 3.
    // numcount 0 gives 0 pages, which the next step turns into a single page 1.
    int total = ServerApi.getIntField(this.listData, "numcount");
    this.pageCount = (total / 10);
    int remainder;
    if (((remainder = total % 10) != 10) && (remainder != 0))
      this.pageCount += 1;
    if (this.pageCount == 0)
    {
      this.currentPage = 1;
      this.pageCount = 1;
    }
    else if (this.currentPage == 0)
    {
      this.currentPage = 1;
    }
    // The menu is rebuilt here because its paging entries depend on the values just computed.
    buildMenu();
  }

  private void addTabs()
  {
    Vector tabs = this.tabData.children;
    for (int j = 0; j < tabs.size(); j++)
      addTab(((TreeNode)tabs.elementAt(j)).getAttribute("tab_name"));
  }

  private void loadList()
  {
    TreeNode listNode;
    // Old rows are cleared first, and paging is recomputed before rows are added, so the notice
    // shows this reply's values.
    super.clearItems();
    computePages();
    if ((listNode = this.listData.findChild("list")) != null)
    {
      Vector rows = listNode.children;
      if (rows != null)
      {
        for (int j = 0; j < rows.size(); j++)
        {
          String name = ((TreeNode)rows.elementAt(j)).getAttribute("resgenus_name");
          // Row j in the view matches child j of "list", which is why selectedIndex is passed
          // straight to getChildAt later.
          addItem(new LabeledItem(this.listIcon, name));
        }
      }
    }
    // Example: page 2 of 5 shows "2/5".
    setNotice(new StringBuffer().append(this.currentPage).append("/").append(this.pageCount).toString());
  }

  public final void run()
  {
    TreeNode reply;
    // title holds the command stored by showMessage.
    if (this.title.equals("tab-click"))
    {
      // A tab switch always starts at page 1 of the new tab. currentTab changes only after a
      // successful reply, and a reply arriving after waitScreen has stopped is dropped.
      reply = fetchTab(this.nextTab, 1);
      if (this.waitScreen.running)
      {
        if (reply != null)
        {
          setListData(reply);
          this.currentTab = this.nextTab;
          this.currentPage = 1;
          loadList();
        }
        this.waitScreen.stop();
      }
    }
    else if (this.title.equals("open"))
    {
      // On failure fetchResource has already stopped waitScreen and shown the error, so this
      // branch only makes sure the wait screen is stopped.
      reply = fetchResource();
      if (reply == null)
      {
        if (this.waitScreen.running)
          this.waitScreen.stop();
        return;
      }
      // The selected row is handed on as well, so the product page gets the list entry together
      // with the detail reply.
      TreeNode row = this.listData.getChildAt("list", this.selectedIndex);
      ProductInfo productInfo = new ProductInfo(reply, this, this.series, row);
      ProductPage productPage = productInfo.getProductPage();
      productPage.parent = this;
      if (this.waitScreen.running)
      {
        this.waitScreen.stop();
        MIDletAouu.setScreen(productPage);
      }
    }
    else if (this.title.equals("goto-do"))
    {
      navigatePage((byte)4);
      return;
    }
    else if (this.title.equals("next"))
    {
      navigatePage((byte)2);
      return;
    }
    else if (this.title.equals("prev"))
    {
      navigatePage((byte)3);
      return;
    }
    else if (this.title.equals("home"))
    {
      navigatePage((byte)1);
      return;
    }
    else if (this.title.equals("show-all"))
    {
      // A false result from showAllTab means there is nothing to switch to, so no request is made.
      if (!((DownloadListPage)this.parent).showAllTab())
      {
        this.waitScreen.stop();
        this.popup.showNotice("没有相关资源");
        return;
      }
      // series switches to "-1" for the request and is restored, with the parent's tab switched
      // back, if the fetch fails or was cancelled.
      String previousSeries = this.series;
      this.series = "-1";
      reply = fetchTab(this.currentTab, 1);
      if (this.waitScreen.running)
      {
        this.waitScreen.stop();
        if (reply != null)
        {
          // Success resets to page 1 with the first row selected, because the old page and row
          // belong to the previous list.
          setListData(reply);
          this.currentPage = 1;
          this.selectedIndex = 0;
          loadList();
          repaintCanvas();
          return;
        }
        this.series = previousSeries;
        ((DownloadListPage)this.parent).showMineTab();
        this.popup.showNotice("没有相关资源!");
      }
      else
      {
        this.series = previousSeries;
        ((DownloadListPage)this.parent).showMineTab();
      }
    }
    else if (this.title.equals("show-matched"))
    {
      // Mirrors "show-all". Here series becomes "j2me_" plus the device platform, and on failure
      // the parent is switched back with showAllTab.
      if (!((DownloadListPage)this.parent).showMineTab())
      {
        this.waitScreen.stop();
        this.popup.showNotice("没有适配的资源");
        return;
      }
      String previousSeries = this.series;
      this.series = new StringBuffer("j2me_").append(DeviceInfo.getPlatform()).toString();
      reply = fetchTab(this.currentTab, 1);
      if (this.waitScreen.running)
      {
        this.waitScreen.stop();
        if (reply != null)
        {
          setListData(reply);
          this.currentPage = 1;
          this.selectedIndex = 0;
          loadList();
          repaintCanvas();
          return;
        }
        this.series = previousSeries;
        ((DownloadListPage)this.parent).showAllTab();
        this.popup.showNotice("没有适配的资源!");
      }
      else
      {
        this.series = previousSeries;
        ((DownloadListPage)this.parent).showAllTab();
      }
    }
  }

  // 1: first page, 2: next, 3: previous, 4: page number from the goto field
  private void navigatePage(byte action)
  {
    // Starts at 1, so an action code outside 1..4 goes to the first page.
    int page = 1;
    switch (action)
    {
    case 1:
      page = 1;
      break;
    case 2:
      page = this.currentPage + 1;
      break;
    case 3:
      page = this.currentPage - 1;
      break;
    case 4:
      // Whatever parseIntSafe returns for the typed text is clamped below.
      page = TextUtil.parseIntSafe(this.gotoField.getText());
    }
    // Clamps the page into 1..pageCount. Example: on page 5 of 5, "next" gives 6, which becomes 5;
    // that equals currentPage, so no request is sent and only waitScreen is stopped.
    if (page > this.pageCount)
      page = this.pageCount;
    else if (page <= 0)
      page = 1;
    if (page != this.currentPage)
    {
      TreeNode pageData = fetchTab(this.currentTab, page);
      if ((this.waitScreen.running) && (pageData != null))
      {
        // currentPage is set before loadList so the notice and menu show the new page; loadList
        // also refreshes pageCount from the new reply's count.
        this.currentPage = page;
        setListData(pageData);
        this.waitScreen.stop();
        loadList();
        return;
      }
    }
    // Also reached when the page is unchanged, the fetch failed or waitScreen had stopped, so the
    // wait screen is closed in those cases too.
    this.waitScreen.stop();
  }

  public final void showMessage(String command)
  {
    DownloadSearchPage searchPage;
    TreeNode row;
    RecommendAppForm recommendForm;
    if (command.equals("return"))
    {
      // The form leaves first, and reset then clears its data, so it cannot be shown again
      // afterwards.
      MIDletAouu.setScreen(this.parent);
      reset();
      return;
    }
    if (command.equals("options"))
    {
      this.optionsMenu.show();
      return;
    }
    if (command.equals("goto"))
    {
      // The box's command name, "goto-do", makes run call navigatePage with action 4.
      MIDletAouu.showDisplayable(this.gotoField);
      return;
    }
    if (command.equals("search"))
    {
      searchPage = new DownloadSearchPage(this.series);
      searchPage.parent = this;
      MIDletAouu.setScreen(searchPage);
      return;
    }
    if (command.equals("commend"))
    {
      if ((row = this.listData.getChildAt("list", this.selectedIndex)) == null)
        return;
      recommendForm = new RecommendAppForm(row);
      recommendForm.parent = this;
      MIDletAouu.setScreen(recommendForm);
      return;
    }
    if (command.equals("open"))
    {
      // An empty list has no row for run to open, so no worker thread is started.
      if (getItemCount() == 0)
        return;
      this.title = command;
      this.waitScreen.startTask(null, new Thread(this));
    }
    else
    {
      // Any other command, including the paging and filter keys, is stored in title and handled by
      // run on a new thread while waitScreen shows.
      this.title = command;
      this.waitScreen.startTask(null, new Thread(this));
    }
  }

  private TreeNode fetchTab(int tab, int page)
  {
    String tabId;
    TreeNode node;
    if ((node = this.tabData.getChild(tab)) == null)
      return null;
    tabId = node.getAttribute("tab_id");
    // The page size of 10 must stay equal to the ten rows per page that computePages assumes.
    String requestXml = XmlRequestBuilder.buildResourceListXml(this.series, page, 10, tabId, "1");
    // Only a reply that ServerApi.isSuccess accepts is returned. A missing tab or any other reply
    // gives null with no message, so callers show their own notice.
    if (ServerApi.isSuccess(node = ServerApi.requestClient(requestXml)))
      return node;
    return null;
  }

  private TreeNode fetchResource()
  {
    TreeNode row;
    String resId;
    String resType;
    String requestXml;
    TreeNode reply;
    if ((row = this.listData.getChildAt("list", this.selectedIndex)) == null)
      return null;
    resId = row.getAttribute("resgenus_id");
    resType = row.getAttribute("resgenus_type");
    requestXml = XmlRequestBuilder.buildResourceDetailXml(this.series, 1, 10, resId, resType);
    if (ServerApi.isSuccess(reply = ServerApi.requestClient(requestXml)))
    {
      // Copies the row's name, id and type into the detail reply for the product page built from
      // it.
      reply.putAttribute("title", row.getAttribute("resgenus_name"));
      reply.putAttribute("res_id", resId);
      reply.putAttribute("res_type", resType);
      return reply;
    }
    // Unlike fetchTab, this method handles failure itself: it stops waitScreen and shows the
    // server's result description.
    this.waitScreen.stop();
    this.popup.showNotice(new StringBuffer("错误:").append(ServerApi.describeResult(reply)).toString());
    return null;
  }

  private void setListData(TreeNode data)
  {
    // The old tree is cleared before the reference is replaced.
    if (this.listData != null)
      this.listData.clear();
    this.listData = null;
    this.listData = data;
  }

  public final void reset()
  {
    // After this the icon, trees and series are null, so the form cannot be shown again.
    this.optionsMenu.reset();
    this.listIcon = null;
    if (this.listData != null)
      this.listData.clear();
    this.listData = null;
    if (this.tabData != null)
      this.tabData.clear();
    this.tabData = null;
    this.series = null;
    super.reset();
  }
}
