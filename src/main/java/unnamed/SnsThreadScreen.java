/*
 * Shows one page of thread search results from the server, ten per page, and pages through them
 * from a menu. The first page's response comes through the constructor. Each later page is fetched
 * on a background thread started from showMessage, which passes the chosen command in the title
 * field for run() to read. navigate clamps the target page to the range 1 to pageCount and fetches
 * it with the same search filters. It rebuilds the list and the "page/pages" notice only when the
 * wait screen is still running.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SnsThreadScreen extends ItemListView implements Runnable {
   private ResourceMenu menu = new ResourceMenu(this);
   private Image listIcon = AppUtils.loadImage("snslist");
   private String keyword = null;
   private String nickname = null;
   private String searchMode = null;
   private String timeRange = null;
   private TreeNode currentData = null;
   /**
    * Pages are 1-based; computePaging sets pageCount from the response's numcount.
    */
   private int currentPage = 1;
   private int pageCount = 0;
   public InputBox gotoCommand = new InputBox("goto-do", "转到*页：", "", 2);

   public SnsThreadScreen(TreeNode data, String keyword, String nickname, String mode, String timeRange) {
      super("sns1", "\u9068\u53cb\u793e\u533a");
      this.currentData = data;
      this.currentTab = 0;
      this.keyword = keyword;
      this.searchMode = mode;
      this.timeRange = timeRange;
      this.nickname = nickname;
      this.addTab("搜索结果");
      this.loadThreads();
   }

   private void buildMenu() {
      this.menu.clearItems();
      this.menu.addItem("open", "打开");
      // The paging commands appear only when there is more than one page.
      if(this.pageCount > 1) {
         this.menu.addItem("home", "首页");
         this.menu.addItem("next", "下一页");
         this.menu.addItem("prev", "上一页");
         this.menu.addItem("goto", "转到*页");
      }

      this.menu.addItem("return", "返回");
   }

   private void loadThreads() {
      this.clearItems();
      this.computePaging();
      TreeNode list;
      Vector threads;
      // Each child of the list node becomes one row that shows its thread_content.
      if((threads = (list = this.currentData.findChild("list")).children) != null) {
         for(int i = 0; i < threads.size(); ++i) {
            TreeNode thread;
            String content = (thread = (TreeNode)threads.elementAt(i)).getAttribute("thread_content");
            this.addItem(new LabeledItem(this.listIcon, content));
         }
      }

      this.setNotice(new StringBuffer().append(this.currentPage).append("/").append(this.pageCount).toString());
   }

   private void computePaging() {
      // ten threads per page
      int total = ServerApi.getIntField(this.currentData, "numcount");
      // The count rounds up: a numcount of 23 gives 2 full pages plus a remainder of 3, so 3
      // pages, while 20 gives exactly 2.
      this.pageCount = total / 10;
      int remainder;
      if((remainder = total % 10) != 10 && remainder != 0) {
         ++this.pageCount;
      }

      // An empty result still shows as page 1 of 1.
      if(this.pageCount == 0) {
         this.currentPage = 1;
         this.pageCount = 1;
      } else if(this.currentPage == 0) {
         this.currentPage = 1;
      }

      this.buildMenu();
   }

   public final void run() {
      // An open command only dismisses the running progress list (a result row has no page of its own).
      if(this.title.equals("open")) {
         if(this.waitScreen.running) {
            this.waitScreen.stop();
            return;
         }
      } else {
         byte action;
         if(this.title.equals("goto-do")) {
            action = 4;
         } else if(this.title.equals("next")) {
            action = 2;
         } else if(this.title.equals("prev")) {
            action = 3;
         } else {
            if(!this.title.equals("home")) {
               return;
            }

            action = 1;
         }

         this.navigate(action);
      }

   }

   // action: 1 first page, 2 next, 3 previous, 4 page typed into the goto box
   private void navigate(byte action) {
      int page = 1;
      switch(action) {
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
         // For goto-do, the page is the number typed into gotoCommand.
         page = TextUtil.parseIntSafe(this.gotoCommand.getText());
      }

      // On page 3 of 3, next asks for page 4, which is clamped to 3; that equals the current page,
      // so nothing is fetched.
      if(page > this.pageCount) {
         page = this.pageCount;
      } else if(page <= 0) {
         page = 1;
      }

      if(page != this.currentPage) {
         TreeNode data = this.fetchPage(page);
         // If the wait screen is no longer running the response is dropped, and a null response
         // from a failed request keeps the current page; in both cases the wait screen is stopped
         // below.
         if(this.waitScreen.running && data != null) {
            this.currentPage = page;
            this.currentData = data;
            this.waitScreen.stop();
            this.loadThreads();
            return;
         }
      }

      this.waitScreen.stop();
   }

   public final void showMessage(String command) {
      if(command.equals("return")) {
         MIDletAouu.setScreen(this.parent);
      } else if(command.equals("options")) {
         this.menu.show();
      } else if(command.equals("goto")) {
         MIDletAouu.showDisplayable(this.gotoCommand);
      } else {
         // run() reads title on the new thread.
         this.title = command;
         this.waitScreen.startTask(null, new Thread(this));
      }
   }

   private TreeNode fetchPage(int page) {
      // The page size of 10 here must match the divisor in computePaging, or the page count and
      // the pages fetched disagree.
      String request = XmlRequestBuilder.buildThreadSearchXml(this.keyword, this.nickname, this.searchMode, this.timeRange, page, 10);
      TreeNode response;
      return ServerApi.isSuccess(response = ServerApi.requestClient(request))?response:null;
   }
}
