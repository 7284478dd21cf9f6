package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Password prompt shown over a parent screen. OK reports this screen's title back to the parent,
 * and Cancel returns to the parent.
 */
public final class FriendPasswordScreen
    extends BaseScreen
{
    public TextLabel okButton;
    public TextLabel cancelButton;
    public ImageSprite bottomBar;
    public BorderBox titleBar;
    public int focusIndex;
    public Vector fields;
    public FormField passwordField;
    public InputBox loginRequest;
    public ConfirmScreen tipPopup;

    public FriendPasswordScreen(BaseScreen i)
    {
        okButton = new TextLabel("\u786E\u5B9A");
        cancelButton = new TextLabel("\u53D6\u6D88");
        bottomBar = null;
        titleBar = new BorderBox();
        focusIndex = 0;
        fields = new Vector();
        tipPopup = new ConfirmScreen(this);
        parent = i;
        okButton.x = 1;
        // The soft-key labels sit one pixel inside the bottom corners of the canvas.
        okButton.y = BaseScreen.getCanvasHeight() - okButton.getContentHeight() - 1;
        cancelButton.x = BaseScreen.getCanvasWidth() - cancelButton.getWidth() - 1;
        cancelButton.y = BaseScreen.getCanvasHeight() - cancelButton.getContentHeight() - 1;
        bottomBar = new ImageSprite(AppUtils.loadImage("bottom"));
        bottomBar.x = 0;
        bottomBar.y = BaseScreen.getCanvasHeight() - bottomBar.getContentHeight();
        titleBar.borderColor = 161435;
        titleBar.fillColor = 15135737;
        titleBar.x = 1;
        // setHeight is given the canvas width less three, so the box spans nearly the full width.
        titleBar.setHeight(BaseScreen.getCanvasWidth() - 3);
        // Tall enough for two label rows plus 22 pixels. For example, a 14-pixel label gives 50.
        titleBar.contentHeight = cancelButton.getContentHeight() * 2 + 22;
        // Placed two pixels above the bottom bar, so bottomBar.y must already be set.
        titleBar.y = (bottomBar.y - titleBar.getContentHeight()) - 2;
        FormField formfield = new FormField("\u8BF7\u8F93\u5165\u9068\u53CB\u5BC6\u7801\uFF1A", "", 0x10000);
        formfield.x = 10;
        formfield.setHeight((BaseScreen.getCanvasWidth() - 2 * formfield.x) - 8);
        formfield.y = titleBar.y + 10;
        fields.addElement(formfield);
        // This is the only field, so focusIndex 0 reaches it through fields.
        passwordField = formfield;
    }

    public final String getPassword()
    {
        // Input made only of whitespace counts as empty.
        return passwordField.value.trim();
    }

    public final void setPassword(String s)
    {
        passwordField.value = s;
    }

    /**
     * Focus is refreshed before showing, so the field paints with its focus state.
     */
    public final void enter(String s)
    {
        title = s;
        refreshFocus();
        BaseScreen.getCanvas().setTransition(parent, this);
    }

    private void refreshFocus()
    {
        for(int i = 0; i < fields.size(); i++)
        {
            FormField formfield = (FormField)fields.elementAt(i);
            formfield.focused = i == focusIndex ? true : false;
        }

    }

    public final void paint(Graphics g)
    {
        bottomBar.paint(g);
        okButton.paint(g);
        cancelButton.paint(g);
        titleBar.paint(g);
        passwordField.paint(g);
    }

    public final void showMessage(String s)
    {
        // Only the reply from the text-entry box opened in keyPressed is copied, and it goes into
        // the focused field.
        if(s.equals("login-input"))
        {
            FormField formfield = (FormField)fields.elementAt(focusIndex);
            formfield.value = loginRequest.getText();
        }
    }

    public final void keyPressed(int i)
    {
        if(i == AppConfig.keyRightSoft)
        {
            BaseScreen.getCanvas().setScreen(parent);
            return;
        }
        if(i == AppConfig.keyLeftSoft)
        {
            // An empty password raises a tip popup instead of reporting to the parent.
            if(getPassword().equals(""))
            {
                tipPopup.showMessage3("\u8BF7\u8F93\u5165\u5BC6\u7801\uFF01");
            } else
            {
                // The title is passed back as the message, so the parent can tell which request
                // finished.
                parent.showMessage(title);
            }
            return;
        }
        if(i == AppConfig.keyFire)
        {
            FormField formfield = (FormField)fields.elementAt(focusIndex);
            loginRequest = new InputBox("login-input", formfield.getLabel(), formfield.value, formfield.inputType);
            MIDletAouu.showDisplayable(loginRequest);
        } else
        if(i == AppConfig.keyLeft || i == AppConfig.keyRight)
        {
            keyPressed(AppConfig.keyFire);
        } else
        {
            // Key codes 48 to 57 are the digits 0 to 9, and any digit opens the editor. For
            // example, key 53 gives j = 5.
            int j = i - 48;
            if(j >= 0 && j < 10)
            {
                keyPressed(AppConfig.keyFire);
            }
        }
    }

    public final void pointerPressed(int i, int j)
    {
        AbstractWidget abstractwidget;
        FriendPasswordScreen friendpasswordscreen;
        int k;
        // Taps are turned into the same codes as keys, so touch and keypad share one path.
        if((abstractwidget = BaseScreen.findHitItem(fields, i, j)) != null)
        {
            focusIndex = fields.indexOf(abstractwidget);
            refreshFocus();
            friendpasswordscreen  = this;
            k = AppConfig.keyFire;
        } else
        if(okButton.contains(i, j))
        {
            friendpasswordscreen  = this;
            k = AppConfig.keyLeftSoft;
        } else
        if(cancelButton.contains(i, j))
        {
            friendpasswordscreen = this;
            k = AppConfig.keyRightSoft;
        } else
        {
            return;
        }
        friendpasswordscreen.keyPressed(k);
    }
}
