package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 列表软件外壳
public abstract class ItemListView extends TabbedPage {
	/**
	 * Must stay below listItems.size(); clearItems resets it to 0.
	 */
	public int    selectedIndex = 0;
	public Vector listItems = new Vector();
	public BorderBox scrollBar    = new BorderBox(),
					  thumb        = new BorderBox();
    public long   lastTapTime  = 0;
	public int lastPointerY = 0;

	public ItemListView(String iconName, String title) {
		super(iconName, title);
		return;
	} // end constructor

	/**
	 * Items go at x = 1 and are sized from the canvas width minus 8. paintContent sets y, so
	 * vector order is display order.
	 */
	public final void addItem(LabeledItem item) {
		item.x = 1;
		item.setWidth(BaseScreen.getCanvasWidth() - 8);
		item.hint = "";
		listItems.addElement(item);
	} // end addItem

	public final void insertItem(LabeledItem item, int index) {
		if (listItems != null && index == listItems.size()) {
			addItem(item);
			return;
		}

		// reset() sets listItems to null; this recreates it. The index must not exceed the item
		// count.
		if (listItems == null)
			listItems = new Vector();

		item.x = 1;
		item.setWidth(BaseScreen.getCanvasWidth() - 8);
		item.hint = "";
		listItems.insertElementAt(item, index);
	} // end insertItem

	/**
	 * The first pass stacks items from the top of menuBg, each one pixel below the previous. The
	 * second pass paints only items inside the visible range shifted by scrollY.
	 */
	public final void paintContent(Graphics graphics) {
		if (listItems == null)
			return;
		if (listItems.size() == 0)
			return;

		LabeledItem item = null, previousItem = null;
		int y = 0;
		for (int i = 0; i < listItems.size(); i++) {
			item = (LabeledItem) listItems.elementAt(i);
			y    = menuBg.y + 1;
			if (i > 0) {
				previousItem = (LabeledItem) listItems.elementAt(i - 1); 
				y = previousItem.getBottom() + 1;
			}
			item.y           = y;
			item.offsetY    = scrollY;
			item.focused      = (i == selectedIndex);
		}

		for (int i = 0; i < listItems.size(); i++) {
			item = (LabeledItem) listItems.elementAt(i);
			if (item.getBottom() - scrollY < 0 || item.y - scrollY > BaseScreen.getCanvasHeight())
				continue;
			item.paint(graphics);
		}

		paintScrollBar(graphics);
		return;
	} // end paintContent

	/****
	 * 绘制滚动条
	 ****/
	public final void paintScrollBar(Graphics graphics) {
		if (listItems == null)
			return;
		if (listItems.size() == 0)
			return;

		LabeledItem item = (LabeledItem) listItems.elementAt(listItems.size() - 1);
		// A scroll bar is drawn only when the last item ends below the list area.
		if (item.getBottom() <= menuBg.getBottom()) {
			// 内容未超出显示区域，不需要滚动条
		} else {
			/****
			 * 滚动条-------------------------------------------
			 ****/
			scrollBar.fillColor    = 0xffffff;
			scrollBar.x              = menuBg.getRight() - 6;
			scrollBar.y              = menuBg.y;
			scrollBar.contentHeight = menuBg.getContentHeight() - 1;
			scrollBar.setWidth(8);
			scrollBar.paint(graphics);
			
			// 绘制滚动条背景
			BorderBox bg = new BorderBox();
			bg.fillColor = 0x91d1ed;
			bg.x = menuBg.getRight() - 4;
			bg.y = menuBg.y;
			bg.contentHeight = menuBg.getContentHeight() - 1;
			bg.setWidth(2);

			bg.paint(graphics);

			/****
			 * 翻滚块
			 ****/
			thumb.fillColor   = 0x2eb5e4;
			thumb.borderColor = 0x2eb5e4; 
			thumb.x             = menuBg.getRight() - 5;
			// Thumb length is visible height squared divided by content height; for example, 100
			// visible and 400 content give 25. Its offset is proportional to scrollY over the
			// maximum scroll.
			int delta = bg.getContentHeight() * bg.getContentHeight()
			          / (item.getBottom() - bg.y);
			int thumbY     = bg.y + (bg.getContentHeight() - delta)
			              * scrollY / (item.getBottom() - bg.getBottom());
			thumb.y             = thumbY;
			thumb.contentHeight = delta;
			thumb.setWidth(4);
			thumb.paint(graphics);
		}
	} // end paintScrollBar

	/**
	 * Adjusts scrollY so the selected item is fully visible. selectedIndex must be a valid
	 * index.
	 */
	public final void ensureSelectedVisible() {
		if (listItems == null)
			return;

		AbstractWidget item;
		int delta;
		item      = (LabeledItem) listItems.elementAt(selectedIndex);
		delta     = item.getBottom() - scrollY - menuBg.getBottom();
		if (delta > 0)
			// 选卡的底部超过屏幕底部
			scrollY = (delta = (item.getBottom() - menuBg.getBottom())) > 0 ? delta + 1 : 0;
		delta = item.y - scrollY - menuBg.y;
		if (delta < 0) {
			// 选卡的上部超出掉屏幕的上部
			scrollY = (delta = item.y - menuBg.y) > 0 ? delta - 1 : 0;
		}
	} // end ensureSelectedVisible

	public final void keyPressed(int keyCode) {
		if (keyCode == AppConfig.keyDown) {
			if (listItems.size() == 0) {
				return;
			}
			// Moving down from the last item wraps to the first.
			selectedIndex = (selectedIndex + 1) % listItems.size();
			ensureSelectedVisible();
			BaseScreen.repaintCanvas();
			return;
		} // Down

		if (keyCode == AppConfig.keyUp) {
			if (listItems.size() == 0) {
				return;
			}
			// Moving up from the first item wraps to the last.
			if (--selectedIndex < 0) {
				selectedIndex += listItems.size();
			}
			ensureSelectedVisible();
			BaseScreen.repaintCanvas();
			return;
		} // Up
		super.keyPressed(keyCode);
		return;
	}
	
	public final void pointerPressed(int x, int y) {
		lastPointerY = y;
		
		if (!menuBg.containsWithOffset(x, y, false)) {
			super.pointerPressed(x, y);
			return;
		}
		
		if (listItems == null)
			return;
		
		AbstractWidget item = null;

		if ((item = BaseScreen.findHitItem(listItems, x, y)) != null) {
			// A second tap on the selected item within 800 ms is forwarded as keyFire instead of
			// changing the selection.
			if (listItems.indexOf(item) == selectedIndex && System.currentTimeMillis() - lastTapTime < 800) {
				keyPressed(AppConfig.keyFire);
			} else {
				selectedIndex = listItems.indexOf(item);
				ensureSelectedVisible();
				BaseScreen.repaintCanvas();
			}

			lastTapTime = System.currentTimeMillis();
			return;
		}

		if (listItems.size() > 0) {
			item = (AbstractWidget) listItems.elementAt(listItems.size() - 1);
			if (item.getBottom() > menuBg.getBottom()) {
				if (scrollBar.contains(x, y)) {
					// A tap above the thumb scrolls up one visible height and a tap below scrolls
					// down one. Both are clamped between 0 and last bottom minus area bottom.
					if (y < thumb.y) { // 翻入翻出
						scrollY -= menuBg.getContentHeight();
						if (scrollY < 0)
							scrollY = 0;
						BaseScreen.repaintCanvas();
					} else if (y > thumb.getBottom()) {
						scrollY += menuBg.getContentHeight();
						if (scrollY + menuBg.getBottom() > item.getBottom())
							scrollY = item.getBottom() - menuBg.getBottom();
						BaseScreen.repaintCanvas();
					}
					return;
				}

			} // 列表内容区域有滚动条
		}
	} // pointerPressed

	public final void pointerDragged(int x, int y) {
		
		if (listItems == null || listItems.size() == 0)
			return;
		
		LabeledItem item = (LabeledItem) listItems.elementAt(listItems.size() - 1);
		if (item.getBottom() <= menuBg.getBottom()) {
			// 不需要滚动
		} else {
			// Dragging on the thumb moves the content by the pointer distance, unscaled, with the
			// same clamping as paging.
			if (thumb.contains(x, y)) {
				if (y < lastPointerY) {
					scrollY -= lastPointerY - y;
					if (scrollY < 0)
						scrollY = 0;
				} else {
					scrollY += y - lastPointerY;
					if (scrollY + menuBg.getBottom() > item.getBottom())
						scrollY = item.getBottom() - menuBg.getBottom();
				}
				BaseScreen.repaintCanvas();
				return;
			}
		}
	}

	public final void clearItems()
	{
		if (listItems != null)
		{
			listItems.removeAllElements();
			selectedIndex   = 0;
			scrollY     = 0;
		}
	}

	public final LabeledItem getSelectedItem()
	{
		if (listItems == null)
			return null;
		
		if (listItems.size() > selectedIndex)
			return (LabeledItem)listItems.elementAt(selectedIndex);
		else
			return null;
	}
	
	public final int getItemCount()
	{
		if (listItems == null)
			return 0;
		else
			return listItems.size();
	}

	/**
	 * Discards each item before dropping the list. listItems stays null until insertItem
	 * recreates it.
	 */
	public void reset() {
		if (listItems != null)
		{
			for (int i = 0; i < listItems.size(); i ++)
				((LabeledItem)listItems.elementAt(i)).discard();
			listItems.removeAllElements();
		}
		listItems = null;
		super.reset();
	} // end reset
}
