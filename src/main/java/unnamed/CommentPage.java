/*
 * Shows the comments on a product's resource as one tab of a list page, ten per page, with a menu
 * for posting, paging and jumping to a page. The product's own info tree serves as the first page,
 * and showPage rebuilds the items, page count and menu from whichever page tree is current. Menu
 * and input commands arrive at showMessage, which either handles them at once or stores them in
 * title and runs this object on a worker thread behind the wait screen. run then fetches or posts
 * through the server, swaps the page tree with setPage and redraws.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

//评论
public final class CommentPage extends ListPage implements Runnable {
   /**
    * Rebuilt by buildMenu whenever the page count or number changes; its item ids come back
    * through showMessage.
    */
   public ResourceMenu menu = new ResourceMenu(this);
   /**
    * Tree of the page on screen: it starts as the product's own info tree and is replaced by each
    * fetched page.
    */
   private TreeNode currentPage;
   private String resourceId;
   private String resourceType;
   private int pageNumber;
   private int pageCount;
   private ProductInfo product;
   /**
    * The ids of both input boxes match the branches in run that post a comment and jump to a page.
    */
   public InputBox commentInput = new InputBox("comment-do", "评论内容（200字内）：", "", 0);
   public InputBox gotoInput = new InputBox("goto-do", "转到*页：", "", 2);

   public CommentPage(ProductInfo product) {
      super("dl1", product.info.getAttribute("title"));
      this.currentPage = null;
      this.resourceId = null;
      this.resourceType = null;
      this.pageNumber = 1;
      this.pageCount = 0;
      this.product = null;
      this.product = product;
      this.currentPage = this.product.info;
      // The resource id and type read here identify the resource in every later fetch and post.
      this.resourceId = this.currentPage.getAttribute("res_id");
      this.resourceType = this.currentPage.getAttribute("res_type");
      this.addTab("简介");
      // Tabs are intro, optional download, then comments; currentTab points at the comments tab,
      // index 2 with a download tab and 1 without.
      if(this.product.downloadable) {
         this.addTab("下载");
         this.currentTab = 2;
      } else {
         this.currentTab = 1;
      }

      this.addTab("评论");
      this.showPage();
   }

   private void buildMenu() {
      this.menu.clearItems();
      this.menu.addItem("comment", "发表评论");
      // Paging items appear only with more than one page; on page 1 of 3, for example, the menu is
      // 发表评论, 下一页, 转到*页, 返回.
      if(this.pageCount > 1) {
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

   private void showPage() {
      // Recomputes paging state first, then adds one label and separator per child of the comment
      // node, then sets the indicator, such as 2/5.
      this.clearItems();
      this.computePageCount();
      TreeNode commentNode;
      if((commentNode = this.currentPage.findChild("comment")) != null) {
         Vector comments = commentNode.children;
         if(comments != null) {
            for(int i = 0; i < comments.size(); ++i) {
               this.appendComment((TreeNode)comments.elementAt(i));
            }
         }
      }

      this.setNotice("" + this.pageNumber + "/" + this.pageCount);
   }

   private void computePageCount() {
      int total = ServerApi.getIntField(this.currentPage, "commentcount");
      // Ten comments per page, rounded up: 25 comments give 2 full pages plus a remainder of 5, so
      // 3 pages.
      this.pageCount = total / 10;
      int remainder;
      if(((remainder = total % 10) == 10 ||  remainder == 0)) {
         ;
      } else {
         ++this.pageCount;
      }

      // No comments still counts as one page, and the page number is reset to 1 so the indicator
      // reads 1/1.
      if(this.pageCount == 0) {
         this.pageCount = this.pageNumber = 1;
      } else if(this.pageNumber == 0) {
         this.pageNumber = 1;
      }

      this.buildMenu();
   }

   public final void run() {
      try {
         // title holds the command that showMessage stored before starting this thread.
         if(this.title.equals("tab-click")) {
            if(this.nextTab == 1) {
               DownloadScreen downloadScreen;
               (downloadScreen = this.product.getDownloadScreen()).parent = this.parent;
               // nextTab 1 opens the download screen and 0 the product page; the screen is
               // switched only while the wait screen is still running, so if it was stopped
               // meanwhile the target is fetched but not shown.
               if(this.waitScreen.running) {
                  this.waitScreen.stop();
                  MIDletAouu.setScreen(downloadScreen);
               }
            } else if(this.nextTab == 0) {
               ProductPage productPage;
               (productPage = this.product.getProductPage()).parent = this.parent;
               if(this.waitScreen.running) {
                  this.waitScreen.stop();
                  MIDletAouu.setScreen(productPage);
               }
            }
         } else if(this.title.equals("comment-do")) {
            if(this.waitScreen.running) {
               if(this.commentInput.getText().trim().length() == 0) {
                  this.waitScreen.stop();
                  this.popup.showNotice("对不起, 请输入评论内容!");
                  return;
               }

               this.postComment(this.commentInput.getText());
               this.waitScreen.stop();
            }
         } else if(this.title.equals("goto-do")) {
            this.navigate((byte)4);
         } else if(this.title.equals("home")) {
            this.navigate((byte)1);
         } else if(this.title.equals("next")) {
            this.navigate((byte)2);
         } else if(this.title.equals("prev")) {
            this.navigate((byte)3);
         }

         // Stops the wait screen for branches that left it running, including unknown commands.
         if(this.waitScreen.running) {
            this.waitScreen.stop();
         }

      } catch (Throwable e) {
         ErrorHandler.show(e);
      }
   }

   private void navigate(byte action) {
      // Action codes: 1 first page, 2 next, 3 previous, 4 the number typed in gotoInput.
      int page = 1;
      switch(action) {
      case 1:
         page = 1;
         break;
      case 2:
         page = this.pageNumber + 1;
         break;
      case 3:
         page = this.pageNumber - 1;
         break;
      case 4:
         page = TextUtil.parseIntSafe(this.gotoInput.getText());
      }

      // Clamps to 1..pageCount; typing 9 with 3 pages fetches page 3.
      if(page > this.pageCount) {
         page = this.pageCount;
      } else if(page <= 0) {
         page = 1;
      }

      TreeNode fetched = null;
      // No request is made when the target equals the current page; a failed fetch or a stopped
      // wait screen leaves the page number and tree unchanged.
      if(page != this.pageNumber && (fetched = this.fetchPage(page)) != null) {
         if(this.waitScreen.running) {
            this.pageNumber = page;
            this.setPage(fetched);
            this.waitScreen.stop();
            this.showPage();
            return;
         }
      }

      this.waitScreen.stop();
   }

   /**
    * Anything not handled directly becomes the title that run reads on a new worker thread behind
    * the wait screen.
    */
   public final void showMessage(String command) {
      // Leaving the page also releases the product.
      if(command.equals("return")) {
         MIDletAouu.setScreen(this.parent);
         this.product.release();
      } else if(command.equals("options")) {
         this.menu.show();
      } else if(command.equals("comment")) {
         if(!UserSession.isLoggedIn()) {
            this.popup.showNotice("对不起, 请您先登录!");
         } else {
            MIDletAouu.showDisplayable(this.commentInput);
         }
      } else if(command.equals("goto")) {
         MIDletAouu.showDisplayable(this.gotoInput);
      } else {
         this.title = command;
         Thread worker = new Thread(this);
         this.waitScreen.startTask(null, worker);
      }
   }

   private TreeNode fetchPage(int page) {
      String series;
      if(this.currentPage != null) {
         series = this.currentPage.getAttribute("series");
      } else {
         series = "-1";
      }

      // Asks for ten comments per page, the same size computePageCount divides by; a non-success
      // response yields null.
      TreeNode response;
      if(ServerApi.isSuccess(response = ServerApi.requestClient(XmlRequestBuilder.buildResourceDetailXml(series,
         page, 10, this.resourceId, this.resourceType)))) {
         return response;
      } else {
         return null;
      }
   }

   private void postComment(String content) {
      // Page 1 is refetched and shown only if both the post and that fetch succeed; otherwise the
      // shown page stays as it was.
      TreeNode response;
      TreeNode firstPage;
      if(ServerApi.isSuccess(response = ServerApi.requestClient(XmlRequestBuilder.buildCommentXml(this.resourceId,
         this.resourceType, "", content))) && (firstPage = this.fetchPage(1)) != null) {
         this.pageNumber = 1;
         this.setPage(firstPage);
         this.showPage();
      }
   }

   private void appendComment(TreeNode comment) {
      // Each comment becomes a wrapped label of content and time, then a 2-pixel separator; both
      // are inset 5 on each side, so on a 240-wide canvas they get 240 - 6 - 10 = 224.
      TextLabel label;
      (label = new TextLabel(comment.getAttribute("comment_content") + "\n" + comment.getAttribute("comment_time"))).x = 5;
      label.setMaxWidth(BaseScreen.getCanvasWidth() - 6 - label.x * 2);
      label.setWrap(true);
      this.addItem(label);
      BorderBox separator;
      (separator = new BorderBox()).fillColor = 9556461;
      separator.x = 5;
      separator.contentHeight = 2;
      separator.setWidth(BaseScreen.getCanvasWidth() - 6 - separator.x * 2);
      this.addItem(separator);
   }

   private void setPage(TreeNode page) {
      if(this.currentPage != null && this.currentPage != this.product.info) { // the first page is the product's own tree
         this.currentPage.clear();
         this.currentPage = null;
      }

      this.currentPage = page;
   }

   /**
    * Clears the shown tree and drops every reference; menu is null afterwards, so this page must
    * not receive menu commands again.
    */
   public final void reset() {
      this.menu.reset();
      this.menu = null;
      if(this.currentPage != null) {
         this.currentPage.clear();
      }

      this.currentPage = null;
      this.resourceId = null;
      this.resourceType = null;
      this.product = null;
      super.reset();
   }
}
