/*
 * Base for full-screen views drawn on one shared MainCanvas. Subclasses paint themselves and take
 * key and pointer input, while the static helpers reach that canvas and hit-test widget lists.
 * setCanvas must run before any static size or repaint helper, because each of those dereferences
 * canvas.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
    public static MainCanvas canvas = null;

    public static MainCanvas getCanvas() {
	return canvas;
    }

    public static void setCanvas(MainCanvas inst) {
	canvas = inst;
    }

    public static int getCanvasHeight() {
	return canvas.getHeight();
    }

    public static int getCanvasWidth() {
	return canvas.getWidth();
    }

    public static void repaintCanvas() {
	canvas.redrawPrevious = false;
	canvas.repaint();
    }

    public abstract void paint(Graphics g);

    public abstract void keyPressed(int keyCode);

    public abstract void pointerPressed(int x, int y);

    public void pointerDragged(int x, int y) {
    }

    public BaseScreen parent;
    public String title;

    public abstract void showMessage(String command);

    public void showError(String message) {
    }

    public void reset() {
	this.parent = null;
	this.title = null;
    }

    public static AbstractWidget findHitItem(Vector vector, int x, int y) {
	for (int index = 0; index < vector.size(); index++) {
	    AbstractWidget w;
	    // Returns the first widget in vector order that has a hint, is visible and contains the
	    // point, so a later overlapping widget is never reached. Every element must be an
	    // AbstractWidget or the cast throws ClassCastException.
	    if ((w = (AbstractWidget) vector.elementAt(index)).hint != null && w.visible && w.contains(x, y))
		return w;
	}
	return null;
    }
}
