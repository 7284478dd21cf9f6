package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import dadi.aouu.MIDletAouu;

// 表单页外壳：组件自上而下排列，上下键在字段间移动焦点
public abstract class ListPage extends TabbedPage {
	/**
	 * Index of the focused field among the visible FormFields (getFocusable); clearItems resets it to 0.
	 */
	public int selectedIndex = 0;
	/** 页面组件，按加入顺序自上而下排列 */
	public Vector fields = new Vector();
	/** 打开中的输入框或选择列表，确定后由 storeSelection 读取 */
	public InputBox inputBox = null;
	public SelectionList selectionList = null;

	public ListPage(String icon, String title) {
		super(icon, title);
	}

	public final void addItem(AbstractWidget item) {
		fields.addElement(item);
	}

	public final void clearItems() {
		fields.removeAllElements();
		selectedIndex = 0;
		scrollY = 0;
	}

	/**
	 * Stacks the items from the top of menuBg, each two pixels below the previous, and paints those
	 * inside the content area shifted by scrollY. Only the focused FormField is marked focused.
	 */
	public void paintContent(Graphics g) {
		if (fields == null) {
			return;
		}
		layout();
		for (int i = 0; i < fields.size(); i++) {
			AbstractWidget item = (AbstractWidget) fields.elementAt(i);
			if (!item.visible || item.getBottom() - scrollY < menuBg.y || item.y - scrollY > menuBg.getBottom()) {
				continue;
			}
			item.paint(g);
		}
	}

	/** Places the visible items one under another; returns the bottom of the last one. */
	public final int layout() {
		int y = menuBg.y + 2;
		int focus = 0;
		for (int i = 0; i < fields.size(); i++) {
			AbstractWidget item = (AbstractWidget) fields.elementAt(i);
			if (!item.visible) {
				continue;
			}
			item.y = y;
			y = item.getBottom() + 2;
			item.offsetY = scrollY;
			if (item instanceof FormField) {
				((FormField) item).focused = focus++ == selectedIndex;
			}
		}
		return y;
	}

	/** The visible FormFields, the ones UP/DOWN move over. */
	public final Vector getFocusable() {
		Vector v = new Vector();
		for (int i = 0; i < fields.size(); i++) {
			Object o = fields.elementAt(i);
			if (o instanceof FormField && ((FormField) o).visible) {
				v.addElement(o);
			}
		}
		return v;
	}

	public final FormField getFocused() {
		Vector v = getFocusable();
		return selectedIndex < v.size() ? (FormField) v.elementAt(selectedIndex) : null;
	}

	/** Scrolls so the focused field is fully inside the content area. */
	public final void ensureSelectedVisible() {
		FormField item = getFocused();
		if (item == null) {
			return;
		}
		if (item.getBottom() - scrollY > menuBg.getBottom()) {
			scrollY = item.getBottom() - menuBg.getBottom() + 1;
		}
		if (item.y - scrollY < menuBg.y) {
			scrollY = item.y - menuBg.y > 0 ? item.y - menuBg.y - 1 : 0;
		}
	}

	/**
	 * UP/DOWN move the focus and wrap. FIRE on a ListItemView sends its hint, toggles a check box,
	 * opens a SelectionList for a field with options and an InputBox for another enabled field.
	 */
	public void keyPressed(int keyCode) {
		int count = getFocusable().size();
		if (keyCode == AppConfig.keyDown || keyCode == AppConfig.keyUp) {
			if (count == 0) {
				// A page of text only scrolls by a third of the content area, within its last item.
				int step = menuBg.getContentHeight() / 3;
				scrollY += keyCode == AppConfig.keyDown ? step : -step;
				scrollY = Math.max(0, Math.min(scrollY, layout() - menuBg.getBottom()));
				BaseScreen.repaintCanvas();
				return;
			}
			selectedIndex = (selectedIndex + (keyCode == AppConfig.keyDown ? 1 : count - 1)) % count;
			ensureSelectedVisible();
			BaseScreen.repaintCanvas();
			return;
		}
		FormField field = getFocused();
		if (keyCode == AppConfig.keyFire && field != null) {
			if (field instanceof ListItemView) {
				showMessage(field.hint);
			} else if (field instanceof CheckBoxField) {
				((CheckBoxField) field).checked = !((CheckBoxField) field).checked;
				BaseScreen.repaintCanvas();
			} else if (field.options != null) {
				selectionList = new SelectionList(field.getLabel(), field.value, field.options);
				MIDletAouu.showDisplayable(selectionList);
			} else if (field.enabled) {
				inputBox = new InputBox(null, field.getLabel(), field.value, field.inputType);
				MIDletAouu.showDisplayable(inputBox);
			}
			return;
		}
		super.keyPressed(keyCode);
	}

	/** A tap on a field focuses it; a tap on the focused field acts as FIRE. */
	public void pointerPressed(int x, int y) {
		if (menuBg.containsWithOffset(x, y, false)) {
			Vector v = getFocusable();
			for (int i = 0; i < v.size(); i++) {
				if (((AbstractWidget) v.elementAt(i)).contains(x, y + scrollY)) {
					if (i == selectedIndex) {
						keyPressed(AppConfig.keyFire);
					} else {
						selectedIndex = i;
						BaseScreen.repaintCanvas();
					}
					return;
				}
			}
		}
		super.pointerPressed(x, y);
	}

	/**
	 * Writes the text of the InputBox, or the choice of the SelectionList, into the focused field,
	 * then sends the field's editCommand when it has one.
	 */
	public void storeSelection() {
		FormField field = getFocused();
		if (field == null) {
			return;
		}
		if (field.options != null && selectionList != null) {
			field.selectedIndex = selectionList.getSelectedIndex();
			field.value = selectionList.selectedItem();
		} else if (inputBox != null) {
			field.value = inputBox.getText();
		}
		inputBox = null;
		selectionList = null;
		if (field.editCommand != null) {
			showMessage(field.editCommand);
		}
	}

	public void reset() {
		if (fields != null) {
			for (int i = 0; i < fields.size(); i++) {
				((AbstractWidget) fields.elementAt(i)).discard();
			}
			fields.removeAllElements();
		}
		fields = null;
		super.reset();
	}
}
