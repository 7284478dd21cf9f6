/*
 * Shows one page of search results from a reply tree, with ten rows per page. The user can page
 * through the results, jump to a page, recommend an item or open one. showMessage stores network
 * commands in title and starts this object on a new thread under waitScreen. run then dispatches
 * on title, either opening a product page through fetchResource or changing page through turnPage.
 * turnPage fetches the new page, swaps resultData and calls loadItems. loadItems recounts the
 * pages and rebuilds the menu, so the menu's paging entries always match the page shown.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SearchResultPage extends ItemListView
  implements Runnable
{
  /**
   * Rebuilt from scratch by buildMenu on every page change.
   */
  private ResourceMenu menu = new ResourceMenu(this);

  private Image listIcon = AppUtils.loadImage("dllist");
  private String keyword = null;
  private String resourceType = null;
  private String format = null;
  private TreeNode resultData = null;
  /**
   * Page numbers are 1-based; updatePaging and turnPage keep the current page between 1 and
   * pageCount.
   */
  private int currentPage = 1;
  private int pageCount = 0;
  /**
   * Passed on in detail requests and to ProductInfo.
   */
  private String sourceId = "-1";
  /**
   * turnPage reads the page number typed here when "goto-do" runs.
   */
  public InputBox gotoForm = new InputBox("goto-do", "转到*页：", "", 2);

  public SearchResultPage(TreeNode resultData, String keyword, String resourceType, String format, String sourceId)
  {
    super("dl1", "精品下载");
    this.resultData = resultData;
    this.currentTab = 0;
    this.keyword = keyword;
    this.resourceType = resourceType;
    this.format = format;
    this.sourceId = sourceId;
    addTab("搜索结果");
    loadItems();
  }

  private void buildMenu()
  {
    // Clearing first lets buildMenu run on every page load without duplicating entries.
    this.menu.clearItems();
    this.menu.addItem("return", "搜索");
    this.menu.addItem("commend", "推荐给朋友");
    // With one page, only the search and back entries appear. Both use "return" and both lead back
    // to the parent.
    if (this.pageCount > 1) {
      if (this.currentPage > 1) {
        this.menu.addItem("home", "首页");
      }
      if (this.currentPage < this.pageCount) {
        this.menu.addItem("next", "下一页");
      }
      if (this.currentPage > 1) {
        this.menu.addItem("prev", "上一页");
      }
      this.menu.addItem("goto", "转到*页");
    }
    this.menu.addItem("return", "返回");
  }

  private void loadItems()
  {
    // The page count and menu are refreshed before rows are added, from the same resultData.
    super.clearItems();
    updatePaging();
    TreeNode listNode;
    // A reply without a "list" child leaves the page empty but still shows the page notice.
    if ((listNode = this.resultData.findChild("list")) != null)
    {
      Vector rows = listNode.children;
      String name = null;
      if (rows != null)
      {
        for (int i = 0; i < rows.size(); i++) {
          name = ((TreeNode)rows.elementAt(i))
            .getAttribute("resgenus_name");

          // Each row shows the shared list icon and its resgenus_name attribute.
          addItem(new LabeledItem(this.listIcon, name));
        }
      }
    }
    // Shows the position as current/total, for example "2/5".
    setNotice(new StringBuffer().append(this.currentPage).append("/").append(this.pageCount).toString());
  }

  // ten results per page
  private void updatePaging()
  {
    // numcount / 10, rounded up. For example, 25 gives 2 with remainder 5, so 3 pages; 30 gives 3
    // with remainder 0, so 3 pages. A remainder is never 10, so every nonzero remainder adds a
    // page.
    int i = ServerApi.getIntField(this.resultData, "numcount");
    int j = i / 10;
    if (((i %= 10) != 10) && (i != 0))
      j++;
    this.pageCount = j;
    // With no results there is still one page, so the notice reads "1/1" rather than "1/0".
    if (this.pageCount == 0) {
      this.currentPage = 1;
      this.pageCount = 1;
    } else if (this.currentPage == 0) {
      this.currentPage = 1;
    }
    // Runs after pageCount is final, because the menu entries depend on it.
    buildMenu();
  }

  public final void run() {
    try {
      // title carries the command that showMessage stored before starting this thread.
      if (this.title.equals("open")) {
        TreeNode reply = fetchResource();
        // fetchResource has already stopped the wait screen and shown the error when it returns
        // null.
        if (reply == null) {
          if (this.waitScreen.running) {
            this.waitScreen.stop();
          }
          return;
        }
        // Same selected row that fetchResource used, passed along so the product page has the list
        // entry.
        TreeNode row = this.resultData.getChildAt(
          "list", this.selectedIndex);
        ProductInfo productInfo = new ProductInfo(reply, this, this.sourceId, row);
        // The parent must be a DownloadSearchPage; otherwise the cast throws and the catch reports
        // it.
        productInfo.searchPage = ((DownloadSearchPage)this.parent);

        ProductPage productPage;
        (productPage = productInfo.getProductPage()).parent = this;
        // The product page is shown only if the wait screen is still running, so a cancelled wait
        // stays on this page.
        if (this.waitScreen.running) {
          this.waitScreen.stop();
          MIDletAouu.setScreen(productPage);
        }
      } else if (this.title.equals("goto-do")) {
        // turnPage codes: 1 is the first page, 2 the next, 3 the previous and 4 the typed page.
        turnPage((byte)4);
      } else if (this.title.equals("next")) {
        turnPage((byte)2);
      } else if (this.title.equals("prev")) {
        turnPage((byte)3);
      } else if (this.title.equals("home")) turnPage((byte)1);
      // Stops the wait screen for paths that left it running, such as an unknown command.
      if (!this.waitScreen.running) return;

      this.waitScreen.stop();
    } catch (Throwable e) {
      ErrorHandler.show(e); }
  }

  private void turnPage(byte action)
  {
    int page;
    switch (action) {
    case 2:
      page = this.currentPage + 1;
      break;
    case 3:
      page = this.currentPage - 1;
      break;
    case 1:
      page = 1;
      break;
    case 4:
      page = TextUtil.parseIntSafe(this.gotoForm.getText());
      break;
    default:
      page = 1;
    }
    // Clamps into range. With 5 pages, a typed 9 becomes 5, and 0 or a negative number becomes 1.
    if (page > this.pageCount) {
      page = this.pageCount;
    } else if (page <= 0)
      page = 1;
    TreeNode pageData;
    // There is no request when the target equals the current page. The new page is taken only if
    // the fetch succeeded and the user has not cancelled the wait; otherwise the state stays the
    // same.
    if ((page != this.currentPage) && 
      ((pageData = fetchPage(page)) != null) && 
      (this.waitScreen.running)) {
      this.currentPage = page;
      // resultData must be swapped before loadItems, which reads it for rows and numcount.
      setResultData(pageData);
      this.waitScreen.stop();
      loadItems();
      return;
    }

    this.waitScreen.stop();
  }

  public final void showMessage(String command)
  {
    // Going back also releases this page's data through reset, so the page is not reused
    // afterwards.
    if (command.equals("return")) {
      MIDletAouu.setScreen(this.parent);
      reset();
    } else if (command.equals("options")) {
      this.menu.show();
    } else { if (command.equals("goto")) {
        // Only shows the input form. The typed number is used later, when "goto-do" arrives here
        // and takes the last branch.
        MIDletAouu.showDisplayable(this.gotoForm);
        return;
      }
      TreeNode selected;
      if (command.equals("commend")) {
        // With no row at the selected index, nothing happens.
        if ((selected = this.resultData.getChildAt("list", this.selectedIndex)) == null)
          return;
        RecommendAppForm recommendForm;
        (recommendForm = new RecommendAppForm(selected)).parent = this;
        MIDletAouu.setScreen(recommendForm);
      } else {
        // Every other command, such as "open", "next", "prev", "home" or "goto-do", is handled by
        // run on a separate thread.
        this.title = command;
        this.waitScreen.startTask(null, new Thread(this));
      }
    }
  }

  private TreeNode fetchPage(int page) {
    // Requests ten rows per page, the same size that updatePaging divides by.
    String request = XmlRequestBuilder.buildSearchXml(this.keyword, this.resourceType, this.format, 
      page, 10);

    TreeNode response;
    // null signals failure; turnPage then leaves the current page unchanged.
    if (ServerApi.isSuccess(response = ServerApi.requestClient(request))) {
      return response;
    }

    return null;
  }

  private TreeNode fetchResource() {
    TreeNode row;
    if ((row = this.resultData.getChildAt("list", this.selectedIndex)) == null)
    {
      return null;
    }
    String resId = row.getAttribute("resgenus_id");
    String resType = row.getAttribute("resgenus_type");
    // The detail request asks for page 1 with ten entries.
    String request = XmlRequestBuilder.buildResourceDetailXml(this.sourceId, 1, 
      10, resId, resType);

    TreeNode reply;
    if (ServerApi.isSuccess(reply = ServerApi.requestClient(request))) {
      // Copies the row's name, id and type into the reply, since ProductInfo is built from the
      // reply.
      reply.putAttribute("title", row.
        getAttribute("resgenus_name"));
      reply.putAttribute("res_id", resId);
      reply.putAttribute("res_type", resType);
      return reply;
    }

    // On failure this method stops the wait screen and shows the server's error text itself.
    this.waitScreen.stop();
    this.popup.showNotice(new StringBuffer().append("错误:").append(ServerApi.describeResult(reply)).toString());
    return null;
  }

  private void setResultData(TreeNode data) {
    // The old tree is cleared before it is replaced.
    if (this.resultData != null) this.resultData.clear();
    this.resultData = null;
    this.resultData = data;
  }

  public final void reset() {
    this.menu.reset();
    // reset sets these fields to null, so this instance is finished after it runs.
    this.menu = null;
    this.listIcon = null;
    this.keyword = null;
    this.resourceType = null;
    this.format = null;
    if (this.resultData != null) this.resultData.clear();
    this.resultData = null;
    super.reset();
  }
}
