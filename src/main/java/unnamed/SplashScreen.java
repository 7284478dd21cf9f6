/*
 * Shows a logo, rotating slogans and a progress bar while a startup thread checks the network,
 * looks for an update and opens the main menu. The constructor builds the widgets into items and
 * starts runProgress on one thread to redraw them. It then loads settings, waits 500 ms and starts
 * run on another thread. Each call to run does the work that stage selects. progress is shared:
 * the startup side raises it and the redraw loop stops at 100. firstRun, guarded by the object
 * lock, lets only one of the first thread and the watchdog retry continue.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends BaseScreen
  implements Runnable
{

  private String stage;
  public String[] slogans;
  public int sloganIndex;
  public int progress;
  public TextLabel sloganLabel;
  public TextLabel percentLabel;
  public BorderBox progressBar;
  public BorderBox progressFill;
  public Vector items;
  public TextLabel statusLabel;
  public int tickCount;
  public boolean firstRun;
  /**
   * Holds the reply of the last network check. checkForUpdate, checkUpdateState and openMainScreen
   * read it, and a failed check sets it to null.
   */
  private TreeNode settings;

  public SplashScreen()
  {
    BorderBox background;
    this.slogans = new String[4];

    this.sloganIndex = 0;
    this.progress = 0;
    this.sloganLabel = new TextLabel("");
    this.percentLabel = new TextLabel(" 0%");
    this.progressBar = new BorderBox();
    this.progressFill = new BorderBox();
    this.items = new Vector();
    this.statusLabel = null;
    this.tickCount = 0;
    this.firstRun = true;

    this.stage = "init";
    this.settings = null;

    (background = new BorderBox()).fillColor = 16777215;
    background.borderColor = 16777215;
    background.x = 0;
    background.y = 0;
    // On these boxes setWidth sets the horizontal extent and contentHeight the vertical one, so
    // the background covers the whole canvas.
    background.contentHeight = BaseScreen.getCanvasHeight();
    background.setWidth(BaseScreen.getCanvasWidth());
    // items is painted in order, so the background added first lies under everything else.
    this.items.addElement(background);
    ImageSprite logo;
    // Canvases shorter than 280 pixels use the smaller logo image.
    if (BaseScreen.getCanvasHeight() < 280)
      logo = new ImageSprite(AppUtils.loadImage("logo60"));
    else
      logo = new ImageSprite(AppUtils.loadImage("logo"));

    logo.x = (BaseScreen.getCanvasWidth() - logo.getWidth()) / 2;
    logo.y = scaleX(20);
    this.items.addElement(logo);
    this.sloganLabel.y = (logo.getBottom() + scaleX(20));
    this.sloganLabel.x = 10;
    this.sloganLabel.color = 10066329;
    this.sloganLabel.centered = true;
    this.sloganLabel.setWrap(true);
    // The slogan wraps within the canvas width minus a 10-pixel margin on each side.
    this.sloganLabel.setMaxWidth(BaseScreen.getCanvasWidth() - this.sloganLabel.x * 2);
    this.items.addElement(this.sloganLabel);
    this.slogans[0] = "安全、快速的电话本备份服务";
    this.slogans[1] = "海量手机资源下载中心";
    this.slogans[2] = "丰富、精彩的人气社区，机友们的家园";
    this.slogans[3] = "享受生活，支付无忧";
    this.statusLabel = new TextLabel("正在启动...");
    // Centres the status and percent labels as one pair; showStatus repeats this whenever the
    // status text changes.
    this.statusLabel.x = ((BaseScreen.getCanvasWidth() - this.statusLabel.getWidth() - this.percentLabel.getWidth()) / 2);
    this.statusLabel.y = (BaseScreen.getCanvasHeight() - scaleY(90));
    this.items.addElement(this.statusLabel);
    this.percentLabel.x = this.statusLabel.getRight();
    this.percentLabel.y = this.statusLabel.y;
    this.percentLabel.color = 14906403;
    this.items.addElement(this.percentLabel);
    this.progressBar.x = scaleX(30);
    this.progressBar.y = (this.statusLabel.getBottom() + 1);
    this.progressBar.setWidth(BaseScreen.getCanvasWidth() - scaleX(30) * 2);
    this.progressBar.contentHeight = 10;
    this.progressBar.borderColor = 7777235;
    this.progressBar.fillColor = 16777215;
    this.items.addElement(this.progressBar);
    this.progressFill.x = (this.progressBar.x + 1);
    this.progressFill.y = (this.progressBar.y + 1);
    this.progressFill.setWidth(0);
    this.progressFill.contentHeight = 8;
    this.progressFill.fillColor = 299750;
    this.items.addElement(this.progressFill);
    new Thread()
    {
      public final void run()
      {
        SplashScreen.this.runProgress();
      }
    }
    .start();
    Settings.loadSettings();
    AppUtils.sleep(500L);
    new Thread(this).start();
  }

  private int scaleX(int length)
  {
    // Scales a length given for a 240-pixel-wide canvas: scaleX(20) on a 176-pixel canvas is
    // 20*176/240 = 14 after integer division.
    return length * BaseScreen.getCanvasWidth() / 240;
  }

  private int scaleY(int length)
  {
    // Uses a 320-pixel-high reference instead: scaleY(90) on a 220-pixel canvas gives 61.
    return length * BaseScreen.getCanvasHeight() / 320;
  }

  public final void paint(Graphics g)
  {
    AbstractWidget item;
    for (int i = 0; i < this.items.size(); i++)
      (item = (AbstractWidget)this.items.elementAt(i)).paint(g);
  }

  public final void runProgress()
  {
    int i = 0;
    // progress is advanced by the startup thread; this loop only redraws it
    while (this.progress < 100)
    {
      // The slogan changes every fifth pass, roughly every 1.5 s with the 300 ms pause, cycling
      // through all four.
      if (i++ % 5 == 0)
      {
        this.sloganLabel.setText(this.slogans[this.sloganIndex]);
        this.sloganLabel.setWrap(true);
        this.sloganLabel.centered = true;
        this.sloganLabel.x = ((BaseScreen.getCanvasWidth() - this.sloganLabel.getWidth()) / 2);
        this.sloganIndex += 1;
        if (this.sloganIndex == this.slogans.length)
          this.sloganIndex = 0;
      }
      this.percentLabel.setText(new StringBuffer(String.valueOf(this.progress)).append("%").toString());
      // Keeps the fill inside the bar's border: on a 180-pixel bar at 40% it is 180*40/100 - 2 =
      // 70 pixels wide.
      this.progressFill.setWidth(this.progressBar.getWidth() * this.progress / 100 - 2);
      BaseScreen.repaintCanvas();
      AppUtils.sleep(300L);
      // first network check takes too long: start a second attempt
      synchronized (this)
      {
        // The retry starts on the pass where tickCount exceeds 200, after about a minute of 300 ms
        // pauses. Clearing firstRun under the lock stops the first thread from going on once the
        // retry has begun.
        if ((this.firstRun) && (this.tickCount++ > 200))
        {
          this.firstRun = false;
          this.stage = "init3";
          new Thread(this).start();
        }
      }
    }
  }

  public final void showMessage(String command)
  {
    String url;
    if (command.equals("exit"))
    {
      // Setting progress to 100 also ends the redraw loop.
      this.progress = 100;
      MIDletAouu.exitApp();
      return;
    }
    Thread thread;

    if (command.equals("update"))
    {
      // Without settings from a network check there is no URL to use, so the command is ignored.
      if (this.settings == null)
        return;
      if ((url = this.settings.getChildValue("url")) != null)
      {
        // ".jad" -> ".jar"
        if (("3".equals(AppConfig.revision)) && (url.endsWith(".jad")))
        {
          // Drops the last character and appends "r", so "app.jad" becomes "app.jar".
          // checkForUpdate can set revision to "3" from the server's "syncsupport" value.
          url = new StringBuffer(String.valueOf(url.substring(0, url.length() - 1))).append("r").toString();
        }
        MIDletAouu.openUrl(url);
        return;
      }
      // With no URL the update is skipped, and the main screen opens on a new thread.
      this.stage = "init2";
      thread = new Thread(this);
    }
    else
    {
      // Commands other than "exit", "update" and "cancelupdate" are ignored.
      if (!command.equals("cancelupdate"))
        return;
      // Declining a forced update exits; declining an optional one goes on to the main screen.
      if (checkUpdateState() == 1)
      {
        MIDletAouu.exitApp();
        return;
      }
      this.stage = "init2";
      thread = new Thread(this);
    }
    thread.start();
  }

  public final void keyPressed(int keyCode)
  {
  }

  public final void pointerPressed(int x, int y)
  {
  }

  public final void run()
  {
    if (this.stage.equals("init"))
    {
      this.progress = 10;
      loadKeySettings();
      this.progress = 20;
      // A failed first check leads to one retry with the gateway toggled; progress is set to 30
      // before that retry.
      if (!checkNetwork(false))
      {
        // firstRun false here means the watchdog's retry has taken over, so this late thread stops
        // without showing anything. Checking and clearing firstRun is one step under the lock.
        synchronized (this)
        {
          if (!this.firstRun)
            return;
          this.progress = 30;
          this.firstRun = false;
        }
        if (!checkNetwork(true))
        {
          // When both checks fail, a dialog carrying the "exit" command is shown and startup goes
          // no further.
          new ConfirmScreen(this).showMessageWithValue("无法正常联网, 退出程序!", "exit");
          return;
        }
      }
      else
      {
        synchronized (this)
        {
          if (!this.firstRun)
            return;
          this.firstRun = false;
        }
      }
    }
    else
    {
      if (this.stage.equals("init2"))
      {
        openMainScreen();
        return;
      }
      if (!this.stage.equals("init3"))
      {
        return;
      }
      // The watchdog retry checks with the gateway toggled and, on success, continues with the
      // update check as the first thread would.
      this.progress = 30;
      if (checkNetwork(true))
      {
        checkForUpdate();
        return;
      }
      new ConfirmScreen(this).showMessageWithValue("无法正常联网, 退出程序!", "exit");
      return;
    }
    // The "init" stage reaches this once either of its checks succeeds.
    checkForUpdate();
  }

  private void checkForUpdate()
  {
    // A "syncsupport" value of "2" or "3" becomes AppConfig.revision, which showMessage reads when
    // rewriting the update URL.
    String syncSupport = this.settings.getChildValue("syncsupport");
    if (("2".equals(syncSupport)) || ("3".equals(syncSupport)))
    {
      AppConfig.revision = syncSupport;
    }
    this.progress = 40;
    int state = checkUpdateState();
    if (state == 1)
    {
      ConfirmScreen confirm = new ConfirmScreen(this);
      // The two dialogs differ only in text. Both offer "update", and pendingText holds
      // "cancelupdate", which showMessage handles by exiting on a forced update and continuing
      // otherwise.
      confirm.pendingText = "cancelupdate";
      confirm.showConfirm(new StringBuffer("发现新版本 ").append(this.settings.getChildValue("version")).append(", 请安装新版本! ").toString(), "update", true);
    }
    else if (state == 2)
    {
      ConfirmScreen confirm = new ConfirmScreen(this);
      confirm.pendingText = "cancelupdate";
      confirm.showConfirm(new StringBuffer("发现新版本 ").append(this.settings.getChildValue("version")).append(", 更新版本吗? ").toString(), "update", true);
    }
    else
    {
      openMainScreen();
    }
  }

  private void openMainScreen()
  {
    // progress reaches 100 before the screen switch, which ends the redraw loop; reset then
    // releases the splash widgets.
    this.progress = 80;
    autoLogin();
    this.progress = 99;
    MainMenuScreen mainMenu = new MainMenuScreen(this.settings);
    this.progress = 100;
    MIDletAouu.setScreen(mainMenu);
    // A user who is not logged in gets the login prompt, and one logged in but not bound gets the
    // binding prompt.
    if (!UserSession.isLoggedIn())
    {
      mainMenu.showMessage("login");
    }
    else if (!UserSession.isBound())
    {
      mainMenu.showMessage("binding");
    }
    ReadCache.reload(ServerApi.getIntField(this.settings, "havenote"));
    reset();
  }

  private static void loadKeySettings()
  {
    String[] codes;
    // The record holds seven codes in the order left soft, right soft, left, right, up, down,
    // fire. Without the record the current AppConfig key codes stay as they are.
    if ((codes = AppUtils.loadRecords("RS_KEY_SETTING")) != null)
    {
      AppConfig.keyLeftSoft = Integer.parseInt(codes[0]);
      AppConfig.keyRightSoft = Integer.parseInt(codes[1]);
      AppConfig.keyLeft = Integer.parseInt(codes[2]);
      AppConfig.keyRight = Integer.parseInt(codes[3]);
      AppConfig.keyUp = Integer.parseInt(codes[4]);
      AppConfig.keyDown = Integer.parseInt(codes[5]);
      AppConfig.keyFire = Integer.parseInt(codes[6]);
    }
  }

  // 0: no update, 1: forced update, 2: optional update
  private int checkUpdateState()
  {
    int forced = ServerApi.getIntField(this.settings, "forciblyupdate");
    String version = this.settings.getChildValue("version");
    String url = this.settings.getChildValue("url");
    // A forced update needs a non-blank URL. Without one the result is 0, even if the server
    // version is newer.
    if (forced == 1)
    {
      if ((url != null) && (url.trim().length() > 0))
        return 1;
      return 0;
    }
    // Versions are compared part by part as numbers.
    if ((MainMenuScreen.compareVersions(version, AppConfig.midletVersion) > 0) && (url != null) && (url.trim().length() > 0))
      return 2;
    return 0;
  }

  private void autoLogin()
  {
    String[] credentials;
    if (Settings.isEnabled())
    {
      // Runs only when Settings.isEnabled and saved credentials exist; the first two entries are
      // passed to UserSession.login.
      if ((credentials = UserSession.loadSavedCredentials()) == null || credentials.length == 0)
        return;
      showStatus("正在登录...");
      UserSession.login(credentials[0], credentials[1]);
    }
  }

  private void showStatus(String text)
  {
    this.statusLabel.setText(text);
    this.statusLabel.x = ((BaseScreen.getCanvasWidth() - this.statusLabel.getWidth() - this.percentLabel.getWidth()) / 2);
    this.percentLabel.x = this.statusLabel.getRight();
  }

  /**
   * Passing true marks the retry, which also calls Settings.toggleWapGateway and shows a different
   * status text.
   */
  private boolean checkNetwork(boolean retry)
  {
    if (retry)
    {
      Settings.toggleWapGateway();
      showStatus("正在重新检测网络...");
    }
    else
    {
      showStatus("正在检测网络...");
    }

    String request = XmlRequestBuilder.buildInitRequestXml();
    TreeNode reply;

    // Any non-null reply counts as success: it becomes settings and Settings.saveSettings is
    // called.
    if ((reply = ServerApi.requestEncoded(request)) != null)
    {
      this.settings = reply;
      Settings.saveSettings();
    }
    else
    {
      // A failed check clears settings, so code reading it afterwards needs a later successful
      // check.
      this.settings = null;
      return false;
    }
    return true;
  }

  public final void reset()
  {
    // After this the widgets are gone; openMainScreen calls it only once progress has reached 100.
    this.slogans = null;
    this.sloganLabel.discard();
    this.percentLabel.discard();
    this.progressBar = null;
    this.progressFill = null;
    this.items.removeAllElements();
    this.items = null;
    if (this.statusLabel != null)
      this.statusLabel.discard();
    this.statusLabel = null;
    this.stage = null;
    this.settings = null;
    super.reset();
  }
}
