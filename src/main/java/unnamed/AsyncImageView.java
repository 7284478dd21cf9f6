/*
 * Shows a placeholder sprite at once, then fetches the real image on its own thread and swaps it
 * in before repainting the canvas; a null fetch leaves the placeholder.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AsyncImageView extends ImageSprite implements Runnable {

    public BaseScreen owner;
    public String imagePath;

    public AsyncImageView(String path, BaseScreen owner) {
        super(AppUtils.loadImage("loading"));
        this.owner = owner;
        imagePath = path;
        (new Thread(this)).start();
    }

    public final void run() {
        Image fetched;
        if ((fetched = AppUtils.fetchImage(imagePath)) != null) {
            Image old = image;
            image = fetched;
            // Keeps the centre fixed: a 40px placeholder replaced by a 100px image moves x by -30.
            x = x + (old.getWidth() - fetched.getWidth()) / 2;
            BaseScreen.repaintCanvas();
        }
    }
}
