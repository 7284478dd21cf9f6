/*
 * Shows a full-screen password prompt with one password field above a bottom bar, with OK and
 * cancel labels in its corners. enter stores a request name in title and switches to this screen
 * from its parent. The left soft key sends that name back to the parent through showMessage once
 * the field is not blank, and the right soft key returns to the parent. The fire key, left or
 * right arrows, digit keys and taps on the field open a native InputBox. Its "login-input" command
 * copies the text typed there into the focused field.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class FriendPasswordScreen
    extends BaseScreen
{
    public TextLabel okButton;
    public TextLabel cancelButton;
    public ImageSprite bottomBar;
    public BorderBox inputPanel;
    public int focusIndex;
    public Vector fields;
    public FormField passwordField;
    public InputBox passwordEditor;
    public ConfirmScreen tipPopup;

    public FriendPasswordScreen(BaseScreen parentScreen)
    {
        okButton = new TextLabel("\u786E\u5B9A");
        cancelButton = new TextLabel("\u53D6\u6D88");
        bottomBar = null;
        inputPanel = new BorderBox();
        focusIndex = 0;
        fields = new Vector();
        tipPopup = new ConfirmScreen(this);
        parent = parentScreen;
        okButton.x = 1;
        // The buttons sit one pixel above the bottom edge, and cancel is right-aligned one pixel
        // from the right edge.
        okButton.y = BaseScreen.getCanvasHeight() - okButton.getContentHeight() - 1;
        cancelButton.x = BaseScreen.getCanvasWidth() - cancelButton.getWidth() - 1;
        cancelButton.y = BaseScreen.getCanvasHeight() - cancelButton.getContentHeight() - 1;
        bottomBar = new ImageSprite(AppUtils.loadImage("bottom"));
        bottomBar.x = 0;
        bottomBar.y = BaseScreen.getCanvasHeight() - bottomBar.getContentHeight();
        inputPanel.borderColor = 161435;
        inputPanel.fillColor = 15135737;
        inputPanel.x = 1;
        // setWidth is given the canvas width less three, so the box spans nearly the full width.
        inputPanel.setWidth(BaseScreen.getCanvasWidth() - 3);
        // The panel is twice the button height plus 22 pixels tall, for example 62 with 20-pixel
        // buttons. It sits two pixels above the bottom bar.
        inputPanel.contentHeight = cancelButton.getContentHeight() * 2 + 22;
        inputPanel.y = (bottomBar.y - inputPanel.getContentHeight()) - 2;
        FormField field = new FormField("\u8BF7\u8F93\u5165\u9068\u53CB\u5BC6\u7801\uFF1A", "", TextField.PASSWORD);
        field.x = 10;
        // The field leaves a 10-pixel margin on each side plus 8 more pixels; a 240-pixel canvas
        // gives 240 - 20 - 8 = 212.
        field.setWidth((BaseScreen.getCanvasWidth() - 2 * field.x) - 8);
        field.y = inputPanel.y + 10;
        fields.addElement(field);
        passwordField = field;
    }

    public final String getPassword()
    {
        // The value is trimmed, so a password made only of spaces counts as empty in keyPressed.
        return passwordField.value.trim();
    }

    public final void setPassword(String password)
    {
        passwordField.value = password;
    }

    public final void enter(String requestName)
    {
        title = requestName;
        refreshFocus();
        BaseScreen.getCanvas().setTransition(parent, this);
    }

    /**
     * Only the field at focusIndex is marked as focused.
     */
    private void refreshFocus()
    {
        for(int i = 0; i < fields.size(); i++)
        {
            FormField field = (FormField)fields.elementAt(i);
            field.focused = i == focusIndex;
        }

    }

    /**
     * The panel is drawn after the bar and buttons, and the field is drawn last so it appears over
     * the panel.
     */
    public final void paint(Graphics g)
    {
        bottomBar.paint(g);
        okButton.paint(g);
        cancelButton.paint(g);
        inputPanel.paint(g);
        passwordField.paint(g);
    }

    public final void showMessage(String command)
    {
        if(command.equals("login-input"))
        {
            FormField field = (FormField)fields.elementAt(focusIndex);
            // passwordEditor is set by the fire key before this command can arrive.
            field.value = passwordEditor.getText();
        }
    }

    public final void keyPressed(int keyCode)
    {
        if(keyCode == AppConfig.keyRightSoft)
        {
            BaseScreen.getCanvas().setScreen(parent);
            return;
        }
        if(keyCode == AppConfig.keyLeftSoft)
        {
            if(getPassword().equals(""))
            {
                tipPopup.showNotice("\u8BF7\u8F93\u5165\u5BC6\u7801\uFF01");
            } else
            {
                // The parent receives the request name given to enter and can read the password
                // through getPassword.
                parent.showMessage(title);
            }
            return;
        }
        if(keyCode == AppConfig.keyFire)
        {
            FormField field = (FormField)fields.elementAt(focusIndex);
            passwordEditor = new InputBox("login-input", field.getLabel(), field.value, field.inputType);
            MIDletAouu.showDisplayable(passwordEditor);
        } else
        if(keyCode == AppConfig.keyLeft || keyCode == AppConfig.keyRight)
        {
            keyPressed(AppConfig.keyFire);
        } else
        {
            // Key codes 48 to 57 are the digits 0 to 9, and any digit opens the editor. For
            // example, key 53 gives digit = 5.
            int digit = keyCode - Canvas.KEY_NUM0;
            if(digit >= 0 && digit < 10)
            {
                keyPressed(AppConfig.keyFire);
            }
        }
    }

    public final void pointerPressed(int x, int y)
    {
        AbstractWidget hitItem;
        int keyCode;
        // The fields are checked before the buttons, and a tapped field takes focus first so that
        // the fire key edits that field.
        if((hitItem = BaseScreen.findHitItem(fields, x, y)) != null)
        {
            focusIndex = fields.indexOf(hitItem);
            refreshFocus();
            keyCode = AppConfig.keyFire;
        } else
        if(okButton.contains(x, y))
        {
            keyCode = AppConfig.keyLeftSoft;
        } else
        if(cancelButton.contains(x, y))
        {
            keyCode = AppConfig.keyRightSoft;
        } else
        {
            return;
        }
        keyPressed(keyCode);
    }
}
