/*
 * A text entry screen with cancel and OK commands; either command puts the shared canvas back into
 * full-screen mode and returns to the current page. On OK it sends its action string to the
 * canvas's current page through showMessage, or, when there is no action, asks a ListPage to store
 * its selection.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
* <p>InputBox 是用户输入窗口</p>
*/
public final class InputBox
extends TextBox
implements CommandListener {

    public Command cancelCommand;// 取消命令

    public Command okCommand;// 确定命令

    public MainCanvas navigator = BaseScreen.getCanvas();

    public String action = null;

    public InputBox(String action, String title, String text, int type) {
        // Input is capped at 500 characters, and type is passed to TextBox as its input
        // constraints.
        super(title, text, 500, type);

        this.action = action;

        this.setCommandListener(this);

        this.cancelCommand = new Command("取消", Command.CANCEL, 1);
        this.okCommand = new Command("确定", Command.OK, 1);
        this.addCommand(this.cancelCommand);
        this.addCommand(this.okCommand);
    }

    /* ------------- * 获取文本 * ------------- */
    public final String getText() {
        return this.getString();
    }

    /* ------------- * 命令 * ------------- */
    public final void commandAction(Command c, Displayable d) {
        if(c == cancelCommand) {

            navigator.setFullScreenMode(true);

        } else if(c == okCommand) {

            navigator.setFullScreenMode(true);
            if(this.action != null) {
                navigator.current.showMessage(this.action);
            } else {
                if(navigator.current instanceof ListPage) {
                    ((ListPage)navigator.current).storeSelection();
                }
            }

        } else {
            // Commands other than the two added here leave the display as it is.
            return;
        }
        // The transition runs from the current page's parent to the current page before the canvas
        // is shown again.
        navigator.setTransition(navigator.current.parent, navigator.current);
        MIDletAouu.showDisplayable(navigator);
    }
}
