package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

import dadi.aouu.MIDletAouu;

/** RegisterScreen driven through ListPage and the canvas keys, as on the phone. */
public class RegisterScreenTest {
    private MainCanvas canvas;
    private RegisterScreen reg;

    @Before
    public void open() {
        Emu.init();
        canvas = MIDletAouu.screens;
        reg = new RegisterScreen();
        MIDletAouu.setScreen(reg);
    }

    /** FIRE opens the focused field's InputBox, its OK stores the text, DOWN moves to the next field. */
    private void fill(String text) throws InterruptedException {
        canvas.keyPressed(AppConfig.codeAborted);
        InputBox box = (InputBox) Emu.current();
        box.setString(text);
        box.commandAction(box.okCommand, box);
        canvas.keyPressed(AppConfig.codeInvalid);
    }

    private void assertRefused(String message, FormField badField) {
        canvas.keyPressed(AppConfig.codeFailed); // 选项: 注册
        assertSame(reg.popup, canvas.current);
        assertEquals(message, reg.popup.messageLabel.text);
        canvas.keyPressed(AppConfig.codeFailed); // 确定
        assertSame(reg, canvas.current);
        assertSame(badField, reg.getFocused());
    }

    @Test
    public void emptyUserNameIsRefused() {
        assertRefused("请输入用户名!", reg.userNameField);
    }

    @Test
    public void mismatchedPasswordIsRefused() throws InterruptedException {
        fill("user1");
        fill("secret1");
        fill("secret2");
        assertEquals("user1", reg.userNameField.value);
        assertEquals("secret1", reg.passwordField.value);
        assertRefused("两次输入的密码不一致!", reg.confirmPasswordField);
    }

    @Test
    public void shortUserNameIsRefused() throws InterruptedException {
        fill("ab");
        fill("secret1");
        fill("secret1");
        assertRefused("非法用户名, 请重新输入!", reg.userNameField);
    }
}
