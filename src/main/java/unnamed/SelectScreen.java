/*
 * Pop-up numbered menu shown over its owner ResourceMenu. addItem stores a code in labels and a
 * numbered TextLabel in items at the same index, widening both boxes to fit; show resets the
 * selection and starts a transition from the owner. Arrow keys move the selection, and fire, the
 * left softkey, number keys or a tap on a row confirm it: the screen switches to owner.parent and
 * the row's code goes to parent.showMessage. paint places the box around originX and originY each
 * time.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SelectScreen extends BaseScreen {

    /**
     * Width only grows: it starts at 8 and addItem widens it to the widest label plus 10.
     */
    public BorderBox menuBox = new BorderBox();
    public BorderBox selectBox = new BorderBox();
    public int selectedIndex = 0;
    public Vector items = new Vector();
    /**
     * Menu anchor: paint puts the box's left edge at originX + 1 and its vertical centre on
     * originY.
     */
    public int originX = 0;
    public int originY = 0;
    public TextLabel cancelButton = new TextLabel("取消");
    public TextLabel okButton = new TextLabel("选择");

    public ResourceMenu owner;
    public ImageSprite bottomBar = null;
    public Vector labels = new Vector();

    public SelectScreen(ResourceMenu owner) {
        this.owner = owner;
        okButton.x = 1;
        okButton.y = getCanvasHeight() - okButton.getContentHeight() - 1;
        cancelButton.x = getCanvasWidth() - cancelButton.getWidth() - 1;
        cancelButton.y = getCanvasHeight() - cancelButton.getContentHeight() - 1;

        bottomBar = new ImageSprite(AppUtils.loadImage("bottom"));
        bottomBar.x = 0;
        bottomBar.y = getCanvasHeight() - bottomBar.getContentHeight();

        menuBox.borderColor = 0x04769B;
        menuBox.fillColor = 0xE6F3F9;
        menuBox.x = 1;
        menuBox.setWidth(8);
        menuBox.contentHeight = 0;
        menuBox.y = bottomBar.y;

        selectBox.fillColor = 0x2EB5E4;
        selectBox.x = 1;
        selectBox.setWidth(menuBox.getWidth());
        // One row is font height plus 2, the same step paint uses between rows.
        selectBox.contentHeight = 2 + okButton.getFont().getHeight();
    }

    public final void clearItems() {
        this.items.removeAllElements();
        this.labels.removeAllElements();
    }

    public final void addItem(String code, String descr) {
        labels.addElement(code);
        // Numbering starts at 1 to match the number keys, e.g. the third item added reads "3."
        // followed by descr.
        TextLabel label = new TextLabel((1 + items.size()) + "." + descr);
        label.hint = "";
        items.addElement(label);

        // Example: a label 60 wide needs 70, so a 50-wide menu grows to 70 while an 80-wide one
        // stays.
        int width = label.getWidth() + 10;
        if (width > menuBox.getWidth()) {
            menuBox.setWidth(width);
            selectBox.setWidth(menuBox.getWidth());
        }
    }

    public final void reset() {
        labels.removeAllElements();
        this.items.removeAllElements();
        labels = null;
        // After reset the fields are null, so the screen cannot be filled or painted again.
        this.items = null;
        menuBox = null;
        selectBox = null;
        okButton.discard();
        okButton = null;
        cancelButton.discard();
        cancelButton = null;
        if (bottomBar != null)
            bottomBar.discard();
        bottomBar = null;
        super.reset();
    }

    public final void show() {
        selectedIndex = 0;
        BaseScreen.getCanvas().setTransition(owner, this);
    }

    public final void keyPressed(int keyCode) {
        // Right softkey cancels: it returns to owner.parent without reporting a code.
        if (keyCode == AppConfig.keyRightSoft) {
            BaseScreen.getCanvas().setScreen(owner.parent);
            return;
        } else if (keyCode == AppConfig.keyLeft) {
            BaseScreen.getCanvas().setTransition(owner.parent, owner);
            return;
        } else if (keyCode == AppConfig.keyDown) {
            this.selectedIndex = (this.selectedIndex + 1) % this.items.size();
            this.repaintCanvas();
            return;
        } else if (keyCode == AppConfig.keyUp) {
            // Up wraps from the first row to the last, e.g. to 3 with four items; down wraps the
            // other way through the modulo.
            this.selectedIndex--;
            if (this.selectedIndex < 0)
                this.selectedIndex = this.selectedIndex + this.items.size();
            this.repaintCanvas();
            return;
        } else if (keyCode == AppConfig.keyFire || keyCode == AppConfig.keyLeftSoft) {
            BaseScreen.getCanvas().setScreen(owner.parent);
        } else {
            // KEY_NUM1 maps to row 0 and KEY_NUM5 to row 4; KEY_NUM0 and any key that gives no
            // existing row are ignored.
            int selection = keyCode - Canvas.KEY_NUM1; // the '1' key, corresponds to the first item
            if (selection < 0 || selection >= this.items.size() || selection >= 10)
                return;
            BaseScreen.getCanvas().setScreen(owner.parent);
            this.selectedIndex = selection;
        }

        // Reached only by the confirming paths; the code stored at the selected index is reported
        // after the screen switch.
        parent.showMessage((String) labels.elementAt(this.selectedIndex));
    }

    public final void pointerPressed(int x, int y) {
        AbstractWidget item = findHitItem(this.items, x, y);
        if (item != null) {
            this.selectedIndex = this.items.indexOf(item);
            this.keyPressed(AppConfig.keyFire);
        } else if (this.okButton.contains(x, y)) {
            this.keyPressed(AppConfig.keyLeftSoft);
        } else if (this.cancelButton.contains(x, y)) {
            this.keyPressed(AppConfig.keyRightSoft);
        } else if (this.menuBox.contains(x, y)) {
            // a tap inside the menu box outside any item is ignored
        } else {
            this.keyPressed(AppConfig.keyRightSoft);
        }
    }

    public final void paint(Graphics g) {
        this.bottomBar.paint(g);
        this.okButton.paint(g);
        this.cancelButton.paint(g);

        // Recomputed on each paint, e.g. three items with a 14-pixel font give (14+2)*3 = 48, so
        // with originY 100 the top lands at 76.
        this.menuBox.contentHeight = (this.okButton.getFont().getHeight() + 2) * this.items.size();
        this.menuBox.x = originX + 1;
        this.menuBox.y = originY - menuBox.getContentHeight() / 2;
        this.menuBox.paint(g);

        this.selectBox.x = menuBox.x;
        this.selectBox.y = menuBox.y + this.selectedIndex * (2 + this.okButton.getFont().getHeight());
        this.selectBox.paint(g);

        TextLabel menuItem;
        for (int i = 0; i < this.items.size(); i++) {
            menuItem = (TextLabel) this.items.elementAt(i);
            menuItem.x = this.menuBox.x + 2;
            menuItem.y = this.menuBox.y + 1 + i * (2 + this.okButton.getFont().getHeight());
            menuItem.color = this.selectedIndex == i ? 0xFFFFFF : 0x000000;
            menuItem.paint(g);
        }
    }

    public final void showMessage(String message) {
    }
}
