/*
 * Shows mobile services as tabs of items, from a tree fetched once and kept in a static field that
 * every instance shares. The tree's top "list" holds one node per tab with a "name" and an inner
 * "list" of services, each with "name" and "note". The constructor builds the tab bar from the top
 * level, then fills the items from the tab at currentTab. Tab clicks rebuild the items, "options"
 * shows the menu, and "service" or "open" look up the selected service and open a form page or a
 * menu screen for it, with this screen as parent.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ServiceListScreen extends ItemListView {

    /**
     * 移动业务数据缓存
     */
    private static TreeNode serviceData;
    /**
     * 页面功能菜单代理
     */
    public ResourceMenu menu;
    private Image headerIcon;

    public ServiceListScreen() {
        super("cmservice1", "移动业务");
        this.menu = new ResourceMenu(this); // 实例一个页面菜单
        this.headerIcon = AppUtils.loadImage("dllist"); // 图标
        menu.addItem("open", "打开");
        menu.addItem("service", "办理业务");
        menu.addItem("return", "返回");
        String xml;
        TreeNode result;
        // The cache is filled only by a successful reply, so after a failure every new screen asks
        // the server again and, if it fails again, shows no tabs or items.
        if (null == serviceData) {
            xml = XmlRequestBuilder.buildCmserviceListXml();
            result = ServerApi.requestClient(xml);
            if (ServerApi.isSuccess(result)) {
                serviceData = result;
            }
        }
        loadServices(); // 加载一级菜单
        currentTab = 0; // 默认展示第一个TAB
        loadSubServices(); // 更新资源
    }

    // 截断过长的摘要
    private static String truncate(String text) {
        if (null == text) {
            return "";
        }
        // Text longer than 53 characters becomes its first 50 plus "...", e.g. 60 characters give
        // 53. Text of exactly 53 is kept, so the result never exceeds 53.
        if (text.length() > 53) { // 过长截断
            return new StringBuffer(String.valueOf(text.substring(0, 50))).append("...").toString();
        }
        return text;
    }

    // 加载一级菜单
    private void loadServices() {
        if (null == serviceData) {
            return;
        }
        Vector tabs = serviceData.findChild("list").children;
        for (int i = 0; i < tabs.size(); i++) {
            addTab(((TreeNode) tabs.elementAt(i)).getAttribute("name"));
        }
    }

    // 更新二级菜单内容
    private void loadSubServices() {
        if (null == serviceData) {
            return;
        }
        TreeNode tab = (TreeNode) serviceData.findChild("list").children.elementAt(currentTab);
        Vector subs = tab.findChild("list").children;
        // The old items are cleared first, so a tab switch replaces the list instead of adding to
        // it.
        super.clearItems(); // 清空列表
        for (int i = 0; i < subs.size(); i++) {
            TreeNode sub = (TreeNode) subs.elementAt(i);
            addItem(new LabeledItem(headerIcon, sub.getAttribute("name"), truncate(sub.getAttribute("note"))));
        }
    }

    public final void showMessage(String command) {
        BaseScreen target; // 待跳转的页面
        if (command.equals("return")) {
            target = parent;
        } else if (command.equals("tab-click")) { // 点击TAB事件
            // The tab chosen by the click becomes current before the items are rebuilt from it.
            currentTab = nextTab;
            loadSubServices();
            BaseScreen.repaintCanvas(); // 重绘页面
            return;
        } else if (command.equals("options")) { // 点击操作选定事件
            menu.show(); // 显示页面菜单
            return;
        } else if (command.equals("service")) { // 点击业务功能菜单文本
            if (selectedIndex == -1) { // 当前无选定条目
                return;
            }
            // SelectedIndex counts items in the order loadSubServices added them, so the same
            // position in the current tab's list gives the chosen service.
            TreeNode tab = (TreeNode) serviceData.findChild("list").children.elementAt(currentTab);
            Vector subs = tab.findChild("list").children;
            TreeNode item = (TreeNode) subs.elementAt(selectedIndex);
            target = new BusinessFormPage(item);
            target.parent = this; // 起始页面
        } else if (command.equals("open")) { // 点击打开文本
            if (selectedIndex == -1) {
                return;
            }
            TreeNode tab = (TreeNode) serviceData.findChild("list").children.elementAt(currentTab);
            Vector subs = tab.findChild("list").children;
            TreeNode item = (TreeNode) subs.elementAt(selectedIndex);
            target = new BusinessMenuScreen(item);
            target.parent = this; // 起始页面
        } else {
            return;
        }
        MIDletAouu.setScreen(target); // 页面跳转
    }
}
