package unnamed;

import dadi.aouu.MIDletAouu;

/**
 * Shows one entry's caption, wrapped text and an optional image. The options command opens the
 * entry's "url".
 */
public final class OnlineEntryScreen extends ListPage {
   private TreeNode entry = null;

   public OnlineEntryScreen(TreeNode data) {
      super("ol1", "欢乐在线");
      this.entry = data;
      // With a null entry nothing is added, so the screen keeps only the title passed to the
      // base class.
      if(this.entry != null) {
         this.currentTab = 0;
         this.setOptionsText("进入");
         this.addTab(this.entry.getAttribute("c_n"));
         TextLabel label;
         (label = new TextLabel(this.entry.getAttribute("c_c"))).x = 5;
         // Leaves the x margin on both sides plus 6 more pixels. For example, on a 240-wide
         // screen: 240 - 10 - 6 = 224.
         label.setMaxWidth(BaseScreen.getCanvasWidth() - label.x * 2 - 6);
         label.setWrap(true);
         this.addItem(label);
         BorderBox spacer;
         (spacer = new BorderBox()).contentHeight = label.getFont().getHeight() + 3;
         this.addItem(spacer);
         String imageUrl;
         if((imageUrl = this.entry.getAttribute("imgurl")) != null && imageUrl.length() > 0) {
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
         if(this.entry.getAttribute("url") == null || this.entry.getAttribute("url").length() == 0) {
            this.popup.showNotice("没有WAP连接");
            return;
         }

         MIDletAouu.openUrl(this.entry.getAttribute("url"));
      }

   }

   public final void reset() {
      super.reset();
   }
}
