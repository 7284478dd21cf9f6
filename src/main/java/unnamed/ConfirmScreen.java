/*
 * Shows a message prompt over a parent BaseScreen and returns to it on user input. showConfirm
 * sizes a bordered panel to fit the message, places it above the bottom bar and hands the canvas
 * over to this screen. paint then draws the bar, the buttons, the panel and the text. keyPressed
 * sends control back to the parent and may pass title or pendingText to parent.showMessage.
 * pointerPressed maps taps to soft keys, so touch and keys share one handler.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 确认/错误提示画面
 * 
 */
public final class ConfirmScreen extends BaseScreen {
    // 确定/取消按钮
    public TextLabel okButton = new TextLabel("\u786E\u5B9A");
    public TextLabel cancelButton = new TextLabel("\u53D6\u6D88");
    /**
     * Loaded in the constructor and used as the vertical anchor: the content panel is always
     * placed 2 pixels above its top edge.
     */
    public ImageSprite bottomBar = null;
    // 背景框
    public BorderBox contentPanel = new BorderBox();
    // 消息提示
    public TextLabel messageLabel = new TextLabel("");
    // 可取消
    public boolean cancelable;
    // 取消时交回上一级的文字
    public String pendingText = null;

    /**
     * Positions are fixed once from the canvas size: OK sits 1 pixel in from the bottom-left
     * corner, cancel 1 pixel in from the bottom-right, and the panel starts at the default height
     * of 60.
     */
    public ConfirmScreen(BaseScreen parent) {
        super();
        this.parent = parent;
        this.okButton.x = 1;
        this.okButton.y = BaseScreen.getCanvasHeight() - okButton.getContentHeight() - 1;
        this.cancelButton.x = BaseScreen.getCanvasWidth() - this.cancelButton.getWidth() - 1;
        this.cancelButton.y = BaseScreen.getCanvasHeight() - this.cancelButton.getContentHeight() - 1;
        bottomBar = new ImageSprite(AppUtils.loadImage("bottom"));
        bottomBar.x = 0;
        bottomBar.y = BaseScreen.getCanvasHeight() - bottomBar.getContentHeight();

        contentPanel.borderColor = 0x02769B;
        contentPanel.fillColor = 0xE6F3F9;
        contentPanel.x = 1;
        contentPanel.setWidth(BaseScreen.getCanvasWidth() - 3);
        contentPanel.contentHeight = 60;
        contentPanel.y = bottomBar.y - contentPanel.getContentHeight() - 2;
    }

    // ///////////////////////////////
    // Confirm

    public void showMessage(String message) {
    }

    public void showNotice(String message) {
        showConfirm(message, null, false);
    }

    public void showMessageWithValue(String message, String value) {
        showConfirm(message, value, false);
    }

    // 显示确认窗
    public void showConfirm(String message, String value, boolean cancelable) {
        // The value is kept in title and handed to parent.showMessage when the user confirms with
        // the left soft key or fire.
        this.title = value;
        this.cancelable = cancelable;
        messageLabel.setText(message);
        messageLabel.setMaxWidth(BaseScreen.getCanvasWidth() - 16);
        messageLabel.setWrap(true);
        // The panel height is the message height plus 20 pixels of padding, but never less than
        // 60. For example, a 70-pixel message gives 90, while a 30-pixel message keeps 60.
        if ((messageLabel.getContentHeight() + 20) > 60) {
            contentPanel.contentHeight = messageLabel.getContentHeight()
                    + 20;
        } else {
            contentPanel.contentHeight = 60;
        }
        contentPanel.y = bottomBar.y - contentPanel.getContentHeight() - 2;
        messageLabel.x = 8;
        // Centres the label vertically. With a panel of 90 and a label of 70, the label sits 10
        // pixels below the panel top.
        messageLabel.y = contentPanel.y + (contentPanel.getContentHeight() - messageLabel.getContentHeight()) / 2;

        BaseScreen.getCanvas().setTransition(parent, this);
    }

    // //////////////////////////////
    // Paint

    public void paint(Graphics g) {
        bottomBar.paint(g);
        okButton.paint(g);
        // The cancel button is drawn only for cancelable prompts. The panel and label are painted
        // after the buttons.
        if (cancelable) {
            cancelButton.paint(g);
        }
        contentPanel.paint(g);
        messageLabel.paint(g);
    }

    // /////////////////////////////
    // 事件处理

    // 键盘事件
    public void keyPressed(int key) {
        String text;
        if (key == AppConfig.keyRightSoft) {
            if (!cancelable) {
                return;
            }
            if (pendingText != null) {
                // 文字内容放回上一级
                text = pendingText;
                pendingText = null;
                BaseScreen.getCanvas().setScreen(parent);
                parent.showMessage(text);
                return;
            } else {
                BaseScreen.getCanvas().setScreen(parent);
                return;
            }
        } else if (key == AppConfig.keyLeftSoft) {
            // 切换到上一级画面
            BaseScreen.getCanvas().setScreen(parent);
            if (this.title != null) {
                // 提示信息放回上一级提示
                parent.showMessage(this.title);
            }
        } else if (key == AppConfig.keyFire) {
            // Fire confirms only prompts that cannot be cancelled. On a cancelable prompt it does
            // nothing, so the user must choose a soft key.
            if (!cancelable) {
                // 切换到上一级画面
                BaseScreen.getCanvas().setScreen(parent);
                if (this.title != null) {
                    // 提示信息放回上一级提示
                    parent.showMessage(this.title);
                }
            }
        }
    }

    // 触屏事件
    public void pointerPressed(int x, int y) {
        if (okButton.contains(x, y)) {
            keyPressed(AppConfig.keyLeftSoft);
        } else if (cancelButton.contains(x, y)) {
            // The cancel area is still tested when the button is hidden, but keyPressed ignores
            // the right soft key unless cancelable is set.
            keyPressed(AppConfig.keyRightSoft);
        }
    }

    // //////////////////////////////////////
    public void reset() {
        this.okButton.discard();
        this.cancelButton.discard();
        if (this.bottomBar != null) {
            this.bottomBar.discard();
        }
        this.bottomBar = null;
        // After reset the panel and label are null, so showConfirm and paint cannot be used on
        // this instance again.
        this.contentPanel = null;
        this.messageLabel.discard();
        this.messageLabel = null;
        super.reset();
    }
}
