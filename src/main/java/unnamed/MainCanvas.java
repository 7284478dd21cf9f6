/*
 * Full-screen canvas that forwards key and pointer events to the current screen and paints it.
 * When setTransition supplied a previous screen, that screen is painted first, underneath;
 * setScreen clears previous, so only the current screen is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {
	public BaseScreen current;
	public BaseScreen previous;
	/**
	 * Reset to true after each paint, so setting it false skips drawing previous for one paint
	 * only.
	 */
	public boolean redrawPrevious = true;

	public MainCanvas() {
		setFullScreenMode(true);
	}

	public final void setScreen(BaseScreen screen) {
		this.previous = null;
		this.current = screen;
		repaint();
	}

	public final void setTransition(BaseScreen previousScreen,
			BaseScreen nextScreen) {
		this.previous = previousScreen;
		this.current = nextScreen;
		repaint();
	}

	public final void paint(Graphics g) {
		if ((this.redrawPrevious) && (this.previous != null)) {
			this.previous.paint(g);
		}
		this.current.paint(g);
		this.redrawPrevious = true;
	}

	public final void keyPressed(int keyCode) {
		this.current.keyPressed(keyCode);
	}

	/**
	 * Held keys repeat the same action as single presses.
	 */
	public final void keyRepeated(int keyCode) {
		this.current.keyPressed(keyCode);
	}

	public final void pointerPressed(int x, int y) {
		this.current.pointerPressed(x, y);
	}

	public final void pointerDragged(int x, int y) {
		this.current.pointerDragged(x, y);
	}

	public final int getHeight() {
		if (super.getHeight() == 182) {
			return 204;
		}
		return super.getHeight();
	}
}
