/*
 * Builds a top-up form from a product node: a choice of amounts from its "list" children, a red
 * price label, one text field per "|"-separated "provision" label and a wrapped note. showMessage
 * checks the form on the options key and asks for a password. The "pass-alert" reply sets title to
 * "gotopay" and runs run on a thread under waitScreen, which joins the field values, submits them
 * with the chosen amount's id and shows the server's reply.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

final public class PaymentScreen extends ListPage implements Runnable {
	public FormField amountField;

	public Vector payFields = new Vector();

	public TextLabel amountText;
	public TextLabel amountUnit;
	private TreeNode product = null;
	public FriendPasswordScreen passwordScreen = new FriendPasswordScreen(this);

	public PaymentScreen ( TreeNode node ) {
		super("pay1", "充值服务");
		product = node;
		addTab(node.getAttribute("name"));
		setOptionsText("确定");

		amountField = new FormField ( "请选择面额：", "", 0);
		amountField.x = 10;
		amountField.setWidth(BaseScreen.getCanvasWidth()-amountField.x*2-8);
		amountField.editCommand = "amount-changed";
		addItem ( amountField );

		// Options are added in child order, so selectedIndex later picks the same child from this
		// list in run and on amount-changed; a node without "list" throws NullPointerException
		// here.
		TreeNode listNode = node.findChild("list");
		Vector options = listNode.children;
		for ( int x=0; x<options.size(); x++ ) {
			TreeNode option = (TreeNode)options.elementAt(x);
			amountField.addOption(option.getAttribute("name"));
		}

		GroupWidget container = new GroupWidget();
		TextLabel amountCaption = new TextLabel("(支付金额：");
		amountCaption.x = 10;
		container.addChild(amountCaption);

		amountText = new TextLabel("0");
		amountText.x = amountCaption.getRight();
		amountText.color = 0xff0000;
		container.addChild(amountText);

		amountUnit = new TextLabel("元)");
		// amountUnit sits right after the price text, so it must be moved whenever that text
		// changes.
		amountUnit.x = amountText.getRight();
		container.addChild(amountUnit);
		container.contentHeight = amountCaption.getContentHeight();
		addItem(container);

		// values and contactFlags are indexed together, so when "contact" is present it needs at least as
		// many "|" parts as "provision".
		String [] values = TextUtil.split ( node.getAttribute("provision"), "|" );
		String [] contactFlags = null;
		String contact = node.getAttribute("contact");
		if (contact != null && contact.length()>0){
			contactFlags = TextUtil.split ( contact, "|" );
		}

		String id = node.getAttribute("id");

		FormField formField;

		int inputType = 0;


		// input style per field: 3 for product 18 or flagged contact fields, 2 for product 20
		for ( int x=0; x<values.length; x++ ) {
			inputType = 0;
			// Product id takes precedence over the contact flags: ids 18 and 20 set every field's
			// type, and only other ids read contactFlags[x].
			if ("18".equals(id)){
				inputType = 3;
			}
			else if ("20".equals(id)){
				inputType = 2;
			}
			else if (contactFlags!=null && "1".equals(contactFlags[x])){
				inputType = 3;
			}
			// showMessage drops the last character of a field's label to name it in the
			// empty-field prompt, which relies on this colon being present.
			if (!values[x].endsWith("："))
				values[x] += "：";
			formField = new FormField ( values[x], "", inputType );
			formField.x = 10;
			formField.setWidth(BaseScreen.getCanvasWidth()-formField.x*2-8);
			addItem(formField);
			payFields.addElement(formField);
		}

		TextLabel description = new TextLabel ("简介：\n"+node.getAttribute("note"));
		description.x = 10;
		description.setMaxWidth(BaseScreen.getCanvasWidth()-description.x*2-8);
		description.setWrap(true);
		addItem(description);
	}

	public void run ( ) {
		try{
			if(title.equals("gotopay")){
				String password = passwordScreen.getPassword();

				Vector children = product.findChild("list").children;
				TreeNode amount = (TreeNode) children.elementAt(amountField.selectedIndex);

				String provisionValues = "";
				// Trimmed values are joined with "|" in field order, e.g. " 123 " and "abc" give
				// "123|abc".
				for(int x=0; x<payFields.size(); x++){
					if ( x > 0 )
						provisionValues += "|";
					FormField field = (FormField) payFields.elementAt(x);
					provisionValues += field.value.trim();
				}

				String requestXml = XmlRequestBuilder.buildPaySubmitXml(amount.getAttribute("id") , provisionValues, password, null);
				TreeNode response = ServerApi.requestClient(requestXml);

				// If any step throws, stop and the password clearing are skipped and
				// ErrorHandler.show reports the error.
				waitScreen.stop();

				String info = ServerApi.getResultMessage(response);

				popup.showNotice(info);
				passwordScreen.setPassword("");
			}
			
		}
		catch(Throwable e){ErrorHandler.show(e);}

	}


	public void showMessage ( String command ) {

			if(command.equals("return")){
				MIDletAouu.setScreen(parent);
				return;
			}
			if(command.equals("options")){

				// An empty value means no amount has been picked yet.
				if(amountField.value.equals("")){
					popup.showNotice("请选择面额！");
					return;
				}
				for(int x=0; x<payFields.size(); x++){
					FormField field = (FormField) payFields.elementAt(x);
					if(field.value.trim().equals("")){
						String prompt = new StringBuffer("请输入").append(field.getLabel().substring(0, field.getLabel().length()-1)).append("！").toString();
						popup.showNotice(prompt);
						return;
					}
				}

				// "pass-alert" is the command handled below that starts the submission.
				passwordScreen.enter("pass-alert");
				
				return;
			}

			if(command.equals("pass-alert")){
				this.title = "gotopay";
				waitScreen.startTask( null, new Thread(this) );
				return;
			}

			if(command.equals("amount-changed")){
				Vector children = product.findChild("list").children;
				TreeNode amount = (TreeNode) children.elementAt(amountField.selectedIndex);
				amountText.setText(amount.getAttribute("price"));
				amountUnit.x = amountText.getRight();
			}
	}
}
