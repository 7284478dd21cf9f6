/*
 * Shows the phone contact count and the network contact count and offers backup, restore, sync,
 * log and refresh from a menu. Every menu or popup command reaches showMessage, which stores it in
 * pendingAction. It then checks and confirms an action, opens another screen, or starts a thread
 * whose run reads pendingAction to pick which counts to reload. Local counts come from PimSupport
 * and the network count from a server request, and showCount lets other code push a new local
 * count. reset discards the widgets and nulls the fields it touched, so they cannot be used
 * afterwards.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

final public class SyncScreen extends ListPage implements Runnable {
	public ResourceMenu commandMenu = new ResourceMenu (this);
	public TextLabel netCountText = new TextLabel("");
	public ImageSprite loadingInfo = new ImageSprite(AppUtils.loadImage("loading"));
	public TextLabel netCountInfo = new TextLabel("条记录");
	public TextLabel localCountInfo = new TextLabel("条记录");
	public TextLabel localCountText = new TextLabel("0");
	/**
	 * Written by showMessage for every message and read by run when its thread starts, so it must
	 * be set before any thread is started.
	 */
	private String pendingAction = null;

	/**
	 * -1 means the server count is unknown and 0 an empty network book; backup and restore pick
	 * their prompt from it.
	 */
	private int netCount = 0;
	public int localCount = 0;

	public SyncScreen ( ) {
		super ( "sync1", "号码管家" );

		addTab ( "通讯录" );

		currentTab = 0;

		commandMenu.addItem("backup", "备份");
		commandMenu.addItem("restore", "还原");
		commandMenu.addItem("sync","同步");
		commandMenu.addItem("log","查看日志");
		commandMenu.addItem("refresha", "刷新");
		commandMenu.addItem("return", "返回");

		TextLabel curStatus = new TextLabel("当前状态");
		curStatus.x = 10;
		addItem(curStatus);

		GroupWidget localCountNode = new GroupWidget();
		// Tall enough for two text lines plus 3 px: the label row and the count row under it.
		localCountNode.contentHeight = curStatus.getContentHeight()*2+3;
		addItem(localCountNode);

		AbstractWidget mcontact = new ImageSprite(AppUtils.loadImage("mcontact"));
		mcontact.x = curStatus.x;
		mcontact.groupY = 1;
		localCountNode.addChild(mcontact);

		AbstractWidget mcontactInfo = new TextLabel("手机通讯录：");
		mcontactInfo.x = mcontact.getRight()+2;
		mcontactInfo.groupY = mcontact.groupY;
		localCountNode.addChild(mcontactInfo);

		localCountText.x = mcontactInfo.x;
		// The count row starts one pixel below the label row.
		localCountText.groupY = mcontactInfo.getGroupBottom()+1;
		localCountText.color = 0xff0000;
		localCountNode.addChild(localCountText);

		localCountInfo.x = localCountText.getRight();
		localCountInfo.groupY = localCountText.groupY;
		localCountNode.addChild(localCountInfo);
		 
		BorderBox sep = new BorderBox ( );
		sep.fillColor = 0x91d1ed;
		sep.x = 5;
		sep.contentHeight = 2;
		sep.setWidth(BaseScreen.getCanvasWidth()-10);
		addItem ( sep );

		GroupWidget netCountNode = new GroupWidget();
		netCountNode.contentHeight = curStatus.getContentHeight()*2+10;
		addItem(netCountNode);


		AbstractWidget wcontact = new ImageSprite(AppUtils.loadImage("wcontact"));
		wcontact.x = curStatus.x;
		wcontact.groupY = 1;
		netCountNode.addChild(wcontact);

		AbstractWidget wcontactInfo = new TextLabel("网络通讯录：");
		wcontactInfo.x = wcontact.getRight()+2;
		wcontactInfo.groupY = wcontact.groupY;
		netCountNode.addChild(wcontactInfo);


		netCountText.x = wcontactInfo.x;
		netCountText.groupY = wcontactInfo.getGroupBottom()+1;
		netCountText.color = 0xff0000;
		netCountText.visible = false;
		netCountNode.addChild(netCountText);

		// This shares its spot with netCountText. refreshNetCount hides this one once netCountText has
		// a value.
		loadingInfo.x = wcontactInfo.x;
		loadingInfo.groupY = wcontactInfo.getGroupBottom()+1;
		netCountNode.addChild(loadingInfo);

		// Placed after the loading image for now; refreshNetCount moves it after netCountText once
		// that has text.
		netCountInfo.x = loadingInfo.getRight();
		netCountInfo.groupY = loadingInfo.groupY;
		netCountNode.addChild(netCountInfo);

	

		GroupWidget syncHelp = new GroupWidget();
		syncHelp.contentHeight = curStatus.getContentHeight()+2;
		addItem(syncHelp);

		AbstractWidget synchelp = new ImageSprite(AppUtils.loadImage("synchelp"));
		synchelp.x = 1;
		synchelp.groupY = 1;
		syncHelp.addChild(synchelp);

		AbstractWidget synchelpInfo = new TextLabel("帮助信息：");
		synchelpInfo.x = synchelp.getRight()+3;
		synchelpInfo.groupY = 1;
		syncHelp.addChild(synchelpInfo);



		TextLabel info1 = new TextLabel("1.备份：手机至网络");
		info1.x = synchelpInfo.x;
		info1.setMaxWidth(BaseScreen.getCanvasWidth()-info1.x*2);
		info1.setWrap(true);
		addItem(info1);


		TextLabel info2 = new TextLabel("2.还原：网络至手机");
		info2.x = info1.x;
		info2.setMaxWidth(BaseScreen.getCanvasWidth()-info2.x*2);
		info2.setWrap(true);
		addItem(info2);


		TextLabel info3 = new TextLabel("3.同步：双向更新");
		info3.x = info2.x;
		info3.setMaxWidth(BaseScreen.getCanvasWidth()-info3.x*2);
		info3.setWrap(true);
		addItem(info3);

		TextLabel info4 = new TextLabel("4.示例网：www.portal.example");
		info4.x = info3.x;
		info4.setMaxWidth(BaseScreen.getCanvasWidth()-info4.x*2);
		info4.setWrap(true);
		addItem(info4);


		waitScreen.sleepMs = 500;
		// Runs on the calling thread, so when a user is logged in the constructor waits for the
		// network request inside refreshNetCount.
		refreshAll();
	}

	/**
	 * "refresha" reloads both counts and stops waitScreen only when it exists and is running.
	 * "refreshb" reloads the network count only and never touches waitScreen. Any other action
	 * just stops it when running.
	 */
	public void run ( ) {
		if ( pendingAction.equals("refresha") ) {
			refreshAll();
			if ( waitScreen == null ) return;
			if ( !waitScreen.running ) return;
		}
		else if ( pendingAction.equals("refreshb") ) {
			refreshNetCount ();
			return;
		}

		else {
			if ( !waitScreen.running ) return;
		}

		waitScreen.stop();
	}

	public void showMessage ( String message ) {
		// Stored before any branch so that a thread started below sees this message.
		pendingAction = message;


		if ( message.equals("return") ) {
			MIDletAouu.setScreen(parent);
			// reset runs after the parent is shown and nulls the menu and count widgets.
			reset();
			return;
		}


		// The "-go" messages are the confirm targets of backup and restore. startSyncTask gets 0 for
		// backup, 1 for restore and 2 for sync.
		if ( message.equals("restore-go") ) {
			ProgressPage progress = new ProgressPage(this);
			progress.startSyncTask((byte) 1);
			return;
		}
		if ( message.equals("backup-go") ) {
			ProgressPage progress = new ProgressPage(this);
			progress.startSyncTask((byte) 0);
			return;
		}

		if ( message.equals("options") ) {
			commandMenu.show();
			return;
		}
		if ( message.equals("log") ) {
			// The log and backup accept revision 1 or 2, while restore and sync accept only 1.
			if ( !"1".equals(AppConfig.revision) && !"2".equals(AppConfig.revision) ) {
				popup.showNotice("提示：您的手机不支持此功能!");
				return;
			}
			SyncLogPage logPage = new SyncLogPage();
			logPage.parent = this;
			MIDletAouu.setScreen(logPage);
			return;
		}

		if ( message.equals("backup") ) {
			if ( !"1".equals(AppConfig.revision) && !"2".equals(AppConfig.revision) ) {
				popup.showNotice("提示：您的手机不支持此功能!");
				return;
			}

			if (!PimSupport.isContactFieldSupported()){
				popup.showNotice("对不起, 您的手机通讯录不支持UID字段, 号码管家不能运行!");
				return;
			}

			if ( !UserSession.isLoggedIn() ) {
				popup.showNotice("对不起, 请您先登录!");
				return;
			}

			String pompt = null;
			// netCount is checked before localCount, so an empty network gets the plain backup
			// prompt even with 0 local records; a network count of -1 with local records falls to
			// the last branch, whose prompt shows netCountText's text, e.g. 未知.
			if (netCount == 0){
				pompt = new StringBuffer("提示：将手机通讯录").append(localCount).append("条记录备份到网络，继续？").toString();
			}
			else if (localCount == 0){
				popup.showNotice("提示：手机通讯录为空，不能进行备份！");
				return;
			}
			else{
				pompt = new StringBuffer("提示：将删除网络通讯录").append(netCountText.text).append("条记录， 并将手机通讯录").append(localCount).append("条记录备份到网络，继续？").toString();
			}

			popup.showConfirm(pompt, "backup-go", true );
			return;
		}
		if ( message.equals("restore") ) {
			if(!"1".equals(AppConfig.revision)){
				popup.showNotice("提示：您的手机不支持此功能!");
				return;
			}

			if (!PimSupport.isContactFieldSupported()){
				popup.showNotice("号码管家不能运行(系统通讯录不支持UID字段)!");
				return;
			}

			if ( !UserSession.isLoggedIn() ) {
				popup.showNotice("对不起， 请您先登录!");
				return;
			}

			String pompt = null;
			// Mirror of backup: localCount is checked first, so an empty phone always gets the
			// restore prompt, and a network count of -1 with local records reaches the last
			// branch.
			if ( localCount == 0 ) {
				pompt = new StringBuffer("提示：将网络通讯录").append(netCountText.text).append("条记录还原到手机，继续？").toString();
			}
			else if ( netCount == 0 ) {
				popup.showNotice("提示：网络通讯录为空，不能进行还原！");
				return;
			}
			else{
				pompt = new StringBuffer("提示：将删除手机通讯录").append(localCount).append("条记录， 并将网络通讯录").append(netCountText.text).append("条记录还原到手机，继续？").toString();
			}	
			
			popup.showConfirm(pompt, "restore-go", true);
			return;
		}
		if ( message.equals("sync") ) {
			if(!"1".equals(AppConfig.revision)){
				popup.showNotice("提示：您的手机不支持此功能!");
				return;
			}

			if (!PimSupport.isContactFieldSupported()){
				popup.showNotice("号码管家不能运行(系统通讯录不支持UID字段)!");
				return;
			}
			if ( !UserSession.isLoggedIn() ) {
				popup.showNotice("对不起, 请您先登录!");
				return;
			}

			// Sync starts at once without a confirm prompt.
			ProgressPage progress = new ProgressPage(this);
			progress.startSyncTask((byte) 2);
			return;
		}

		if ( message.equals("refresha") ) {
			pendingAction = message;
			// "refresha" shows a wait message through waitScreen. "refreshb" starts a bare thread
			// with no message.
			waitScreen.startTask( "正在刷新， 请稍候...", new Thread(this) );
			return;
		}
		if ( message.equals("refreshb") ) {
			pendingAction = message;
			new Thread(this).start();
			return;
		}
	}

	public void showCount ( String message, int count ) {
		// The notice is shown with "refreshb", the command that reloads only the network count.
		popup.showMessageWithValue(message, "refreshb");

		// a count below -1 lowers the local count by (-count - 1)
		if ( count >= 0 ) setLocalCount ( count );
		else if ( count == -1 ) return;
		else if ( count < -1 ) {
			// For example, localCount 10 and count -3 give 10 + (-2) = 8, while count -1 leaves
			// the local count unchanged.
			setLocalCount ( localCount + ( count + 1 ) );
			return;
		}
	}

	/**
	 * localCountInfo follows the number, so it is moved after every text change; any error is
	 * swallowed.
	 */
	private void setLocalCount ( int count ) {
		try{
			localCount = count;
			localCountText.setText( new StringBuffer().append(localCount).toString() );
			localCountText.visible = true;
			localCountInfo.x = localCountText.getRight();
        }
        catch(Throwable e){}
    }

    private void refreshAll(){
		try{
			refreshLocalCount();
			refreshNetCount();
		}
        catch(Throwable e){}
    }

    private void refreshLocalCount() {
		try{
			// Other revisions cannot count contacts, so the count reads 未知 and its unit label is
			// hidden.
			if ( "1".equals(AppConfig.revision) || "2".equals(AppConfig.revision) ) {
				localCount = PimSupport.countContacts();

				// The count is read before this check, so PimSupport is queried even when reset
				// has already run.
				if(localCountText==null){
					return;
				}
					
				localCountText.setText( new StringBuffer().append(localCount).toString() );
				localCountText.visible = true;
				localCountInfo.x = localCountText.getRight();
				}
			else{
				localCountText.setText("未知");
				localCountText.visible = true;
				localCountInfo.visible = false;
			}	
		}
        catch(Throwable e){}
        }

	private void refreshNetCount ( ) {
		try{
			if ( UserSession.isLoggedIn() ) {
				// The request is sent before the null check, so it still runs after reset; only
				// the widget updates are skipped.
				TreeNode response = ServerApi.requestApp( XmlRequestBuilder.buildInitMsoftXml() );

				if(netCountText==null){
					return;
				}
				
				// The network count comes from the "contact" field of the response. It is -1, shown as
				// 未知, when the request failed or the field is not a number.
				netCount = -1;
				try{
					netCount = Integer.parseInt( response.getChildValue("contact") );
				}
				catch(Exception e){}
				// For example, a "contact" value of "42" shows 42 with its unit, while a
				// non-numeric value such as "abc" leaves -1 and shows 未知 without the unit.
				netCountText.setText( netCount < 0 ? "未知" : new StringBuffer().append(netCount).toString()  );
				netCountText.visible = true;
				loadingInfo.visible = false;

				netCountInfo.visible = netCount >= 0;
				netCountInfo.x = netCountText.getRight();


			}
			else {
				// netCount keeps its previous value here, so backup and restore prompts still use
				// it.
				netCountText.setText("未登录");
				netCountText.visible = true;
				loadingInfo.visible = false;
				netCountInfo.visible = false;
				
			}
		}
		catch(Throwable e){}
		
		try{
			// Kept in its own try so the canvas repaints even when the update above threw.
			BaseScreen.repaintCanvas();
		}
		catch(Throwable e){}
	}

	/**
	 * Any exception skips the remaining steps, including super.reset, without notice.
	 */
	public void reset ( ) {
		try {
			commandMenu.reset();
			commandMenu = null;

			netCountText.discard();
			loadingInfo.discard();
			netCountInfo.discard();
			localCountInfo.discard();
			localCountText.discard();

			netCountText = null;
			loadingInfo = null;
			netCountInfo = null;
			localCountInfo = null;
			localCountText = null;

			pendingAction = null;
			super.reset ( );
		}
		catch ( Exception e ) {
		}
	}
}
