package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Paged, tabbed list of resource categories, ten per page; slow actions run on a background
 * thread, chosen by the title field.
 */
public final class ResourceListForm extends ItemListView
  implements Runnable
{
  private ResourceMenu optionsMenu = new ResourceMenu(this);
  private Image listIcon;
  private TreeNode listData;
  private TreeNode tabData;
  private int currentPage;
  private int pageCount;
  private String resType;
  public String searchKey;
  public InputBox gotoField;

  public ResourceListForm(TreeNode paramTreeNode, String paramString1, String paramString2)
  {
    super("dl1", paramTreeNode.getAttribute("title"));
    this.listIcon = AppUtils.loadImage("dllist");
    this.listData = null;
    this.tabData = null;
    this.currentPage = 1;
    this.pageCount = 0;
    this.resType = null;
    this.searchKey = null;
    // Its title "goto-do" comes back through showMessage and starts a jump to the typed page.
    this.gotoField = new InputBox("goto-do", "转到*页：", "", 2);
    this.listData = paramTreeNode;
    this.resType = paramString1;
    this.searchKey = paramString2;
    // The tab list is detached from the list tree, so clearing listData later keeps the tabs. The
    // tree must have a "tablist" child, since addTabs reads it without a null check.
    this.tabData = paramTreeNode.findChild("tablist");
    if (this.tabData != null)
      paramTreeNode.removeChild(this.tabData);
    this.currentTab = 0;
    addTabs();
    loadList();
  }

  private void buildMenu()
  {
    this.optionsMenu.clearItems();
    this.optionsMenu.addItem("open", "打开");
    this.optionsMenu.addItem("search", "搜索");
    this.optionsMenu.addItem("commend", "推荐给朋友");
    // Paging entries appear only with more than one page; home and previous only after page 1,
    // next only before the last page.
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
    // With a search active, offers the other filter: resType "-1" means all resources are shown.
    if (this.searchKey != null)
      if (this.resType.equals("-1"))
        this.optionsMenu.addItem("show-matched", "显示适配资源");
      else
        this.optionsMenu.addItem("show-all", "显示全部资源");
    this.optionsMenu.addItem("return", "返回");
  }

  // ten entries per page
  private void computePages()
  {
    int i = ServerApi.getIntField(this.listData, "numcount");
    this.pageCount = (i / 10);
    int j;
    // Rounds up: 25 entries give 3 pages, 20 give 2.
    if (((j = i % 10) != 10) && (j != 0))
      this.pageCount += 1;
    // An empty list still shows as page 1 of 1.
    if (this.pageCount == 0)
    {
      this.currentPage = 1;
      this.pageCount = 1;
    }
    else if (this.currentPage == 0)
    {
      this.currentPage = 1;
    }
    // Menu entries depend on the page numbers, so it is rebuilt here.
    buildMenu();
  }

  private void addTabs()
  {
    Vector localVector = this.tabData.children;
    for (int j = 0; j < localVector.size(); j++)
      addTab(((TreeNode)localVector.elementAt(j)).getAttribute("tab_name"));
  }

  private void loadList()
  {
    TreeNode localTreeNode;
    super.clearItems();
    computePages();
    if ((localTreeNode = this.listData.findChild("list")) != null)
    {
      Vector localVector = localTreeNode.children;
      if (localVector != null)
      {
        for (int j = 0; j < localVector.size(); j++)
        {
          String str = ((TreeNode)localVector.elementAt(j)).getAttribute("resgenus_name");
          addItem(new LabeledItem(this.listIcon, str));
        }
      }
    }
    setNotice(new StringBuffer().append(this.currentPage).append("/").append(this.pageCount).toString());
  }

  public final void run()
  {
    TreeNode localTreeNode;
    if (this.title.equals("tab-click"))
    {
      localTreeNode = fetchTab(this.nextTab, 1);
      // A false running flag means the wait was cancelled, so the result is dropped.
      if (this.commandHandler.running)
      {
        if (localTreeNode != null)
        {
          setListData(localTreeNode);
          this.currentTab = this.nextTab;
          this.currentPage = 1;
          loadList();
        }
        this.commandHandler.stop();
      }
    }
    else if (this.title.equals("open"))
    {
      localTreeNode = fetchResource();
      if (localTreeNode == null)
      {
        if (this.commandHandler.running)
          this.commandHandler.stop();
        return;
      }
      TreeNode localObject = this.listData.getChildAt("list", this.selectedIndex);
      ProductInfo localProductInfo = new ProductInfo(localTreeNode, this, this.resType, localObject);
      ProductPage localProductPage = localProductInfo.getCatalog();
      localProductPage.parent = this;
      if (this.commandHandler.running)
      {
        this.commandHandler.stop();
        MIDletAouu.setScreen(localProductPage);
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
      if (!((DownloadListPage)this.parent).showAllTab())
      {
        this.commandHandler.stop();
        this.popup.showMessage3("没有相关资源");
        return;
      }
      // resType switches to "-1" for the request and is restored, with the parent's tab switched
      // back, if the fetch fails or was cancelled.
      String str = this.resType;
      this.resType = "-1";
      localTreeNode = fetchTab(this.currentTab, 1);
      if (this.commandHandler.running)
      {
        this.commandHandler.stop();
        if (localTreeNode != null)
        {
          setListData(localTreeNode);
          this.currentPage = 1;
          this.selectedIndex = 0;
          loadList();
          repaintCanvas();
          return;
        }
        this.resType = str;
        ((DownloadListPage)this.parent).showMineTab();
        this.popup.showMessage3("没有相关资源!");
      }
      else
      {
        this.resType = str;
        ((DownloadListPage)this.parent).showMineTab();
      }
    }
    else if (this.title.equals("show-matched"))
    {
      if (!((DownloadListPage)this.parent).showMineTab())
      {
        this.commandHandler.stop();
        this.popup.showMessage3("没有适配的资源");
        return;
      }
      String str = this.resType;
      // Same as "show-all", using the platform-specific type.
      this.resType = new StringBuffer("j2me_").append(DeviceInfo.getPlatform()).toString();
      localTreeNode = fetchTab(this.currentTab, 1);
      if (this.commandHandler.running)
      {
        this.commandHandler.stop();
        if (localTreeNode != null)
        {
          setListData(localTreeNode);
          this.currentPage = 1;
          this.selectedIndex = 0;
          loadList();
          repaintCanvas();
          return;
        }
        this.resType = str;
        ((DownloadListPage)this.parent).showAllTab();
        this.popup.showMessage3("没有适配的资源!");
      }
      else
      {
        this.resType = str;
        ((DownloadListPage)this.parent).showAllTab();
      }
    }
  }

  // 1: first page, 2: next, 3: previous, 4: page number from the goto field
  private void navigatePage(byte paramByte)
  {
    // The target is clamped to 1..pageCount, e.g. a typed 99 with 5 pages loads page 5; an
    // unchanged page sends no request.
    int i = 1;
    switch (paramByte)
    {
    case 1:
      i = 1;
      break;
    case 2:
      i = this.currentPage + 1;
      break;
    case 3:
      i = this.currentPage - 1;
      break;
    case 4:
      i = TextUtil.parseIntSafe(this.gotoField.getText());
    }
    if (i > this.pageCount)
      i = this.pageCount;
    else if (i <= 0)
      i = 1;
    if (i != this.currentPage)
    {
      TreeNode localTreeNode = fetchTab(this.currentTab, i);
      if ((this.commandHandler.running) && (localTreeNode != null))
      {
        this.currentPage = i;
        setListData(localTreeNode);
        this.commandHandler.stop();
        loadList();
        return;
      }
    }
    // Every path that does not load a page still closes the progress screen.
    this.commandHandler.stop();
  }

  public final void showMessage(String paramString)
  {
    DownloadSearchPage localDownloadSearchPage;
    TreeNode localTreeNode;
    RecommendAppForm localRecommendAppForm;
    ProgressScreen localProgressScreen;
    if (paramString.equals("return"))
    {
      MIDletAouu.setScreen(this.parent);
      reset();
      return;
    }
    if (paramString.equals("options"))
    {
      this.optionsMenu.show();
      return;
    }
    if (paramString.equals("goto"))
    {
      MIDletAouu.showDisplayable(this.gotoField);
      return;
    }
    if (paramString.equals("search"))
    {
      localDownloadSearchPage = new DownloadSearchPage(this.resType);
      localDownloadSearchPage.parent = this;
      MIDletAouu.setScreen(localDownloadSearchPage);
      return;
    }
    if (paramString.equals("commend"))
    {
      if ((localTreeNode = this.listData.getChildAt("list", this.selectedIndex)) == null)
        return;
      localRecommendAppForm = new RecommendAppForm(localTreeNode);
      localRecommendAppForm.parent = this;
      MIDletAouu.setScreen(localRecommendAppForm);
      return;
    }
    if (paramString.equals("open"))
    {
      // Opening needs at least one entry.
      if (getItemCount() == 0)
        return;
      this.title = paramString;
      localProgressScreen = this.commandHandler;
      Thread localObject = new Thread(this);
      localProgressScreen.startTask(null, localObject);
    }
    else
    {
      // Every other message becomes the title of a background run; run ignores titles it does not
      // know.
      this.title = paramString;
      localProgressScreen = this.commandHandler;
      Thread localObject = new Thread(this);
      localProgressScreen.startTask(null, localObject);
    }
  }

  private TreeNode fetchTab(int paramInt1, int paramInt2)
  {
    String paramString;
    TreeNode localTreeNode;
    // Null when the tab index is out of range.
    if ((localTreeNode = this.tabData.getChild(paramInt1)) == null)
      return null;
    paramString = localTreeNode.getAttribute("tab_id");
    // Requests ten entries per page, matching the page count in computePages.
    paramString = XmlRequestBuilder.buildResourceListXml(this.resType, paramInt2, 10, paramString, "1");
    if (ServerApi.isSuccess(localTreeNode = ServerApi.requestClient(paramString)))
      return localTreeNode;
    return null;
  }

  private TreeNode fetchResource()
  {
    TreeNode localTreeNode1;
    String paramString1;
    String paramString2;
    String requestXml;
    TreeNode localTreeNode2;
    if ((localTreeNode1 = this.listData.getChildAt("list", this.selectedIndex)) == null)
      return null;
    paramString1 = localTreeNode1.getAttribute("resgenus_id");
    paramString2 = localTreeNode1.getAttribute("resgenus_type");
    requestXml = XmlRequestBuilder.buildResourceDetailXml(this.resType, 1, 10, paramString1, paramString2);
    if (ServerApi.isSuccess(localTreeNode2 = ServerApi.requestClient(requestXml)))
    {
      // The category's name, id and type are copied onto the reply for the product page.
      localTreeNode2.putAttribute("title", localTreeNode1.getAttribute("resgenus_name"));
      localTreeNode2.putAttribute("res_id", paramString1);
      localTreeNode2.putAttribute("res_type", paramString2);
      return localTreeNode2;
    }
    // On failure this already stops the progress screen and shows the error, so callers only
    // return.
    this.commandHandler.stop();
    this.popup.showMessage3(new StringBuffer("错误:").append(ServerApi.describeResult(localTreeNode2)).toString());
    return null;
  }

  private void setListData(TreeNode paramTreeNode)
  {
    // The old tree is cleared, so nothing may keep nodes taken from it.
    if (this.listData != null)
      this.listData.clear();
    this.listData = null;
    this.listData = paramTreeNode;
  }

  /**
   * Frees the menu and both trees; the form is unusable afterwards.
   */
  public final void reset()
  {
    this.optionsMenu.reset();
    this.listIcon = null;
    if (this.listData != null)
      this.listData.clear();
    this.listData = null;
    if (this.tabData != null)
      this.tabData.clear();
    this.tabData = null;
    this.resType = null;
    super.reset();
  }
}
