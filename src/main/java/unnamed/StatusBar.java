/*
 * A menu that also paints a login status strip above its list panel. Each paint checks the
 * session: it picks the offline or online icon, shows either the fixed not-logged-in text or the
 * abbreviated account, and widens the menu to fit. The strip takes the list panel's width and sits
 * directly above it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatusBar extends ResourceMenu {

    /**
     * 登录状态图标
     */
    public ImageSprite statusIcon;
    /**
     * 登录状态文本
     */
    public TextLabel statusText;
    /**
     * 颜色填充板
     */
    public BorderBox panel;

    public StatusBar(BaseScreen parent) {
        super(parent);
        statusIcon = null;
        statusText = null;
        panel = new BorderBox();
        statusIcon = new ImageSprite(AppUtils.loadImage("offline"));
        statusIcon.x = 5;
        panel.borderColor = 0x04769B; //深蓝
        panel.fillColor = 0xE6F3F9; //淡蓝色
        panel.x = 1;
        // The height is the icon height plus 6, leaving 3 pixels above the icon (see the icon y in
        // paint) and 3 below.
        panel.contentHeight = 6 + statusIcon.getContentHeight();
        statusText = new TextLabel("未登录");
    }

    public final void paint(Graphics g) {
        int width;
        if (!UserSession.isLoggedIn()) {
            // The icon image is reloaded on every paint, so it follows login changes without any
            // separate notice.
            statusIcon.image = AppUtils.loadImage("offline"); //离线图标
            statusText.setText("未登录");
            // menuWidth only grows to fit icon, text and 10 pixels, e.g. 40 + 16 + 10 = 66; it
            // never shrinks for shorter text.
            if ((width = statusText.getWidth() + statusIcon.getWidth() + 10) > menuWidth) {
                menuWidth = width;
            }
        } else {
            statusIcon.image = AppUtils.loadImage("online"); //在线图标
            statusText.setText(TextUtil.abbreviate(UserSession.getAccount()));
            if ((width = 10 + statusText.getWidth() + statusIcon.getWidth()) > menuWidth) {
                menuWidth = width;
            }
        }
        super.paint(g);
        // Runs after super.paint and uses the list panel's width and y as they stand at that
        // point.
        panel.setWidth(listPanel.getWidth());
        panel.y = listPanel.y - panel.getContentHeight();
        panel.paint(g);
        statusIcon.y = panel.y + 3; //图标上方空3像素
        statusIcon.paint(g);
        statusText.x = statusIcon.getRight() + 2;
        // Centers the text vertically, e.g. a 22-pixel panel and 14-pixel text put it 4 pixels
        // below the top.
        statusText.y = panel.y + (panel.getContentHeight() - statusText.getContentHeight()) / 2; //文本居中
        statusText.paint(g);
    }
}
