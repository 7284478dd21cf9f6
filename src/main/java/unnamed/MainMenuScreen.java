/*
 * Home screen with five tab buttons along the bottom, a large icon, a title and a description for
 * the selected tab. Left and right keys or taps change selectedIndex, and updateSelection moves
 * the selector and swaps the tab's texts and icon. Commands from keys, the options menu and
 * dialogs arrive in showMessage. Quick ones are handled there. Any other command is stored in
 * title and run on a background thread behind loadingIndicator, where run() dispatches on it. All
 * widgets live in items and are painted in the order they were added.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主菜单.
 */
public final class MainMenuScreen extends BaseScreen implements Runnable {

    /**
     * Starts at 2, so the third tab is highlighted when the screen opens; keyPressed wraps it so
     * it stays within 0 to 4.
     */
    public int selectedIndex = 2;
    public ImageSprite tabIcon = null;
    public TextLabel titleLabel = null;
    public TextLabel descLabel = null;
    public ImageSprite selector = null;
    /**
     * These four five-element arrays are parallel and indexed by selectedIndex: button sprite,
     * large icon, title and description.
     */
    public ImageSprite[] tabButtons = new ImageSprite[5];
    public Image[] tabImages = new Image[5];
    public String[] tabTitles = new String[5];
    public String[] tabDescriptions = new String[5];
    public TextLabel optionsButton = new TextLabel("选项");
    public TextLabel centerText = new TextLabel("");
    public TextLabel exitButton = new TextLabel("退出");
    /**
     * Filled by buildMenu; the ids of its entries come back as commands through showMessage.
     */
    public StatusBar menu = new StatusBar(this);
    public LoginPage loginScreen = new LoginPage();
    public ProgressScreen loadingIndicator = new ProgressScreen(this);
    public ConfirmScreen dialog = new ConfirmScreen(this);
    /**
     * Painted front to back in insertion order, so the full-screen background is added first and
     * the soft-key labels and notice icon last, to draw on top.
     */
    public Vector items = new Vector();
    public TreeNode config = null;
    /**
     * Flipped on each paint while unread notices exist, so the notice icon and the key hint
     * alternate.
     */
    private boolean blinkOn = true;
    public ImageSprite noticeIcon = null;
    public TextLabel hintLabel = new TextLabel("按5");
    public InputBox suggestField = new InputBox("suggest-do", "问题建议：", "", 0);
    /**
     * Time of the last tap on a tab button, which pointerPressed uses to detect a second tap
     * within 800 ms.
     */
    public long lastClickTime = 0;

    /**
     * Creates a new instance of MainMenuScreen.
     */
    public MainMenuScreen(TreeNode cfg) {
        // Gives the login screen a screen to return to.
        loginScreen.parent = this;
        config = cfg;

        // buildMenu reads the login state to choose between login options and a logout entry.
        buildMenu();
        //导航图标.
        if (getCanvasHeight() < 225) {
            tabButtons[0] = new ImageSprite(AppUtils.loadImage("sync4"));
            tabButtons[1] = new ImageSprite(AppUtils.loadImage("dl4"));
            tabButtons[2] = new ImageSprite(AppUtils.loadImage("sns4"));
            tabButtons[3] = new ImageSprite(AppUtils.loadImage("ol4"));
            tabButtons[4] = new ImageSprite(AppUtils.loadImage("pay4"));
        } else {
            tabButtons[0] = new ImageSprite(AppUtils.loadImage("sync2"));
            tabButtons[1] = new ImageSprite(AppUtils.loadImage("dl2"));
            tabButtons[2] = new ImageSprite(AppUtils.loadImage("sns2"));
            tabButtons[3] = new ImageSprite(AppUtils.loadImage("ol2"));
            tabButtons[4] = new ImageSprite(AppUtils.loadImage("pay2"));
        }
        //前景的图标
        if (getCanvasHeight() < 280) {
            tabImages[0] = tabButtons[0].image;
            tabImages[1] = tabButtons[1].image;
            tabImages[2] = tabButtons[2].image;
            tabImages[3] = tabButtons[3].image;
            tabImages[4] = tabButtons[4].image;
        } else {
            tabImages[0] = AppUtils.loadImage("sync3");
            tabImages[1] = AppUtils.loadImage("dl3");
            tabImages[2] = AppUtils.loadImage("sns3");
            tabImages[3] = AppUtils.loadImage("ol3");
            tabImages[4] = AppUtils.loadImage("pay3");
        }

        tabTitles[0] = "号码管家";
        tabTitles[1] = "精品下载";
        tabTitles[2] = "星聚社区";
        tabTitles[3] = "欢乐在线";
        tabTitles[4] = "充值服务";

        // A missing config child becomes an empty string, so descLabel never receives null text.
        tabDescriptions[0] = config.getChildValue("synctext") != null ? config.getChildValue("synctext") : "";
        tabDescriptions[1] = config.getChildValue("downtext") != null ? config.getChildValue("downtext") : "";
        tabDescriptions[2] = config.getChildValue("commtext") != null ? config.getChildValue("commtext") : "";
        tabDescriptions[3] = config.getChildValue("happytext") != null ? config.getChildValue("happytext") : "";
        tabDescriptions[4] = config.getChildValue("paytext") != null ? config.getChildValue("paytext") : "";

        //顶级背景.
        BorderBox background = new BorderBox();
        background.fillColor = 0xffffff;
        background.borderColor = 0xffffff;
        background.x = 0;
        background.y = 0;
        background.contentHeight = getCanvasHeight();
        background.setWidth(getCanvasWidth());
        items.addElement(background);
        //logo & 图标.
        ImageSprite logo = null;
        if (getCanvasHeight() < 280)
            logo = new ImageSprite(AppUtils.loadImage("logo60"));
        else
            logo = new ImageSprite(AppUtils.loadImage("logo"));
        //标题和图标.
        logo.x = (getCanvasWidth() - logo.getWidth()) / 2;
        logo.y = 0;
        items.addElement(logo);

        titleLabel = new TextLabel(tabTitles[selectedIndex]);

        tabIcon = new ImageSprite(tabImages[selectedIndex]);
        // Centres the icon and title as a pair: a 240 px canvas, a 40 px icon and a 60 px title
        // give x = (240-40-60)/2 = 70, with the title starting at 110.
        tabIcon.x = (BaseScreen.getCanvasWidth() - tabIcon.getWidth() - titleLabel.getWidth()) / 2;
        tabIcon.y = logo.getBottom();
        items.addElement(tabIcon);

        titleLabel.x = tabIcon.getRight();
        // The title's bottom is aligned with the icon's bottom.
        titleLabel.y = tabIcon.getBottom() - titleLabel.getContentHeight();
        items.addElement(titleLabel);
        //标题的描述文字.
        descLabel = new TextLabel(tabDescriptions[selectedIndex]);
        descLabel.x = 10;
        descLabel.y = tabIcon.getBottom() + 3;
        descLabel.color = 0x999999; //灰色
        // Leaves a 10 px margin on each side; with wrapping on, long descriptions break into lines
        // inside that width.
        descLabel.setMaxWidth(getCanvasWidth() - descLabel.x * 2);
        descLabel.setWrap(true);
        descLabel.centered = true;
        items.addElement(descLabel);

        //图标之下的分割线.
        ImageSprite line = new ImageSprite(AppUtils.loadImage("line"));
        // Only x is set here; y is set later, once the selector's position is known.
        line.x = (getCanvasWidth() - line.getWidth()) / 2;
        items.addElement(line);
        //选中的效果图标.
        if (getCanvasHeight() < 225)          
            selector = new ImageSprite(AppUtils.loadImage("selected35")); 
        else
            selector = new ImageSprite(AppUtils.loadImage("selected"));
        items.addElement(selector);
        //底部背景.
        ImageSprite bottom = new ImageSprite(AppUtils.loadImage("bottom"));
        bottom.x = 0;
        bottom.y = getCanvasHeight() - bottom.getContentHeight();

        // Splits the leftover width into six equal gaps: before, between and after the five
        // buttons. For a 240 px canvas and 36 px buttons, (240-180)/6 = 10, so the buttons sit at
        // x 10, 56, 102, 148 and 194.
        int blankWidth = (getCanvasWidth() - tabButtons[0].getWidth() * 5) / 6;
        //导航图标.
        for (int i = 0; i < 5; i++) {
            tabButtons[i].x = blankWidth + (tabButtons[0].getWidth() + blankWidth) * i;
            // All buttons share one row, placed above the bottom bar by the selector's height plus
            // a scaled 15 px gap.
            tabButtons[i].y = getCanvasHeight() - bottom.getContentHeight() - selector.getContentHeight() - scale(15);
            items.addElement(tabButtons[i]);
        }
        // Centres the selector on the selected button in both directions; updateSelection later
        // repeats only the x part, since every button has the same y.
        selector.x = tabButtons[selectedIndex].x - (selector.getWidth() - tabButtons[selectedIndex].getWidth()) / 2;
        selector.y = tabButtons[selectedIndex].y - (selector.getContentHeight() - tabButtons[selectedIndex].getContentHeight()) / 2;
        // The divider sits a scaled 15 px above the selector.
        line.y = selector.y - scale(15);
        items.addElement(bottom);
        //左下的选项按钮.
        optionsButton.x = 1;
        // Both soft-key labels and the centre items share this row, 1 px above the bottom edge.
        optionsButton.y = getCanvasHeight() - optionsButton.getContentHeight() - 1;
        items.addElement(optionsButton);
        //中间的按钮(显示时间和未读通知).
        centerText.x = (getCanvasWidth() - centerText.getWidth()) / 2;
        centerText.y = optionsButton.y;
        items.addElement(centerText);

        hintLabel.x = (getCanvasWidth() - hintLabel.getWidth()) / 2;
        hintLabel.y = optionsButton.y;
        hintLabel.color = 0xFFFFFF; //白色.
        // hintLabel and noticeIcon start hidden; paint shows them only while unread notices exist.
        hintLabel.visible = false;
        items.addElement(hintLabel);

        noticeIcon = new ImageSprite(AppUtils.loadImage("notice"));
        noticeIcon.x = (getCanvasWidth() - noticeIcon.getWidth()) / 2;
        noticeIcon.y = optionsButton.y;
        noticeIcon.visible = false;
        items.addElement(noticeIcon);

        exitButton.x = getCanvasWidth() - exitButton.getWidth() - 1;
        exitButton.y = optionsButton.y;
        items.addElement(exitButton);

    }

    /**
     * addItem adds a top-level entry, and addItemAction adds a sub-entry under a parent id. Which
     * entries appear depends on the login state and cmServiceFlag, so the menu is cleared and
     * rebuilt after logout and in refreshMenu.
     */
    private void buildMenu() {
        menu.addItem("open", "打开");
        if(!UserSession.isLoggedIn()) {
            menu.addItem("login", "登录选项");
            menu.addItemAction("login", "login", "登录");
            menu.addItemAction("login", "register", "免费注册");
            menu.addItemAction("login", "password", "忘记密码");
        } else {
            menu.addItem("logout", "注销登录");
        }

        if(UserSession.cmServiceFlag)
           menu.addItem("cm-service", "移动业务");
        menu.addItem("notice", "系统公告");
        menu.addItem("commend", "推荐好友");
        menu.addItem("setting", "设置");
        menu.addItemAction("setting", "usersetting", "账户设置");
        menu.addItemAction("setting", "syssetting", "系统设置");

        menu.addItem("about", "关于星聚");
        menu.addItemAction("about", "copyright", "版权信息");
        menu.addItemAction("about", "help", "使用帮助");
        menu.addItemAction("about", "suggest", "问题建议");
        menu.addItemAction("about", "auto-update", "软件更新");
        menu.addItem("exit", "退出");
    }

    // 按320像素高的屏幕比例缩放.
    private int scale(int l) {
        return l * getCanvasHeight() / 320;
    }

    //画面函数.
    public final void paint(Graphics graphics) {
        //未读通知的闪烁.
        if(ReadCache.hasUnread()) {
            centerText.visible  = false;
            hintLabel.visible   = !blinkOn;
            noticeIcon.visible  = blinkOn;
            blinkOn = !blinkOn;
        } else {
            centerText.visible  = true;
            hintLabel.visible   = false;
            noticeIcon.visible  = false;
        }
        // The time text can change width, so it is re-centred after every update.
        centerText.setText(AppUtils.currentTime());
        centerText.x = (getCanvasWidth() - centerText.getWidth()) / 2;

        AbstractWidget item;
        //显示.
        for (int index = 0; index < items.size(); index++) {
            item = ((AbstractWidget)items.elementAt(index));
            item.paint(graphics);
        }
    }

    /**
     * Handles screen switches and dialogs directly and wraps everything in a catch that routes any
     * Throwable to ErrorHandler.
     */
    public final void showMessage(String command) {
        try {
            if (command.equals("options")) {
                menu.show();
            } else if (command.equals("login")) {
                MIDletAouu.setScreen(loginScreen);
            } else if (command.equals("logout")) {
                // Logout releases the pay list, clears the stored login password, ends the
                // session, wipes saved credentials, then rebuilds the menu so the login options
                // return.
                PayScreen.releaseList();
                loginScreen.clearPassword();
                UserSession.logout();
                UserSession.clearSavedCredentials();
                menu.clearItems();
                buildMenu();
            } else if (command.equals("register")) {
                RegisterScreen regScreen = new RegisterScreen();
                regScreen.parent = this;
                MIDletAouu.setScreen(regScreen);
            } else if (command.equals("password")) {
                // Confirming sends "password-sms" back here, which falls through to the background
                // branch.
                dialog.showConfirm("将调用本机发送一条短信取回密码，确定继续？", "password-sms", true);
            } else if (command.equals("commend")) {
                RecommendFriendForm recScreen = new RecommendFriendForm(config);
                recScreen.parent = this;
                MIDletAouu.setScreen(recScreen);
            } else if (command.equals("exit")) {
                dialog.showConfirm("确定要退出手机星聚？\nhttp://www.mobile-app.example", "quit", true);
            } else if (command.equals("binding")) {
                dialog.showConfirm("尊敬的用户，为了您的账户安全和正常使用手机星聚的全部功能，建议您绑定手机号码，是否发送短信绑定？", "binding-go", true);
            } else if (command.equals("quit")) {
                MIDletAouu.exitApp();
            } else if (command.equals("suggest")) {
                MIDletAouu.showDisplayable(suggestField);
            } else if(command.equals("copyright")) {
                AboutPage abtPg = new AboutPage(config);
                abtPg.parent = this;
                MIDletAouu.setScreen(abtPg);
            } else if(command.equals("auto-update")) {
                //获取软件版本
                String ver  = config.getChildValue("version");
                // Zero shows an up-to-date notice, and a positive result offers "auto-down"; a
                // negative result shows nothing. For example, server "1.10" against "1.9" gives
                // 10-9 = 1.
                int comp = compareVersions(ver, AppConfig.midletVersion);
                if(comp == 0) {
                    dialog.showNotice("当前版本是最新的!");
                } else if(comp > 0) {
                    dialog.showConfirm("发现新版本V" + ver + "\n当前版本V" + AppConfig.midletVersion + "\n立刻更新？", "auto-down", true);
                }
            } else {
                // title carries the pending command to run(); only "login-do" puts a message on
                // the loading screen.
                title = command;
                if(command.equals("login-do"))
                    loadingIndicator.startTask("正在登录，请稍候...", new Thread(this));
                else
                    loadingIndicator.startTask(null, new Thread(this));
            }
        } catch (Throwable t) {
            ErrorHandler.show(t);
        }
    }

    /**
     * Runs on the thread started from showMessage. Most branches build the next screen first and
     * switch to it only if loadingIndicator is still running, so a task whose wait screen was
     * already stopped leaves the display alone. Each branch stops the indicator before showing a
     * screen or notice.
     */
    public final void run() {
        try {
            if (title.equals("open")) {
                // The selected tab decides which screen "open" builds.
                if (selectedIndex == 0) {
                    SyncScreen syncScreen = new SyncScreen();
                    syncScreen.parent = this;

                    if (loadingIndicator.running) {
                        loadingIndicator.stop();
                        MIDletAouu.setScreen(syncScreen);
                    }
                } else if (selectedIndex == 1) {
                    DownloadListPage downloadScreen = new DownloadListPage(config.getChildValue("platform"));
                    downloadScreen.parent = this;

                    if (loadingIndicator.running) {
                        loadingIndicator.stop();
                        MIDletAouu.setScreen(downloadScreen);
                    }
                } else if (selectedIndex == 2) {
                    try {
                        ThreadListScreen communityScreen = new ThreadListScreen();
                        communityScreen.parent = this;

                        if (loadingIndicator.running) {
                            loadingIndicator.stop();
                            MIDletAouu.setScreen(communityScreen);
                    }
                    } catch(Exception e) {
                        e.printStackTrace();
                        ErrorHandler.show(e);
                    }
                } else if (selectedIndex == 3) {
                    OnlineListForm onlineScreen = new OnlineListForm();
                    onlineScreen.parent = this;

                    if (loadingIndicator.running) {
                        loadingIndicator.stop();
                        MIDletAouu.setScreen(onlineScreen);
                    }
                } else if (selectedIndex == 4) {
                    // The pay tab needs a login; without one, the login screen opens instead.
                    if(!UserSession.isLoggedIn()) {
                        if(loadingIndicator.running) {
                            loadingIndicator.stop();
                            MIDletAouu.setScreen(loginScreen);
                        }
                        return;
                    }
                    PayScreen payScreen = new PayScreen();
                    payScreen.parent = this;

                    if (loadingIndicator.running) {
                        loadingIndicator.stop();
                        MIDletAouu.setScreen(payScreen);
                    }
                }
            } else if(title.equals("auto-down")) {
                String url = config.getChildValue("url");
                if(loadingIndicator.running) {
                    if(url != null) {
                        // When revision is "3", a ".jad" url has its last character replaced with
                        // "r", so "app.jad" becomes "app.jar".
                        if("3".equals(AppConfig.revision) && url.endsWith(".jad"))
                            url = url.substring(0, url.length() - 1) + "r";
                        MIDletAouu.openUrl(url);
                    }
                    loadingIndicator.stop();
                }
            } else if(title.equals("password-sms")) {
                if(loadingIndicator.running) {
                    if(AppUtils.sendSms("MM", "13800000000")) {
                        loadingIndicator.stop();
                        dialog.showNotice("短信已经发送，请留意系统回复");
                    } else {
                        loadingIndicator.stop();
                        dialog.showNotice("短信发送失败!");
                    }
                }
            } else if(title.equals("cm-service")) {
                ServiceListScreen serviceScr = new ServiceListScreen();
                serviceScr.parent = this;
                if (loadingIndicator.running) {
                    loadingIndicator.stop();
                    MIDletAouu.setScreen(serviceScr);
                }
            } else if(title.equals("usersetting")) {
                SettingsForm setScreen = new SettingsForm();
                setScreen.parent = this;
                if (loadingIndicator.running) {
                    loadingIndicator.stop();
                    MIDletAouu.setScreen(setScreen);
                }
            } else if(title.equals("syssetting")) {
                SettingsForm setScr = new SettingsForm();
                setScr.parent = this;
                if (loadingIndicator.running) {
                    loadingIndicator.stop();
                    // System settings open through a command on a fresh settings form rather than
                    // a direct screen switch.
                    setScr.showMessage("tosystem");
                }
            } else if(title.equals("notice")) {
                NoticeListPage noticeScr = new NoticeListPage();
                noticeScr.parent = this;
                if (loadingIndicator.running) {
                    loadingIndicator.stop();
                    MIDletAouu.setScreen(noticeScr);
                }
            } else if(title.equals("help")) {
                HelpScreen helpScr = new HelpScreen();
                helpScr.parent = this;
                if (loadingIndicator.running) {
                    loadingIndicator.stop();
                    MIDletAouu.setScreen(helpScr);
                }
            } else if (title.equals("quick-register")) {
                quickRegister();
                if (loadingIndicator.running)
                    loadingIndicator.stop();
            } else if (title.equals("login-do")) {
                if (loadingIndicator.running) {
                    // loginScreen handles the result using the dialog and indicator; refreshMenu
                    // then rebuilds the menu if the login succeeded.
                    loginScreen.onLoginResult(dialog, loadingIndicator);
                    refreshMenu();
                }
            } else if(title.equals("binding-go")) {
                sendBindingSms();
                if(loadingIndicator.running)
                    loadingIndicator.stop();
            } else if (title.equals("suggest-do")) {
                    String xml = XmlRequestBuilder.buildSuggestSubmitXml(this.suggestField.getText());
                    TreeNode response = ServerApi.requestClient(xml);
                    if(ServerApi.isSuccess(response)) {
                        loadingIndicator.stop();
                        dialog.showNotice("提交成功！");
                    } else {
                        // On failure, the numeric "res" field is turned into readable text.
                        int result = ServerApi.getIntField(response, "res");
                        loadingIndicator.stop();
                        dialog.showNotice("提交失败! " + ServerApi.describeCode(result));
                    }
                    if (loadingIndicator.running)
                        loadingIndicator.stop();
            }
        } catch (Throwable t) {
            ErrorHandler.show(t);
        }
    }

    /**
     * Registers with an empty username; on success, the server returns an account and password in
     * "uid" and "ps". These are sent by SMS as "BD#account#password#", used to log in, and saved
     * only when login returns 1. Each outcome stops the indicator before showing its notice.
     */
    private void quickRegister() {
        String username = "";
        TreeNode response;
        try {
            String xml = XmlRequestBuilder.buildRegisterXml(username, "", "");
            response = ServerApi.requestClient(xml);
            if(ServerApi.isSuccess(response)) {
                //注册成功
                String account = response.getChildValue("uid");
                String password = response.getChildValue("ps");
                String sms = new StringBuffer().append("BD#").append(account).append("#").append(password).append("#").toString();
                //发送短信
                AppUtils.sendSms(sms, "13800000000");
                //登陆
                int state = UserSession.login(account, password);
                // Only state 1 counts as a successful login; any other code is shown through
                // describeCode.
                if(state == 1) {
                    //保存
                    UserSession.saveCredentials(account, password);
                    loadingIndicator.stop();
                    refreshMenu();
                    //显示注册信息
                    StringBuffer msg = new StringBuffer();
                    msg.append("  恭喜您! 注册成功!");
                    msg.append("\n  用户名: ").append(UserSession.getAccount());
                    msg.append("\n  密码: ").append(password);
                    dialog.showNotice(msg.toString());
                } else {
                    loadingIndicator.stop();
                    dialog.showNotice("注册失败: " + ServerApi.describeCode(state));
                }
            } else {
                loadingIndicator.stop();
                // username is empty here, so the notice is just the server's result text.
                dialog.showNotice(username + ServerApi.describeResult(response));
            }
        } catch (Throwable t) {
            ErrorHandler.show(t);
        }
    }

    //按键事件.
    public final void keyPressed(int keyCode) {
        // Left from 0 wraps to 4, and right from 4 wraps to 0.
        if (keyCode == AppConfig.keyLeft) {
            selectedIndex--;
            if (selectedIndex < 0)
                selectedIndex = tabTitles.length - 1;
            updateSelection();
        } else if (keyCode == AppConfig.keyRight) {
            selectedIndex++;
            if (selectedIndex > tabTitles.length - 1)
                selectedIndex = 0;
            updateSelection();
        } else if (keyCode == AppConfig.keyFire) {
            // fire
            showMessage("open");
        } else if (keyCode == AppConfig.keyLeftSoft) {
            // left action
            showMessage("options");
        } else if (keyCode == AppConfig.keyRightSoft) {
            // right action (默认退出程序)
            showMessage("exit");
        } else if(keyCode == Canvas.KEY_NUM5) {
            // 查看未读消息
            if(ReadCache.hasUnread()) {
                // Opens the first unread notice, passing this screen along.
                ReadCache.openFirstUnread(this);
            }
        }
    }
    /**
     * Compares dotted versions part by part as numbers, so 1.10 is newer than 1.9; a missing part
     * counts as 0.
     */
    public static int compareVersions(String a, String b) {
        int i = 0, j = 0;
        // Each pass reads one dot-separated part from both strings by decimal accumulation; a
        // string that has run out contributes 0, so "1.0" equals "1".
        while (i < a.length() || j < b.length()) {
            int x = 0, y = 0;
            for (; i < a.length() && a.charAt(i) != '.'; i++)
                x = x * 10 + Character.digit(a.charAt(i), 10);
            for (; j < b.length() && b.charAt(j) != '.'; j++)
                y = y * 10 + Character.digit(b.charAt(j), 10);
            // Returns the difference of the first unequal parts: "2.3" against "2.10" gives 3-10 =
            // -7, meaning a is older.
            if (x != y)
                return x - y;
            // Steps past the dot; stepping past the end is harmless because the loop tests both
            // lengths.
            i++;
            j++;
        }
        return 0;
    }

    /**
     * Only the selector's x changes, because all tab buttons share one y; the title, description
     * and large icon are swapped before the repaint.
     */
    private void updateSelection() {
        selector.x = tabButtons[selectedIndex].x - (selector.getWidth() - tabButtons[selectedIndex].getWidth()) / 2;
        titleLabel.setText(tabTitles[selectedIndex]);
        descLabel.setText(tabDescriptions[selectedIndex]);
        tabIcon.image = tabImages[selectedIndex];
        BaseScreen.repaintCanvas();
    }
    //触屏函数.
    public final void pointerPressed(int mX, int mY) {
        // Taps on the soft-key labels go through keyPressed, so touch and keys share one path.
        if (optionsButton.contains(mX, mY)) {
            keyPressed(AppConfig.keyLeftSoft);
        } else if (exitButton.contains(mX, mY)) {
            keyPressed(AppConfig.keyRightSoft); //退出动作.
        } else {
            for (int i = 0; i < tabButtons.length; i++) {
                if (tabButtons[i].contains(mX, mY)) {
                    // tab button选中
                    //连续点击两次进入页面
                    if (i == selectedIndex && System.currentTimeMillis() - lastClickTime < 800) {
                        // 在这0.8秒内点击两次
                        keyPressed(AppConfig.keyFire);
                    } else {
                        selectedIndex = i;
                        updateSelection();
                    }
                    lastClickTime = System.currentTimeMillis();
                    break;
                }
            }
        }
    }

    public final void showError(String message) {
        //callback message
        dialog.showNotice(message);
    }
    /**
     * Refresh menu items.
     */
    public final void refreshMenu() {
        // Rebuilds only when logged in; logout rebuilds the menu itself in showMessage.
        if(UserSession.isLoggedIn()) {
            menu.clearItems(); //清空.
            buildMenu();
        }
    }

    private void sendBindingSms() {
        // Builds a "BD#account#password#" SMS from the current session, then stops the indicator
        // and reports the outcome.
        String sms = new StringBuffer().append("BD#").append(UserSession.getAccount()).append("#").append(UserSession.getPassword()).append("#").toString();
        boolean success = AppUtils.sendSms(sms, "13800000000");
        if(success) {
            loadingIndicator.stop();
            dialog.showNotice("发送短信成功!");
        } else {
            loadingIndicator.stop();
            dialog.showNotice("发送短信失败!");
        }
    }
}
