/*
 * Builds a recharge page that shows the bound mobile number, the account name, the balance and the
 * member level. The constructor fetches the account data from the server once, through
 * loadAccount, before it creates the balance and level labels that read it. The "return" command
 * shows the parent screen and then reset releases the fetched tree.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

public final class BalancePage extends ListPage {
	private TreeNode accountData;

	public BalancePage() {
		super("pay1", "充值服务");
		this.accountData = null;
		this.currentTab = 0;
		addTab("余额查询");
		setOptionsText("");
		String mobile = UserSession.getMobile();
		// A missing or empty mobile number is shown as "未绑定" instead of a blank value.
		if (mobile == null || mobile.length() == 0) {
			mobile = "未绑定";
		}
		TextLabel phoneLabel = new TextLabel(new StringBuffer("手机号码：").append(mobile).toString());
		phoneLabel.x = 5;
		addItem(phoneLabel);
		TextLabel userLabel = new TextLabel(new StringBuffer("用户名：").append(UserSession.getAccount()).toString());
		userLabel.x = 5;
		addItem(userLabel);
		loadAccount();
		GroupWidget balanceGroup = new GroupWidget();
		TextLabel balTitle = new TextLabel("账户余额：");
		balTitle.x = 5;
		balanceGroup.addChild(balTitle);
		TextLabel balValue = new TextLabel("0");
		// When the load failed, accountData is null and the label keeps "0". The level label below
		// keeps "普通" in the same way.
		if (this.accountData != null) {
			balValue.setText(this.accountData.getChildValue("balance"));
		}
		// Each label starts at the right edge of the one before it, so title, value and unit sit
		// on one row. The row height comes from the title label alone.
		balValue.x = balTitle.getRight();
		balValue.color = 16711680;
		balanceGroup.addChild(balValue);
		TextLabel balUnit = new TextLabel("元");
		balUnit.x = balValue.getRight();
		balanceGroup.addChild(balUnit);
		balanceGroup.contentHeight = balTitle.getContentHeight();
		addItem(balanceGroup);
		GroupWidget levelGroup = new GroupWidget();
		TextLabel lvTitle = new TextLabel("会员等级：");
		lvTitle.x = 5;
		levelGroup.addChild(lvTitle);
		TextLabel lvValue = new TextLabel("普通");
		if (this.accountData != null) {
			lvValue.setText(this.accountData.getChildValue("lv"));
		}
		lvValue.x = lvTitle.getRight();
		levelGroup.addChild(lvValue);
		levelGroup.contentHeight = lvTitle.getContentHeight();
		addItem(levelGroup);
	}

	public final void showMessage(String cmd) {
		if (cmd.equals("return")) {
			MIDletAouu.setScreen(this.parent);
			reset();
		}
	}

	private void loadAccount() {
		String xml = XmlRequestBuilder.buildPayBalanceXml();
		// Any reply that ServerApi.isSuccess rejects is discarded, so accountData is either a
		// successful reply or null.
		this.accountData = ServerApi.requestClient(xml);
		if (!ServerApi.isSuccess(this.accountData)) {
			this.accountData = null;
		}
	}

	public final void reset() {
		if (this.accountData != null) {
			// The null check covers a failed load, which leaves no tree to clear.
			this.accountData.clear();
		}
		this.accountData = null;
		super.reset();
	}
}
