package unnamed;

import dadi.aouu.MIDletAouu;

/**
 * Confirmation page showing the account's balance and points and this payment's details. The "pay"
 * command runs finishPayment on a background thread. The constructor's fourth string is both shown
 * as the amount and reused in the success message. The fifth string adds a 支付号码 row only when it
 * is non-null and non-empty.
 */
public final class PaymentConfirmScreen
  extends ListPage
  implements Runnable
{
	public ResourceMenu commands = new ResourceMenu(this);
	
	private String  orderNo = null;
	private String  amount = null;
	public String pendingMessage = null;
	
	private String  action = null;
	private TreeNode account = null;
  
	public PaymentConfirmScreen(String paramString1, String paramString2, int paramInt, String paramString3, String paramString4, String paramString5, String paramString6)
	{
		super("pay1", "享支付");
	    this.selectedIndex = 0;
	    this.orderNo = paramString6;
	    this.amount = paramString4;
	    this.commands.addItem("pay", "确认支付");
	    this.commands.addItem("return", "返回");
	
	    addTab("确认支付");
	
	    TextLabel localTextLabel1 = new TextLabel("我的帐户详情：");
	    localTextLabel1.x = 5;
	    // This is a blocking server request made during construction. If it does not succeed,
	    // account stays null and the balance and points labels are left empty.
	    loadAccount();
	    addItem(localTextLabel1);
	
	    TextLabel localTextLabel2 = new TextLabel("用户名：" + UserSession.getAccount());
	    localTextLabel2.x = 5;
	    addItem(localTextLabel2);
	
	    GroupWidget localGroupWidget1 = new GroupWidget();
	
	    TextLabel localTextLabel3 = new TextLabel("当前余额：");
	    localTextLabel3.x = 5;
	    localGroupWidget1.addChild(localTextLabel3);
	    
	    TextLabel localTextLabel4 = new TextLabel("");
	    if (this.account != null)
	    {
	    	localTextLabel4.setText(this.account.getChildValue("balance"));
	    }
	    // Each value label's x comes from its caption's getRight, so the caption's x must already
	    // be set.
	    localTextLabel4.x = localTextLabel3.getRight();
	    localTextLabel4.color = 16711680;
	    localGroupWidget1.addChild(localTextLabel4);
	
	    TextLabel localTextLabel5 =       new TextLabel("元");
	    localTextLabel5.x = localTextLabel4.getRight();
	    localGroupWidget1.addChild(localTextLabel5);
	    // The row height is taken from the caption alone, so every row in the group is one line
	    // high.
	    localGroupWidget1.contentHeight = localTextLabel3.getContentHeight();
	    addItem(localGroupWidget1);
	
	    GroupWidget localGroupWidget2 = new GroupWidget();
	
	    TextLabel localTextLabel6 = new TextLabel("当前积分：");
	    localTextLabel6.x = 5;
	    localGroupWidget2.addChild(localTextLabel6);
	    
	    TextLabel localTextLabel7 = new TextLabel("");
	    if (this.account != null)
	    {
	    	localTextLabel7.setText(this.account.getChildValue("integral"));
	    }
	    localTextLabel7.x = localTextLabel6.getRight();
	    localTextLabel7.color = 16711680;
	    localGroupWidget2.addChild(localTextLabel7);
	
	    TextLabel localTextLabel8 = new TextLabel("分");
	    localTextLabel8.x = localTextLabel7.getRight();
	    localGroupWidget2.addChild(localTextLabel8);
	    localGroupWidget2.contentHeight = localTextLabel6.getContentHeight();
	    addItem(localGroupWidget2);
	
	    BorderBox localBorderBox = new BorderBox();
	    localBorderBox.fillColor = 9556461;
	    localBorderBox.x = 5;
	    // This is a 2-pixel-high divider filled with fillColor and inset 5 pixels from the left.
	    localBorderBox.contentHeight = 2;
	    localBorderBox.setHeight(BaseScreen.getCanvasWidth() - 10);
	    addItem(localBorderBox);
	
	    TextLabel localTextLabel9 = new TextLabel("本次支付详情：");
	    localTextLabel9.x = 5;
	    addItem(localTextLabel9);
	
	    TextLabel localTextLabel10 = new TextLabel("名称：" + paramString1);
	    localTextLabel10.x = 5;
	    addItem(localTextLabel10);
	
	    TextLabel localTextLabel11 = new TextLabel("类型：" + paramString2);
	    localTextLabel11.x = 5;
	    addItem(localTextLabel11);
	
	    GroupWidget localGroupWidget3 = new GroupWidget();
	
	    TextLabel localTextLabel12 = new TextLabel("数量：");
	    localTextLabel12.x = 5;
	    localGroupWidget3.addChild(localTextLabel12);
	    
	    TextLabel localTextLabel13 = new TextLabel(String.valueOf(paramInt));
	    localTextLabel13.x = localTextLabel12.getRight();
	    localTextLabel13.color = 16711680;
	    localGroupWidget3.addChild(localTextLabel13);
	    localGroupWidget3.contentHeight = localTextLabel12.getContentHeight();
	    addItem(localGroupWidget3);
	
	    GroupWidget localGroupWidget4 = new GroupWidget();
	
	    TextLabel localTextLabel14 = new TextLabel("单价：");
	    localTextLabel14.x = 5;
	    localGroupWidget4.addChild(localTextLabel14);
	    
	    TextLabel localTextLabel15 = new TextLabel(paramString3);
	    localTextLabel15.x = localTextLabel14.getRight();
	    localTextLabel15.color = 16711680;
	    localGroupWidget4.addChild(localTextLabel15);
	
	    TextLabel localTextLabel16 = new TextLabel("元");
	    localTextLabel16.x = localTextLabel15.getRight();
	    localGroupWidget4.addChild(localTextLabel16);
	    localGroupWidget4.contentHeight = localTextLabel14.getContentHeight();
	    addItem(localGroupWidget4);
	
	    GroupWidget localGroupWidget5 = new GroupWidget();
	
	    TextLabel localTextLabel17 = new TextLabel("金额：");
	    localTextLabel17.x = 5;
	    localGroupWidget5.addChild(localTextLabel17);
	    
	    TextLabel localTextLabel18 = new TextLabel(paramString4);
	    localTextLabel18.x = localTextLabel17.getRight();
	    localTextLabel18.color = 16711680;
	    localGroupWidget5.addChild(localTextLabel18);
	
	    TextLabel localTextLabel19 = new TextLabel("元");
	    localTextLabel19.x = localTextLabel18.getRight();
	    localGroupWidget5.addChild(localTextLabel19);
	    localGroupWidget5.contentHeight = localTextLabel17.getContentHeight();
	    addItem(localGroupWidget5);
	    
	    if ((paramString5 != null) && (paramString5.length() != 0))
	    {
		    GroupWidget localGroupWidget6 = new GroupWidget();
		    TextLabel localTextLabel20 = new TextLabel("支付号码：");
		    localTextLabel20.x = 5;
		    localGroupWidget6.addChild(localTextLabel20);
		    TextLabel localTextLabel21 = new TextLabel(paramString5);
		    localTextLabel21.x = localTextLabel20.getRight();
		    localTextLabel21.color = 16711680;
		    localGroupWidget6.addChild(localTextLabel21);
		    localGroupWidget6.contentHeight = localTextLabel20.getContentHeight();
		    addItem(localGroupWidget6);
	    }
  	}

	/**
	 * Runs on the thread started by showMessage. Only "pay" does any work. Any Throwable,
	 * including one from the server call, goes to ErrorHandler and does not end the thread
	 * abruptly.
	 */
	public final void run()
	{
		try
		{
			String str = this.action;
			if (str.equals("pay"))
			{
				finishPayment();
				return;
			}
		}
		catch (Throwable localThrowable)
		{
			ErrorHandler.show(localThrowable);
		}
	}

	public final void showMessage(String paramString)
	{
		// "return" and "payok" both go back to the parent and then call reset. After that,
		// commands is null, so this instance cannot be shown again.
		if (paramString.equals("return"))
		{
			MIDletAouu.setScreen(this.parent);
			reset();
		}
		else if (paramString.equals("options"))
	    {
            this.commands.show();
	    }
		else if (paramString.equals("payok"))
		{
            MIDletAouu.setScreen(this.parent);
            // pendingMessage is delivered to the parent at most once. This must happen before
            // reset, which also clears it.
            if (this.pendingMessage != null)
            {
                this.parent.showMessage(this.pendingMessage);
              
                this.pendingMessage = null;
            }
            reset();
		}
	    else
        {
            // any other command runs in the background behind a waiting dialog
            this.action = paramString;
            // action must be assigned before the thread starts, because run reads it.
            this.commandHandler.startTask(null, new Thread(this));
        }
		
	}

	/**
	 * account is null whenever the balance request is not a success. Callers check for null
	 * instead of checking the reply.
	 */
	private void loadAccount()
	{
		this.account = ServerApi.requestClient(XmlRequestBuilder.buildPayBalanceXml());
		if (!ServerApi.isSuccess(this.account))
			this.account = null;
	}

	/**
	 * Both branches hide the waiting dialog before the result text is shown. Success pairs the
	 * text with "payok", which triggers the pendingMessage hand-off; every failure pairs it with
	 * "return".
	 */
	private void finishPayment()
	{
		String str1, str2;
		TreeNode localTreeNode = ServerApi.requestClient(this.orderNo);
		if (ServerApi.isSuccess(localTreeNode))
		{
			this.commandHandler.stop();
			str1 = "支付成功, 支付金额是" + this.amount +"元.";
			str2 = "payok";
		}
		else
	    {
			// res is read only on failure. Codes other than 602 get their text from describeCode.
			int i = ServerApi.getIntField(localTreeNode, "res");
	      this.commandHandler.stop();
	      // 602: balance too low for this payment
	      if(i==602)
	      {
	    	 str1 ="支付失败! 您的余额不足，请先冲值，客服电话：4000000000, 网址：http://www.shop.example" ;
	    	 str2 = "return";
	      }
	      else
	      {    	      
	    	  str1 = "支付失败! "+ServerApi.describeCode(i);
		      str2 = "return";
	      }

	    }
		
		this.popup.showMessageWithValue(str1, str2);
	}

	/**
	 * Releases everything this screen holds, then the base state. The account tree is emptied
	 * before its reference is dropped.
	 */
	public final void reset()
	{
		this.commands.reset();
	    this.commands = null;
	    this.orderNo = null;
	    this.amount = null;
	    this.pendingMessage = null;
	    if (this.account != null)
	    {
		    this.account.clear();
	    }
	    this.account = null;
	    super.reset();
	}

}
