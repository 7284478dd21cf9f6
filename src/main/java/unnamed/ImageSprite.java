/*
 * Widget that draws one image at its position less the scroll offset and reports the image's own
 * width and height as its size; paint does nothing while hidden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite extends AbstractWidget {
   public Image image;

   public ImageSprite(Image image) {
      this.image = image;
   }

   public final void paint(Graphics graphics) {
      if(this.visible) {
         // Anchor 20 is TOP|LEFT, so the position minus the offset is the top-left corner.
         graphics.drawImage(this.image, this.x - this.offsetX,
            this.y - this.offsetY, 20);
      }

   }

   public final int getContentHeight() {
      return this.image.getHeight();
   }

   public final int getWidth() {
      return this.image.getWidth();
   }

   /**
    * Drops the image before the base discard.
    */
   public final void discard() {
      this.image = null;
      super.discard();
   }
}
