package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 资源信息面板 标题、副标题、脚注
public final class InfoPanel extends LabeledItem {

    // 线框
    public BorderBox detailLine = new BorderBox();
    // 图标
    public ImageSprite panelIcon;
    // 主标题
    public TextLabel titleText;
    // 副标题
    public TextLabel subtitleText;
    // 脚注
    public TextLabel footerText;

    // 构造方法
    public InfoPanel(Image image, String title, String subtitle, String footer) {
        // All base-class content is null because this panel draws its own icon and three labels.
        super(null, null, null, null);
        panelIcon = new ImageSprite(image); // 图标
        titleText = new TextLabel(title); // 主标题
        titleText.setWrap(true);
        subtitleText = new TextLabel(subtitle); // 副标题
        subtitleText.setWrap(true);
        footerText = new TextLabel(footer); // 脚注
        footerText.color = 0x2E8FC2; // 蓝色
    }

    // 绘制信息面板
    public final void paint(Graphics g) {
        detailLine.x = x; // 线框X坐标
        detailLine.setWidth(getWidth()); // 线框尺寸
        detailLine.y = y; // 线框Y坐标
        // The box covers the title, subtitle and footer.
        detailLine.contentHeight = getContentHeight();
        detailLine.offsetY = offsetY; // 带偏移
        if (focused) // 有输入焦点
        {
            detailLine.borderColor = 0x3DA8DC; // 蓝色
            detailLine.fillColor = 0xFEDD76; // 淡黄色
        } else {
            detailLine.borderColor = 0xB5CCCE; // 蓝灰色边框
            detailLine.fillColor = 0xD7EDF3; // 淡蓝色
        }
        detailLine.paint(g); // 绘制线框
        panelIcon.x = x + 5; // 图标X坐标
        panelIcon.y = y + 3; // 图标Y坐标
        panelIcon.offsetY = offsetY; // 带偏移
        panelIcon.paint(g); // 绘制图标
        // Only the title is offset 2 pixels from the icon; subtitle and footer start right at the
        // icon's edge.
        titleText.x = panelIcon.getRight() + 2; // 主标题X坐标
        titleText.y = y + 1; // 主标题Y坐标
        titleText.offsetY = offsetY; // 带偏移
        titleText.paint(g); // 绘制主标题
        subtitleText.x = panelIcon.getRight(); // 副标题X坐标
        subtitleText.y = titleText.getBottom() + 2; // 副标题Y坐标
        subtitleText.offsetY = offsetY; // 带偏移
        subtitleText.paint(g); // 绘制副标题
        footerText.x = panelIcon.getRight(); // 脚注X坐标
        footerText.y = subtitleText.getBottom() + 1; // 脚注Y坐标
        footerText.offsetY = offsetY; // 带偏移
        footerText.paint(g); // 绘制脚注
    }

    // 设置尺寸
    public final void setWidth(int width) {
        super.setWidth(width); // 基类设置
        // The labels are null after discard, so resizing then updates only the base. Labels are
        // kept 20 pixels narrower than the panel, e.g. 176 gives 156.
        if (null != titleText) {
            subtitleText.setMaxWidth(getWidth() - 20); // 副标题最宽
            titleText.setMaxWidth(getWidth() - 20); // 主标题最宽
        }
    }

    // 获取内容高度
    public final int getContentHeight() {
        // The extra 3 pixels match the gaps used in paint, 2 below the title and 1 below the
        // subtitle.
        return titleText.getContentHeight()
                + subtitleText.getContentHeight()
                + footerText.getContentHeight() + 3;
    }

    // 清除操作
    public final void discard() {
        // detailLine is used without a null check, so discard must run only once, and paint
        // cannot run afterwards.
        detailLine.discard(); // 清除线框
        detailLine = null; // 空线框
        if (null != panelIcon)
            panelIcon.discard(); // 清除图标
        panelIcon = null; // 空图标
        if (null != titleText)
            titleText.discard(); // 清除主标题
        titleText = null; // 空主标题
        if (null != subtitleText)
            subtitleText.discard(); // 清除副标题
        subtitleText = null; // 空副标题
        if (null != footerText)
            footerText.discard(); // 清除脚注
        footerText = null; // 空脚注
        super.discard(); // 基类清除
    }
}
