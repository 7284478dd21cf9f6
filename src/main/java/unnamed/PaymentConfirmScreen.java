/*
 * Builds a confirmation screen showing the user's balance and points, fetched from the server
 * while the screen is built, then the item name, type, quantity, unit price, amount and an
 * optional paying phone number. A menu choice arrives through showMessage. Any command other than
 * "return", "options" and "payok" is stored in action and run on a new thread, where run sends the
 * stored purchase request. finishPayment stops the wait screen and shows a popup carrying "payok"
 * or "return". showMessage handles both by switching to the parent screen and calling reset.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

public final class PaymentConfirmScreen
  extends ListPage
  implements Runnable
{
	/**
	 * Menu holding the "pay" and "return" commands; reset sets it to null.
	 */
	public ResourceMenu commands = new ResourceMenu(this);
	
	/**
	 * Request text that finishPayment sends as given; this screen never builds or alters it.
	 */
	private String  purchaseXml = null;
	private String  amount = null;
	/**
	 * When set, the "payok" branch hands it to the parent screen after switching back, then clears
	 * it so it is delivered once.
	 */
	public String pendingMessage = null;
	
	/**
	 * Command saved by showMessage for the worker thread to read in run.
	 */
	private String  action = null;
	/**
	 * Balance reply, or null when the request failed; its "balance" and "integral" children fill
	 * two rows.
	 */
	private TreeNode account = null;
  
	public PaymentConfirmScreen(String name, String type, int quantity, String unitPrice, String amount, String payPhone, String purchaseXml)
	{
		super("pay1", "享支付");
	    this.selectedIndex = 0;
	    this.purchaseXml = purchaseXml;
	    this.amount = amount;
	    this.commands.addItem("pay", "确认支付");
	    this.commands.addItem("return", "返回");
	
	    addTab("确认支付");
	
	    TextLabel accountHeading = new TextLabel("我的帐户详情：");
	    accountHeading.x = 5;
	    // loadAccount must run before the balance and points labels are built, since they read
	    // account; it blocks on a server request, so building the screen waits for the reply.
	    loadAccount();
	    addItem(accountHeading);
	
	    TextLabel userLabel = new TextLabel("用户名：" + UserSession.getAccount());
	    userLabel.x = 5;
	    addItem(userLabel);
	
	    GroupWidget balanceRow = new GroupWidget();
	
	    TextLabel balanceCaption = new TextLabel("当前余额：");
	    balanceCaption.x = 5;
	    balanceRow.addChild(balanceCaption);
	    
	    TextLabel balanceValue = new TextLabel("");
	    // A failed load leaves the value blank, so only the caption and unit show.
	    if (this.account != null)
	    {
	    	balanceValue.setText(this.account.getChildValue("balance"));
	    }
	    // The value's x comes from the caption's getRight and the unit's from the value's, so each
	    // label's text is set before the next label is placed.
	    balanceValue.x = balanceCaption.getRight();
	    // 0xFF0000, red in the 0xRRGGBB form that TextLabel passes to Graphics.setColor; every
	    // value label uses it.
	    balanceValue.color = 16711680;
	    balanceRow.addChild(balanceValue);
	
	    TextLabel balanceUnit =       new TextLabel("元");
	    balanceUnit.x = balanceValue.getRight();
	    balanceRow.addChild(balanceUnit);
	    // The row takes the caption's height, which is one line of the caption's font because the
	    // caption is not in wrapped mode.
	    balanceRow.contentHeight = balanceCaption.getContentHeight();
	    addItem(balanceRow);
	
	    GroupWidget pointsRow = new GroupWidget();
	
	    TextLabel pointsCaption = new TextLabel("当前积分：");
	    pointsCaption.x = 5;
	    pointsRow.addChild(pointsCaption);
	    
	    TextLabel pointsValue = new TextLabel("");
	    if (this.account != null)
	    {
	    	pointsValue.setText(this.account.getChildValue("integral"));
	    }
	    pointsValue.x = pointsCaption.getRight();
	    pointsValue.color = 16711680;
	    pointsRow.addChild(pointsValue);
	
	    TextLabel pointsUnit = new TextLabel("分");
	    pointsUnit.x = pointsValue.getRight();
	    pointsRow.addChild(pointsUnit);
	    pointsRow.contentHeight = pointsCaption.getContentHeight();
	    addItem(pointsRow);
	
	    BorderBox divider = new BorderBox();
	    // Only fillColor is set, so the BorderBox paints a fill with no outline.
	    divider.fillColor = 9556461;
	    divider.x = 5;
	    divider.contentHeight = 2;
	    // An x of 5 and a width of the canvas width minus 10 leave a 5-pixel margin on each side.
	    divider.setWidth(BaseScreen.getCanvasWidth() - 10);
	    addItem(divider);
	
	    TextLabel paymentHeading = new TextLabel("本次支付详情：");
	    paymentHeading.x = 5;
	    addItem(paymentHeading);
	
	    TextLabel nameLabel = new TextLabel("名称：" + name);
	    nameLabel.x = 5;
	    addItem(nameLabel);
	
	    TextLabel typeLabel = new TextLabel("类型：" + type);
	    typeLabel.x = 5;
	    addItem(typeLabel);
	
	    GroupWidget quantityRow = new GroupWidget();
	
	    TextLabel quantityCaption = new TextLabel("数量：");
	    quantityCaption.x = 5;
	    quantityRow.addChild(quantityCaption);
	    
	    TextLabel quantityValue = new TextLabel(String.valueOf(quantity));
	    quantityValue.x = quantityCaption.getRight();
	    quantityValue.color = 16711680;
	    quantityRow.addChild(quantityValue);
	    quantityRow.contentHeight = quantityCaption.getContentHeight();
	    addItem(quantityRow);
	
	    GroupWidget priceRow = new GroupWidget();
	
	    TextLabel priceCaption = new TextLabel("单价：");
	    priceCaption.x = 5;
	    priceRow.addChild(priceCaption);
	    
	    TextLabel priceValue = new TextLabel(unitPrice);
	    priceValue.x = priceCaption.getRight();
	    priceValue.color = 16711680;
	    priceRow.addChild(priceValue);
	
	    TextLabel priceUnit = new TextLabel("元");
	    priceUnit.x = priceValue.getRight();
	    priceRow.addChild(priceUnit);
	    priceRow.contentHeight = priceCaption.getContentHeight();
	    addItem(priceRow);
	
	    GroupWidget amountRow = new GroupWidget();
	
	    TextLabel amountCaption = new TextLabel("金额：");
	    amountCaption.x = 5;
	    amountRow.addChild(amountCaption);
	    
	    TextLabel amountValue = new TextLabel(amount);
	    amountValue.x = amountCaption.getRight();
	    amountValue.color = 16711680;
	    amountRow.addChild(amountValue);
	
	    TextLabel amountUnit = new TextLabel("元");
	    amountUnit.x = amountValue.getRight();
	    amountRow.addChild(amountUnit);
	    amountRow.contentHeight = amountCaption.getContentHeight();
	    addItem(amountRow);
	    
	    // The phone row is added only for a non-empty number.
	    if ((payPhone != null) && (payPhone.length() != 0))
	    {
		    GroupWidget phoneRow = new GroupWidget();
		    TextLabel phoneCaption = new TextLabel("支付号码：");
		    phoneCaption.x = 5;
		    phoneRow.addChild(phoneCaption);
		    TextLabel phoneValue = new TextLabel(payPhone);
		    phoneValue.x = phoneCaption.getRight();
		    phoneValue.color = 16711680;
		    phoneRow.addChild(phoneValue);
		    phoneRow.contentHeight = phoneCaption.getContentHeight();
		    addItem(phoneRow);
	    }
  	}

	/**
	 * Runs on the thread started by showMessage; only the "pay" action does work, and any
	 * Throwable from it, the server call included, goes to ErrorHandler.
	 */
	public final void run()
	{
		try
		{
			if (this.action.equals("pay"))
			{
				finishPayment();
				return;
			}
		}
		catch (Throwable e)
		{
			ErrorHandler.show(e);
		}
	}

	public final void showMessage(String command)
	{
		if (command.equals("return"))
		{
			// The switch happens before reset, which nulls the menu and data, so this screen is
			// not shown again afterwards.
			MIDletAouu.setScreen(this.parent);
			reset();
		}
		else if (command.equals("options"))
	    {
            this.commands.show();
	    }
		else if (command.equals("payok"))
		{
            MIDletAouu.setScreen(this.parent);
            // The pending message goes to the parent only after the parent is current again.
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
            this.action = command;
            this.waitScreen.startTask(null, new Thread(this));
        }
		
	}

	private void loadAccount()
	{
		// On failure the reply is replaced with null, so later code tests account for null instead
		// of checking the reply's status.
		this.account = ServerApi.requestClient(XmlRequestBuilder.buildPayBalanceXml());
		if (!ServerApi.isSuccess(this.account))
			this.account = null;
	}

	private void finishPayment()
	{
		String message, nextCommand;
		// Blocking request, made on the worker thread started from showMessage.
		TreeNode response = ServerApi.requestClient(this.purchaseXml);
		if (ServerApi.isSuccess(response))
		{
			// The wait screen is stopped in every branch before the popup appears.
			this.waitScreen.stop();
			message = "支付成功, 支付金额是" + this.amount +"元.";
			nextCommand = "payok";
		}
		else
	    {
			// "res" holds the failure code that picks the message.
			int code = ServerApi.getIntField(response, "res");
	      this.waitScreen.stop();
	      // 602: balance too low for this payment
	      if(code==602)
	      {
	    	 message ="支付失败! 您的余额不足，请先冲值，客服电话：4000000000, 网址：http://www.shop.example" ;
	    	 nextCommand = "return";
	      }
	      else
	      {    	      
	    	  message = "支付失败! "+ServerApi.describeCode(code);
		      nextCommand = "return";
	      }

	    }
		
		// The command goes to the popup with the text: "payok" leads to the branch that also
		// passes on pendingMessage, "return" only goes back.
		this.popup.showMessageWithValue(message, nextCommand);
	}

	/**
	 * Releases this screen's fields, clearing the account tree before dropping it, and calls
	 * super.reset last.
	 */
	public final void reset()
	{
		this.commands.reset();
	    this.commands = null;
	    this.purchaseXml = null;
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
