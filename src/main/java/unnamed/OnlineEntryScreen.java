package unnamed;

import dadi.aouu.MIDletAouu;

/**
 * Shows one account's caption, wrapped text and an optional image. The options command opens the
 * account's "url".
 */
public final class OnlineEntryScreen extends ListPage {
   private TreeNode account = null;

   public OnlineEntryScreen(TreeNode data) {
      super("ol1", "欢乐在线");
      this.account = data;
      // With a null account nothing is added, so the screen keeps only the title passed to the
      // base class.
      if(this.account != null) {
         this.currentTab = 0;
         this.setOptionsText("进入");
         this.addTab(this.account.getAttribute("c_n"));
         TextLabel label;
         (label = new TextLabel(this.account.getAttribute("c_c"))).x = 5;
         // Leaves the x margin on both sides plus 6 more pixels. For example, on a 240-wide
         // screen: 240 - 10 - 6 = 224.
         label.setMaxWidth(BaseScreen.getCanvasWidth() - label.x * 2 - 6);
         label.setWrap(true);
         this.addItem(label);
         BorderBox spacer;
         (spacer = new BorderBox()).contentHeight = label.getFont().getHeight() + 3;
         this.addItem(spacer);
         String imageUrl;
         if((imageUrl = this.account.getAttribute("imgurl")) != null && imageUrl.length() > 0) {
            ImageSprite image;
            // centred horizontally
            (image = new AsyncImageView(imageUrl, this)).x = (BaseScreen.getCanvasWidth() - image.getWidth()) / 2;
            this.addItem(image);
         }

      }
   }

   public final void showMessage(String command) {
      if(command.equals("return")) {
         MIDletAouu.setScreen(this.parent);
         this.reset();
      } else if(command.equals("options")) {
         // A missing or empty url shows an alert instead of opening anything.
         if(this.account.getAttribute("url") == null || this.account.getAttribute("url").length() == 0) {
            this.popup.showMessage3("没有WAP连接");
            return;
         }

         MIDletAouu.openUrl(this.account.getAttribute("url"));
      }

   }

   public final void reset() {
      super.reset();
   }
}
