/*
 * Base screen with fixed chrome: a title bar with icon, title and clock, a bottom bar with
 * options, centre and back labels, and a scrolling tab strip over a white content area. The
 * constructor positions the chrome once and adds it to items; subclasses add tabs and draw their
 * body in paintContent. paint draws the background, then paintContent, then the tabs, then every
 * item, so the chrome lies over the body. Keys and taps become messages sent to showMessage; for
 * "tab-click" nextTab holds the target and currentTab is never changed here. reset discards the
 * widgets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TabbedPage extends BaseScreen {

    /** 左箭头图标 */
    private static ImageSprite arrowLeft = new ImageSprite(AppUtils.loadImage("arrow0"));
    /** 右箭头图标 */
    private static ImageSprite arrowRight = new ImageSprite(AppUtils.loadImage("arrow"));
    /** 左侧标签滚动按钮 */
    private static ImageSprite leftTab = new ImageSprite(
            Image.createImage(AppUtils.loadImage("tab"), 0, 0,
                    arrowLeft.getWidth() + 4,
                    AppUtils.loadImage("tab").getHeight(), 0));
    /** 右侧标签滚动按钮 */
    private static ImageSprite rightTab = new ImageSprite(
            Image.createImage(AppUtils.loadImage("tab"), 0, 0,
                    arrowRight.getWidth() + 4,
                    AppUtils.loadImage("tab").getHeight(), 0));
    /** 标签栏背景图 */
    private static ImageSprite tabBar = new ImageSprite(AppUtils.loadImage("tab"));

    /** 页面标题文本 */
    public TextLabel titleLabel = null;
    /** 标题栏右侧文本标签 */
    public TextLabel clockLabel = new TextLabel("");
    /** 页面标题图标 */
    public ImageSprite titleIcon = null;
    /** 中部内容区背景 */
    public BorderBox menuBg = new BorderBox();

    /** 左下角选项按钮 */
    public TextLabel optionsButton = new TextLabel("选项");
    /** 底部中央通知标签 */
    public TextLabel centerLabel = new TextLabel("");
    /** 右下角返回按钮 */
    public TextLabel backButton = new TextLabel("返回");
    /** 标签项列表 */
    public Vector tabs = new Vector();
    /** 当前标签索引 */
    public int currentTab = 0;
    /** 标签选中状态框高亮 */
    public BorderBox tabHighlight = new BorderBox();
    /** 组件列表 */
    public Vector items = new Vector();
    /** 进度处理屏 */
    public ProgressScreen waitScreen = new ProgressScreen(this);
    /** 消息对话框 */
    public ConfirmScreen popup = new ConfirmScreen(this);

    /** 未读通知图标 */
    public ImageSprite notice = null;
    /** “按5”提示标签（与通知图标交替显示） */
    public TextLabel unreadHintLabel = new TextLabel("按5");

    /**
     * Static, so the blink phase is shared by every page; it flips on each paint while ReadCache
     * reports unread items.
     */
    public static boolean blinkState = true;
    /** 标签切换的目标索引 */
    public int nextTab = 0;
    public int scrollY = 0;
    /** 标签滚动偏移量（像素） */
    public int scrollX = 0;

    public TabbedPage(String iconName, String title) {
        titleIcon = new ImageSprite(AppUtils.loadImage(iconName));
        // Titles longer than 9 characters are cut: a 12-character title shows its first 9 plus
        // "...".
        if (title.length() > 9) {
            titleLabel = new TextLabel(title.substring(0, 9) + "...");
        } else {
            titleLabel = new TextLabel(title);
        }

        ImageSprite topBackground = new ImageSprite(AppUtils.loadImage("top"));
        topBackground.x = 0;
        topBackground.y = 0;
        items.addElement(topBackground);

        clockLabel.setText(AppUtils.currentTime());
        // The clock is right-aligned 1px from the edge using the first time text's width; later
        // updates in paint do not move it.
        clockLabel.x = getCanvasWidth() - clockLabel.getWidth() - 1;
        clockLabel.y = (topBackground.getContentHeight() - clockLabel.getContentHeight()) / 2;
        items.addElement(clockLabel);

        titleIcon.x = 1;
        titleIcon.y = (topBackground.getContentHeight() - titleIcon.getContentHeight()) / 2;
        titleLabel.x = 1 + titleIcon.getRight();
        titleLabel.y = (topBackground.getContentHeight() - titleLabel.getContentHeight()) / 2;
        items.addElement(titleIcon);
        items.addElement(titleLabel);

        ImageSprite bottomBackground = new ImageSprite(AppUtils.loadImage("bottom"));
        bottomBackground.x = 0;
        // The bottom bar is anchored to the canvas bottom whatever its image height.
        bottomBackground.y = getCanvasHeight() - bottomBackground.getContentHeight();
        items.addElement(bottomBackground);

        optionsButton.x = 1;
        optionsButton.y = getCanvasHeight() - optionsButton.getContentHeight() - 1;
        // The hint string is the message pointerPressed sends when this label is tapped; the back
        // button uses "return" the same way.
        optionsButton.hint = "options";
        items.addElement(optionsButton);

        // centerLabel starts empty, so it sits at the centre; setNotice recentres it for each new
        // text.
        centerLabel.x = (getCanvasWidth() - centerLabel.getWidth()) / 2;
        centerLabel.y = optionsButton.y;
        items.addElement(centerLabel);
        unreadHintLabel.x = (getCanvasWidth() - unreadHintLabel.getWidth()) / 2;
        unreadHintLabel.y = optionsButton.y;
        unreadHintLabel.color = 16777215;
        // The "按5" label and the notice icon stay hidden until paint finds unread items.
        unreadHintLabel.visible = false;
        items.addElement(unreadHintLabel);
        notice = new ImageSprite(AppUtils.loadImage("notice"));
        notice.x = (getCanvasWidth() - notice.getWidth()) / 2;
        notice.y = optionsButton.y;
        notice.visible = false;
        items.addElement(notice);

        backButton.x = getCanvasWidth() - backButton.getWidth() - 1;
        backButton.y = optionsButton.y;
        backButton.hint = "return";
        items.addElement(backButton);

        // These sprites are static, so each new page repositions them and all pages share the same
        // coordinates.
        tabBar.x = 0;
        tabBar.y = topBackground.getBottom();
        arrowLeft.x = 1;
        arrowLeft.y = tabBar.y + (tabBar.getContentHeight() - arrowLeft.getContentHeight()) / 2;
        arrowRight.x = getCanvasWidth() - arrowRight.getWidth() - 1;
        arrowRight.y = arrowLeft.y;
        rightTab.x = getCanvasWidth() - rightTab.getWidth();
        rightTab.y = tabBar.y;
        leftTab.x = 0;
        leftTab.y = tabBar.y;
        tabHighlight.fillColor = 3061220;
        tabHighlight.borderColor = 292507;
        // The highlight starts 1px below the bar and is 4px shorter than it.
        tabHighlight.y = tabBar.y + 1;
        tabHighlight.contentHeight = tabBar.getContentHeight() - 4;
        items.addElement(leftTab);
        items.addElement(arrowLeft);
        items.addElement(rightTab);
        items.addElement(arrowRight);

        menuBg.fillColor = 16777215;
        menuBg.borderColor = 16777215;
        menuBg.x = 0;
        menuBg.y = tabBar.getBottom();
        // The content area fills what the three bars leave: a 320px canvas with 30px, 24px and
        // 30px bars gives 236px.
        menuBg.contentHeight = getCanvasHeight() - topBackground.getContentHeight() - tabBar.getContentHeight() - bottomBackground.getContentHeight();
        menuBg.setWidth(getCanvasWidth());
    }

    public final void setNotice(String text) {
        centerLabel.setText(text);
        centerLabel.x = (getCanvasWidth() - centerLabel.getWidth()) / 2;
    }

    public final void setOptionsText(String text) {
        optionsButton.setText(text);
    }

    public final void setBackText(String text) {
        backButton.setText(text);
    }

    public final void addTab(String name) {
        TextLabel tab = new TextLabel(name);
        // Each tab is centred in the bar; the first starts 5px right of the left scroll button and
        // each later one 6px after the previous. These are unscrolled strip coordinates; scrollX
        // is applied at paint time.
        tab.y = tabBar.y + (tabBar.getContentHeight() - tab.getContentHeight()) / 2;
        if (tabs.size() == 0) {
            tab.x = 5 + leftTab.getRight();
        } else {
            tab.x = 6 + ((TextLabel) tabs.elementAt(tabs.size() - 1)).getRight();
        }
        tab.hint = "";
        tabs.addElement(tab);
    }

    public abstract void paintContent(Graphics g);

    public void paint(Graphics g) {
        // With unread items the centre label is hidden, and the icon and "按5" take turns on each
        // repaint.
        if (ReadCache.hasUnread()) {
            centerLabel.visible = false;
            unreadHintLabel.visible = !blinkState;
            notice.visible = blinkState;
            blinkState = !blinkState;
        } else {
            centerLabel.visible = true;
            unreadHintLabel.visible = false;
            notice.visible = false;
        }
        menuBg.paint(g);
        paintContent(g);
        // Runs before the tabs are drawn so scrollX already keeps the current tab inside the
        // strip.
        updateScroll();
        tabBar.paint(g);
        TextLabel selectedTab = (TextLabel) tabs.elementAt(currentTab);
        // updateScroll sized the highlight for its scroll maths; here it is resized for drawing,
        // 3px left of the tab text and 5px wider.
        tabHighlight.x = selectedTab.x - 3;
        tabHighlight.setWidth(selectedTab.getWidth() + 5);
        // The tab strip's scroll offset is handed over through offsetX for both the
        // highlight and the tabs.
        tabHighlight.offsetX = scrollX;
        tabHighlight.paint(g);
        for (int i = 0; i < tabs.size(); i++) {
            TextLabel tab = (TextLabel) tabs.elementAt(i);
            // Skips tabs wholly outside the canvas after scrolling. Example: with scrollX 50, a
            // tab spanning 20 to 45 gives 45 - 50 < 0 and is not drawn.
            if (tab.getRight() - scrollX >= 0
                    && tab.x - scrollX <= getCanvasWidth()) {
                tab.color = (i == currentTab) ? 16777215 : 0;
                tab.offsetX = scrollX;
                tab.paint(g);
            }
        }
        clockLabel.setText(AppUtils.currentTime());
        // Scroll arrows and buttons show only when there is more than one tab.
        arrowLeft.visible = tabs.size() > 1;
        arrowRight.visible = tabs.size() > 1;
        leftTab.visible = tabs.size() > 1;
        rightTab.visible = tabs.size() > 1;
        // Items are painted last, so the bars and buttons cover anything paintContent drew beneath
        // them.
        for (int i = 0; i < items.size(); i++) {
            AbstractWidget w = (AbstractWidget) items.elementAt(i);
            w.paint(g);
        }
    }

    public void keyPressed(int key) {
        if (key == AppConfig.keyFire) {
            showMessage("open");
        } else if (key == AppConfig.keyRightSoft) {
            showMessage("return");
        } else if (key == AppConfig.keyLeftSoft) {
            showMessage("options");
        } else if (key == AppConfig.keyLeft) {
            // Left and right wrap around: left from tab 0 targets the last tab, and right from the
            // last targets tab 0.
            if (tabs.size() > 1) {
                nextTab = currentTab - 1;
                if (nextTab < 0) {
                    nextTab = tabs.size() - 1;
                }
                showMessage("tab-click");
            }
        } else if (key == AppConfig.keyRight) {
            if (tabs.size() > 1) {
                nextTab = currentTab + 1;
                if (nextTab > tabs.size() - 1) {
                    nextTab = 0;
                }
                showMessage("tab-click");
            }
        } else if (key == Canvas.KEY_NUM5 && ReadCache.hasUnread()) {
            // 53 为数字键 5 的键码
            ReadCache.openFirstUnread(this);
        }
    }

    /**
     * Hit testing runs in order: items first, then the right and left scroll buttons, then the
     * notice area, then the tabs; the first match wins.
     */
    public void pointerPressed(int x, int y) {
        AbstractWidget clicked;
        if ((clicked = BaseScreen.findHitItem(items, x, y)) != null) {
            showMessage(clicked.hint);
            return;
        }
        if (rightTab.contains(x, y)) {
            keyPressed(AppConfig.keyRight);
            return;
        }
        if (leftTab.contains(x, y)) {
            keyPressed(AppConfig.keyLeft);
            return;
        }
        if (isNoticeHit(x, y)) {
            keyPressed(Canvas.KEY_NUM5);
            return;
        }
        if ((clicked = BaseScreen.findHitItem(tabs, x, y)) == null) {
            return;
        }
        nextTab = tabs.indexOf(clicked);
        // Tapping the tab already shown sends nothing.
        if (nextTab == currentTab) {
            return;
        }
        showMessage("tab-click");
    }

    /**
     * Only whichever of the blinking pair is visible counts as a hit.
     */
    public final boolean isNoticeHit(int x, int y) {
        if (unreadHintLabel.visible && unreadHintLabel.contains(x, y)) {
            return true;
        }
        return notice.visible && notice.contains(x, y);
    }

    /**
     * Sets scrollX as an absolute offset so the current tab sits between the two scroll buttons.
     * Example right: highlight right 250, rightTab.x 220, scrollX 0 gives 30 > 0, so scrollX = 32.
     * Example left: highlight x 30, scrollX 32, leftTab right 20 gives -22, so scrollX = 30 - 20 -
     * 2 = 8.
     */
    public final void updateScroll() {
        TextLabel current = (TextLabel) tabs.elementAt(currentTab);
        tabHighlight.x = current.x - 2;
        tabHighlight.setWidth(2 + current.getWidth()
                + 2);
        int overflowRight = tabHighlight.getRight() - scrollX - rightTab.x;
        if (overflowRight > 0) {
            scrollX = tabHighlight.getRight() - rightTab.x > 0
                    ? 2 + (tabHighlight.getRight() - rightTab.x) : 0;
        }
        int overflowLeft = tabHighlight.x - scrollX - leftTab.getRight();
        if (overflowLeft < 0) {
            scrollX = tabHighlight.x - leftTab.getRight() > 0
                    ? tabHighlight.x - leftTab.getRight() - 2 : 0;
        }
    }

    /**
     * Stops the progress screen only if it is running, then shows the message as a notice, so it
     * can be called whether or not a task is active.
     */
    public final void showError(String msg) {
        if (waitScreen.running) {
            waitScreen.stop();
        }
        popup.showNotice(msg);
    }

    /**
     * After this, tabs, items, waitScreen, popup and the labels are null, so paint, key and
     * pointer handling and showError must not run on this page again. The static tab-strip sprites
     * are not discarded, because other pages share them.
     */
    public void reset() {
        if (titleLabel != null) {
            titleLabel.discard();
        }
        titleLabel = null;
        if (clockLabel != null) {
            clockLabel.discard();
        }
        clockLabel = null;
        if (titleIcon != null) {
            titleIcon.discard();
        }
        titleIcon = null;
        if (menuBg != null) {
            menuBg.discard();
        }
        menuBg = null;
        optionsButton.discard();
        centerLabel.discard();
        backButton.discard();
        optionsButton = null;
        centerLabel = null;
        backButton = null;
        tabs.removeAllElements();
        tabs = null;
        tabHighlight = null;
        items.removeAllElements();
        items = null;
        waitScreen.reset();
        popup.reset();
        waitScreen = null;
        popup = null;
        if (notice != null) {
            notice.discard();
        }
        notice = null;
        unreadHintLabel.discard();
        unreadHintLabel = null;
    }
}
