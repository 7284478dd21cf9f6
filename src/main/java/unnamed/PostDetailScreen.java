/*
 * Builds a one-tab detail page for a single post from a TreeNode's position, author and message
 * attributes, shown together in one InfoPanel. When thread is true the subject is put in front of
 * the body. Only the return message is handled: it goes back to the parent screen and then resets
 * this one.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import javax.microedition.lcdui.Image;

public final class PostDetailScreen
extends ListPage {

    public PostDetailScreen(
    TreeNode node,
    String subject,
    boolean thread) {
        super("sns1", subject);

        super.currentTab = 0;

        super.setOptionsText("");

        super.addTab("详情");

        Image image = AppUtils.loadImage("postlist");

        String floor = node.getAttribute("position");
        String author = node.getAttribute("author");

        String title = floor+" "+author;
        String content = node.getAttribute("message");
        if(thread) {
            content = "标题：" + subject + "\n \n" + content;
        }
        String meta = "";
        InfoPanel item = new InfoPanel(image, title, content, meta);
        item.x = 3;
        item.setWidth(BaseScreen.getCanvasWidth()-item.x*2-6);
        super.addItem(item);
    }


    /* -------------------- * 获取响应消息 * -------------------- */
    public final void showMessage(String message) {
        if(message.equals("return")) {
            MIDletAouu.setScreen(super.parent);
            super.reset();
        }
    }
}
