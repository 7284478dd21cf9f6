/*
 * Shows the payment services the server offers, one LabeledItem per child of the response's "list"
 * node, each with an icon chosen by its id, its name and a shortened note. The response tree sits
 * in a static cache shared by every PayScreen: the constructor fills it only when it is empty and
 * the request succeeds, and releaseList empties it. showMessage routes menu commands. For open it
 * picks RechargeScreen or PaymentScreen from the selected cached item. Balance and history pages
 * are built on a background thread in run while waitScreen is shown.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Image;

// 充值服务列表
public final class PayScreen extends ItemListView implements Runnable {
    /**
     * Static, so a later PayScreen reuses the list without a new request until releaseList drops
     * it.
     */
    private static TreeNode cachedList = null;

    public ResourceMenu menu;

    /**
     * Clears the cached tree and nulls the field, so the next constructor fetches again; does
     * nothing when the cache is already empty.
     */
    public static void releaseList() {
        if (cachedList == null) return;
        cachedList.clear();
        cachedList = null;
    }

    public PayScreen() {
        super("pay1", "\u5145\u503c\u670d\u52a1");
        // Menu choices come back to showMessage as these keys; "open" and "return" are handled
        // directly there, the others go through run.
        menu = new ResourceMenu(this);
        menu.addItem("open", "打开");
        menu.addItem("balance", "余额查询");
        menu.addItem("history", "支付记录");
        menu.addItem("return", "返回");
        addTab("我要支付");
        // Only a response accepted by ServerApi.isSuccess is cached, so a failed fetch is retried
        // by the next screen.
        if (cachedList == null) {
            String requestXml = XmlRequestBuilder.buildPayListXml();
            TreeNode xmlData = ServerApi.requestClient(requestXml);
            if (ServerApi.isSuccess(xmlData)) {
                cachedList = xmlData;
            }
        }
        buildList();
    }

    /**
     * Notes longer than 53 characters become their first 50 plus "...", so a 60-character note
     * becomes 53 characters. Notes of 51 to 53 characters are kept whole. A null note gives an
     * empty string.
     */
    private static String truncateNote(String s) {
        if (s == null) {
            return "";
        } else if (s.length() > 53) {
            return new StringBuffer(String.valueOf(s.substring(0, 50))).append("...").toString();
        } else {
            return s;
        }
    }

    private void buildList() {
        // After a failed fetch nothing is cached and the list stays empty.
        if (cachedList == null) return;
        // Items are added in cached order, so selectedIndex in showMessage indexes the same child
        // of "list".
        Vector items = cachedList.findChild("list").children;
        for (int i = 0; i < items.size(); i++) {
            TreeNode item = (TreeNode) items.elementAt(i);
            LabeledItem listItem = new LabeledItem(iconFor(item.getAttribute("id")), item.getAttribute("name"), truncateNote(item.getAttribute("note")));
            addItem(listItem);
        }
    }

    private static Image iconFor(String s) {
        // Ids are compared as strings. A null or unlisted s gets the "pay0" image.
        if ("18".equals(s)) {
            return AppUtils.loadImage("cm");
        }
        if ("20".equals(s)) {
            return AppUtils.loadImage("qq");
        }
        if ("21".equals(s)) {
            return AppUtils.loadImage("appsms");
        }
        if ("171".equals(s)) {
            return AppUtils.loadImage("aouu");
        }
        if ("174".equals(s)) {
            return AppUtils.loadImage("tel");
        }
        return AppUtils.loadImage("pay0");
    }

    public final void run() {
        try {
            // Runs on the thread started by showMessage with title already set. The new
            // screen is shown only while waitScreen.running is true.
            if (this.title.equals("balance")) {
                BalancePage balancePage = new BalancePage();
                balancePage.parent = this;
                if (this.waitScreen.running) {
                    this.waitScreen.stop();
                    MIDletAouu.setScreen(balancePage);
                }
            } else if (this.title.equals("history")) {
                RechargeRecordScreen recordPage = new RechargeRecordScreen();
                recordPage.parent = this;
                if (this.waitScreen.running) {
                    this.waitScreen.stop();
                    MIDletAouu.setScreen(recordPage);
                }
            }
        } catch (Throwable e) {
            ErrorHandler.show(e);
        }
    }

    public final void showMessage(String command) {
        // return, options and open are handled on the calling thread. Any other command is stored
        // and run on a new thread through waitScreen.startTask.
        if (command.equals("return")) {
            MIDletAouu.setScreen(this.parent);
        } else if (command.equals("options")) {
            this.menu.show();
        } else if (command.equals("open")) {
            // Needs cachedList set and selectedIndex within the children added by buildList.
            TreeNode selectedItem = (TreeNode) cachedList.findChild("list").children.elementAt(this.selectedIndex);
            // Only type "telecom" goes to RechargeScreen; any other type, or a missing one, goes
            // to PaymentScreen.
            if ("telecom".equals(selectedItem.getAttribute("type"))) {
                RechargeScreen rechargePage = new RechargeScreen(selectedItem);
                rechargePage.parent = this;
                MIDletAouu.setScreen(rechargePage);
                return;
            }
            PaymentScreen paymentPage = new PaymentScreen(selectedItem);
            paymentPage.parent = this;
            MIDletAouu.setScreen(paymentPage);
        } else {
            // title carries the command to run, which compares it with "balance" and "history";
            // other commands do nothing there.
            this.title = command;
            this.waitScreen.startTask(null, new Thread(this));
        }
    }
}
