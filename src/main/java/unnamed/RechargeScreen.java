/*
 * A recharge form built from a config TreeNode: a business-type selector filled from its list
 * child, one extra field per |-separated provision, a balance query button, an amount field, and
 * labels for the current balance and the computed payment. showMessage checks the input, stores a
 * task tag in title and starts run on a Thread through waitScreen; run reads that tag and either
 * submits a payment or queries the balance. Both tasks join the extra fields' trimmed values with
 * | in field order and send the id of the list child at typeField.selectedIndex, so the selector
 * options and the list children must stay in the same order.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

public final class RechargeScreen
extends ListPage
implements Runnable {

    public FormField typeField;
    public FormField amountField;
    /**
     * Extra provision fields, in the order their labels appear in the provision attribute; run
     * joins their values in this same order.
     */
    public Vector itemFields = new Vector();// дополнительные поля

    public TextLabel payValue;
    public TextLabel balanceValue;

    public TextLabel payUnit;
    public TextLabel balanceUnit;

    /**
     * Supplies name, list, provision, contact, id, note and per-option price; every handler reads
     * the option list from it again instead of caching it.
     */
    private TreeNode config = null;

    public ListItemView queryCommand;

    /**
     * Opened with pass-alert, the message that showMessage handles by starting the payment thread.
     */
    public FriendPasswordScreen passwordScreen = new FriendPasswordScreen(this);

    public RechargeScreen(TreeNode node) {
        super("pay1", "充值服务");
        this.config = node;
        super.addTab(this.config.getAttribute("name"));
        super.setOptionsText("确定");

        /** ---- 业务 ---- */
        FormField field = new FormField("业务类型：", "", 0);
        field.x = 10;
        field.setWidth(BaseScreen.getCanvasWidth()-2*field.x-8);
        // This editCommand matches the "amount-changed" message handled in showMessage, which
        // recomputes the pay amount.
        field.editCommand = "amount-changed";
        this.typeField = field;
        super.addItem(field);
        //
        TreeNode listNode = this.config.findChild("list");
        // Each list child is one business option; the first becomes the default value with
        // selectedIndex 0, so a non-empty list never leaves the selector blank.
        Vector options = listNode.children;
        for(int i=0; i<options.size(); ++i) {
            TreeNode option = (TreeNode)options.elementAt(i);
            field.addOption(option.getAttribute("name"));
            if(i == 0) {
                field.value = option.getAttribute("name");
                field.selectedIndex = 0;
            }
        }

        /** ---- 其他项 ---- */
        String[] provisions = TextUtil.split(
            this.config.getAttribute("provision"), "|");
        // contact is optional; when present, its |-separated entries line up with provisions by
        // index, and an entry of 1 gives that field type 3.
        String[] contacts = null;
        String contact = this.config.getAttribute("contact");
        if(contact != null && contact.length() > 0) {
            contacts = TextUtil.split(contact, "|");
        }
        String id = this.config.getAttribute("id");
        for(int i=0; i<provisions.length; ++i) {
            int type = 0;
            // Config ids 18 and 20 override the per-field contact flags and give every field type
            // 3 or type 2.
            if("18".equals(id)) {
                type = 3;
            } else if("20".equals(id)) {
                type = 2;
            } else {
                if(contacts != null && "1".equals(contacts[i])) {
                    type = 3;
                }
            }
            // Every label ends with a full-width colon, because the blank-field prompts in
            // showMessage drop the last character; for example, the label Card： produces 请输入Card！.
            if(!provisions[i].endsWith("：")) {
                provisions[i] += "：";
            }
            field = new FormField(provisions[i], "", type);
            field.x = 10;
            field.setWidth(BaseScreen.getCanvasWidth()-2*field.x-8);
            super.addItem(field);
            itemFields.addElement(field);
        }

        /** ---- 按钮 - 查询 ---- */
        ListItemView item = new ListItemView("查询余额", "search");
        // The query button carries the tag search, which showMessage handles by checking the extra
        // fields and starting a balance query.
        queryCommand = item;
        item.x = 10;
        super.addItem(item);

        /** ---- 余额 ---- */
        GroupWidget group = new GroupWidget();
        TextLabel label = new TextLabel("(当前余额：");
        label.x = 10;
        group.addChild(label);

        this.balanceValue = new TextLabel("0");
        // Each label's x is set to the right edge of the one before it, so balanceUnit and payUnit
        // have to be moved again whenever the value text changes, as run and showMessage do.
        balanceValue.x = label.getRight();
        balanceValue.color = 0xFF0000;
        group.addChild(balanceValue);

        balanceUnit = new TextLabel("元)");
        balanceUnit.x = balanceValue.getRight();
        group.addChild(balanceUnit);

        group.contentHeight = label.getContentHeight();
        super.addItem(group);

        /** ---- 充值金额 ---- */
        field = new FormField("充值金额（元）：", "", 0);
        field.x = 10;
        field.setWidth(BaseScreen.getCanvasWidth()-2*field.x-8);
        // Editing the amount sends amount-changed as well, so the pay label is recomputed after
        // every change to either field.
        field.editCommand = "amount-changed";
        this.amountField = field;
        super.addItem(field);

        /** ---- 支付 ---- */
        GroupWidget group2 = new GroupWidget();
        TextLabel label2 = new TextLabel("(支付金额：");
        label2.x = 10;
        group2.addChild(label2);

        this.payValue = new TextLabel("0");
        payValue.x = label2.getRight();
        payValue.color = 0xFF0000;
        group2.addChild(payValue);

        payUnit = new TextLabel("元)");
        payUnit.x = payValue.getRight();
        group2.addChild(payUnit);

        group2.contentHeight = label2.getContentHeight();
        super.addItem(group2);

        /** ---- 简介 ---- */
        TextLabel note = new TextLabel("简介：\n"+this.config.getAttribute("note"));
        note.x = 10;
        // Wraps the note to the same width as the form fields, so a long note continues over
        // several lines.
        note.setMaxWidth(BaseScreen.getCanvasWidth()-2*note.x-8);
        note.setWrap(true);
        super.addItem(note);
    }

    /* ---------------- * 线程处理事件 * ---------------- */
    public final void run() {
        try {
            // title holds the tag set by showMessage just before the thread starts, gotopay or
            // search-do; any other value makes run do nothing.
            if(super.title.equals("gotopay")) {
                String password = this.passwordScreen.getPassword();
                TreeNode listNode = this.config.findChild("list");
                Vector options = listNode.children;
                // selectedIndex indexes the list children directly, which works only because the
                // constructor added options in child order.
                TreeNode option = (TreeNode)options.elementAt(
                    this.typeField.selectedIndex);
                String provisions = "";
                // Values are trimmed and joined with |; for example, fields "138" and "abc " give
                // "138|abc".
                for(int i=0; i<itemFields.size(); ++i) {
                    if(i > 0)
                        provisions += "|";
                    FormField field = (FormField)itemFields.elementAt(i);
                    provisions += field.value.trim();
                }
                // 充值
                String xml = XmlRequestBuilder.buildPaySubmitXml(
                    option.getAttribute("id"), provisions, password, this.amountField.value);
                // Blocks on the server request while on this worker thread; the wait screen stays
                // up until the result arrives.
                TreeNode response = ServerApi.requestClient(xml);
                this.waitScreen.stop();
                // 弹出结果
                this.popup.showNotice(ServerApi.getResultMessage(response));
                // 清空
                this.passwordScreen.setPassword("");

            } else if(super.title.equals("search-do")) {

                TreeNode listNode = this.config.findChild("list");
                Vector options = listNode.children;
                TreeNode option = (TreeNode)options.elementAt(
                    this.typeField.selectedIndex);
                String provisions = "";
                for(int i=0; i<itemFields.size(); ++i) {
                    if(i > 0)
                        provisions += "|";
                    FormField field = (FormField)itemFields.elementAt(i);
                    provisions += field.value.trim();
                }
                // 查询
                String xml = XmlRequestBuilder.buildPayTelecomBalanceXml(
                    option.getAttribute("id"), provisions);
                TreeNode response = ServerApi.requestClient(xml);
                // 弹出一些结果
                if(ServerApi.isSuccess(response)) {
                    this.waitScreen.stop();
                    this.popup.showNotice(ServerApi.getResultMessage(response));
                    String amount = response.getChildValue("amount");// 金额
                    float balance = 0.0f;
                    try {
                        // If amount is missing or not a number, the exception is swallowed:
                        // balance stays 0, the balance label is left unchanged, and the branch
                        // below clears the amount field.
                        balance = Float.parseFloat(amount.trim());
                        // 当前余额
                        this.balanceValue.setText(amount.trim());
                        this.balanceUnit.x = this.balanceValue.getRight();
                    } catch(Exception e) {
                        // Do nothing!
                    }
                    // A negative balance is treated as money owed: the amount field is filled with
                    // the debt rounded up to a whole number, so -12.3 gives 13, and the pay label
                    // is recomputed.
                    if(balance<0) {
                        amountField.value = formatWholeAmount(-balance);
                        
                        this.showMessage("amount-changed");
                    } else {
                        // For a zero or positive balance the amount is cleared; amount-changed
                        // then parses the empty value as 0, so pay shows 0.00.
                        amountField.value = "";
                        this.showMessage("amount-changed");
                    }
                } else {
                    this.waitScreen.stop();
                    this.popup.showNotice(ServerApi.getResultMessage(response));
                }
            }
        } catch(Throwable t) {
            // Any Throwable raised in either task, including one from the request or from parsing,
            // is reported through ErrorHandler.
            ErrorHandler.show(t);
        }
    }

    /* -------------------- * 获取响应消息 * -------------------- */
    public final void showMessage(String message) {
        if(message.equals("return")) {
            MIDletAouu.setScreen(super.parent);
        } else if(message.equals("options")) {
            
            // blankField is still non-null after the loop only when some extra field is blank; it is the
            // first blank one.
            FormField blankField = null;
            // With values "a", " " and "x", the loop stops at the second field and reports it.
            for(int i=0; i<itemFields.size(); ++i) {
                blankField = (FormField)itemFields.elementAt(i);
                if(blankField.value.trim().equals(""))
                    break;
                blankField = null;
            }
            if(blankField != null) {
                // The prompt is the label without its trailing colon, which the constructor
                // guarantees is there.
                this.popup.showNotice("请输入"+blankField.getLabel().substring(0, blankField.getLabel().length()-1)+"！");
                return;
            }
            if(this.amountField.value.equals("")) {
                this.popup.showNotice("请输入充值金额！");
                return;
            }

            // Payment starts only after the password screen answers with pass-alert, handled in
            // the branch below.
            this.passwordScreen.enter("pass-alert");
            
        } else if(message.equals("pass-alert")) {
            // title is reused as the task tag that run reads, so it must be set before the thread
            // starts.
            super.title = "gotopay";
            this.waitScreen.startTask(null, new Thread(this));
        } else if(message.equals("amount-changed")) {
            // 数字（可以为空）
            TreeNode listNode = this.config.findChild("list");
            Vector options = listNode.children;
            TreeNode option = (TreeNode)options.elementAt(
                this.typeField.selectedIndex);
            // Pay is computed as price × amount / 100; for example, price 98 and amount 50 give
            // 49.0.
            float price = Float.parseFloat(option.getAttribute("price"));
            float amount = 0.0f;
            try {
                // A blank or non-numeric amount counts as 0, so the pay label shows 0.00.
                amount = Float.parseFloat(this.amountField.value.trim());
            } catch(Exception e) {
                // Do nothing!
            }
            this.payValue.setText(formatMoney(price*amount/100));
            this.payUnit.x = this.payValue.getRight();

        } else if(message.equals("search")) {
            FormField blankField = null;
            for(int i=0; i<itemFields.size(); ++i) {
                blankField = (FormField)itemFields.elementAt(i);
                if(blankField.value.trim().equals(""))
                    break;
                blankField = null;
            }
            if(blankField != null) {
                this.popup.showNotice("请输入"+blankField.getLabel().substring(0, blankField.getLabel().length()-1)+"！");
                return;
            }
            // A balance query needs only the extra fields; the amount field is not checked.
            super.title = "search-do";
            this.waitScreen.startTask(null, new Thread(this));
        }
    }

    /**
    * 默认情况向上一个整数取整。
    */
    private static String formatWholeAmount(float amount) {
        // Zero returns early; 13.0 gives 13, and 12.3 gives floor 12 plus 1, which is 13. The only
        // call passes -balance for a negative balance, so the argument is always positive.
        if(amount == 0.0f) return "0";
        double floor = Math.floor(amount);
        if(floor == amount) {
            return String.valueOf((int)floor);
        } else {
            return String.valueOf((int)floor+1);
        }
    }
    /**
    * 四舍五入保留两位小数。
    */
    private static String formatMoney(float amount) {
        if(amount == 0.0f) return "0.00";
        // Adding 0.5 before floor rounds half up at two decimals; for example, 1.236 gives
        // floor(124.1) = 124, printed as 1.24. Whole results print as a double, such as 49.0, and
        // only zero returns 0.00.
        double temp = Math.floor(amount*100+0.5);
        return String.valueOf(temp/100);
    }

}
