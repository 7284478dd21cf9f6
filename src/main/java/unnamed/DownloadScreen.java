/*
 * Shows a product's download tab as a list of installation package rows and dispatches the
 * commands that menu items and keys send it. The constructor builds the menu from the product's
 * free flag and type, then fills the list in one of two ways. Either server-matched packages come
 * first and the rest are held behind an extra row, or all packages are shown with those matching
 * the device platform moved to the top. The packages table maps every row to its package node for
 * later lookups. showMessage handles navigation commands at once; other commands are stored in
 * title and handled by run on a thread started through waitScreen.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class DownloadScreen
    extends ItemListView
    implements Runnable
{
    public ResourceMenu menu;
    private TreeNode downloadNode;
    public ProductInfo productInfo;
    /**
     * Holds rows kept back by fillMatchedList until the extra row is opened; it stays null until
     * the first row is held and is set back to null once the rows are released.
     */
    private Vector pendingItems;
    /**
     * The position where the next platform-matched row is inserted, so those rows stay at the top
     * in their download order.
     */
    private int nextIndex;
    /**
     * Computed once by matchesPhoneModel and cached.
     */
    private String phoneModel;
    private Hashtable packages = new Hashtable(); // row -> its package node (rows are reordered)

    public DownloadScreen(ProductInfo info)
    {
        super("dl1", info.info.getAttribute("title"));
        menu = new ResourceMenu(this);
        downloadNode = null;
        productInfo = null;
        pendingItems = null;
        nextIndex = 0;
        phoneModel = null;
        new InputBox("pass-do", "\u652F\u4ED8\u5BC6\u7801\uFF1A", "", 0);
        // Selects the second of the three tabs added below; run treats nextTab 1 as staying on
        // this screen.
        currentTab = 1;
        productInfo = info;
        // buildMenu reads productInfo, so it must run after the assignment above.
        buildMenu();
        addTab("\u7B80\u4ECB");
        addTab("\u4E0B\u8F7D");
        addTab("\u8BC4\u8BBA");
        downloadNode = info.info.findChild("download");
        // populateList reads downloadNode's children, so the lookup on the line above must come
        // first.
        populateList();
    }

    /**
     * The first menu entries depend on the product: free gives "download", type 0 gives "trial"
     * and "buy", types 1 and 2 give "buy", and any other type gives "trial". The shared entries
     * follow. Each key is later passed to showMessage as a command.
     */
    private void buildMenu()
    {
        if(productInfo.free)
        {
            menu.addItem("download", "\u514D\u8D39\u4E0B\u8F7D");
        } else
        if(productInfo.productType == 0)
        {
            menu.addItem("trial", "\u514D\u8D39\u4E0B\u8F7D\u8BD5\u7528");
            menu.addItem("buy", "\u8D2D\u4E70\u6B63\u5F0F\u7248");
        } else
        if(productInfo.productType == 1)
        {
            menu.addItem("buy", "\u8D2D\u4E70");
        } else
        if(productInfo.productType == 2)
        {
            menu.addItem("buy", "\u8D2D\u4E70");
        } else
        {
            menu.addItem("trial", "\u4E0B\u8F7D");
        }
        menu.addItem("commend", "\u63A8\u8350\u7ED9\u670B\u53CB");
        menu.addItem("comment", "\u67E5\u770B\u5E76\u53D1\u8868\u8BC4\u8BBA");
        menu.addItem("modeldetail", "\u67E5\u770B\u9002\u7528\u673A\u578B");
        menu.addItem("search", "\u641C\u7D22");
        menu.addItem("return", "\u8FD4\u56DE");
    }

    /**
     * For example, if packages A, B and C are listed and only A and C match, A goes to index 0 and
     * C to index 1. B is appended after them, giving A, C, B.
     */
    private void addIndexedItem(LabeledItem item)
    {
        insertItem(item, nextIndex);
        nextIndex++;
    }

    private void addPendingItem(LabeledItem item)
    {
        if(pendingItems == null)
        {
            pendingItems = new Vector();
        }
        pendingItems.addElement(item);
    }

    /**
     * A platform such as "Nokia_X1" becomes "X1". A leading "Nokia" is removed first, then one
     * underscore. The check is a plain substring test on the models text, so "X1" is also found
     * inside "X10".
     */
    private boolean matchesPhoneModel(String models)
    {
        if(phoneModel == null)
        {
            phoneModel = DeviceInfo.getPlatform();
            if(phoneModel.startsWith("Nokia"))
            {
                phoneModel = phoneModel.substring("Nokia".length());
                if(phoneModel.startsWith("_"))
                {
                    phoneModel = phoneModel.substring(1);
                }
            }
        }
        if(models.indexOf(phoneModel) != -1)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * The server decides which packages match: only an is_match value of 1 puts a row in the list
     * at once. Other rows wait in pendingItems behind one extra row whose hint is "listnomatch".
     */
    private void fillMatchedList()
    {
        Vector packageNodes = downloadNode.children;
        if(packageNodes == null)
        {
            return;
        }
        Image icon = AppUtils.loadImage("dllist");
        String label = null;
        String fileName = null;
        String fileSize = null;
        for(int i = 0; i < packageNodes.size(); i++)
        {
            TreeNode packageNode = (TreeNode)packageNodes.elementAt(i);
            String models = packageNode.getAttribute("applicabilitymodel");
            // Long lists are cut to 50 characters. For example, a 60-character list keeps its
            // first 47 characters plus "...".
            if(models.length() > 50)
            {
                models = (new StringBuffer()).append(models.substring(0, 47)).append("...").toString();
            }
            fileName = packageNode.getAttribute("download_filename");
            fileSize = packageNode.getAttribute("file_size");
            // The label is the file name followed by the size in parentheses and a line break, for
            // example "app.jar (120K) \n".
            label = (new StringBuffer()).append(fileName).append(" (").append(fileSize).append(") \n").toString();
            LabeledItem item = new LabeledItem(icon, label, models, null);
            item.displayMode = 2;
            // Every row, whether shown or held back, is mapped here, so rows released later still
            // resolve to their package.
            packages.put(item, packageNode);
            boolean matched = TextUtil.parseIntSafe(packageNode.getAttribute("is_match")) == 1;
            if(matched)
            {
                addItem(item);
            } else
            {
                addPendingItem(item);
            }
        }

        if(pendingItems != null && pendingItems.size() > 0)
        {
            LabeledItem moreItem = new LabeledItem(null, " \n >>\u66F4\u591A\u673A\u578B\u5B89\u88C5\u5305\u3002\u3002\u3002\n ");
            moreItem.displayMode = 2;
            addItem(moreItem);
            // showMessage recognises the extra row by this hint, whatever its label says.
            moreItem.hint = "listnomatch";
        }
    }

    /**
     * Unlike fillMatchedList, this matches packages on the device against the platform name, and
     * no row is held back.
     */
    private void fillAllList()
    {
        Vector packageNodes = downloadNode.children;
        if(packageNodes == null)
        {
            return;
        }
        Image icon = AppUtils.loadImage("dllist");
        String label = null;
        String fileName = null;
        String fileSize = null;
        for(int i = 0; i < packageNodes.size(); i++)
        {
            TreeNode packageNode = (TreeNode)packageNodes.elementAt(i);
            String models = packageNode.getAttribute("applicabilitymodel");
            if(models.length() > 50)
            {
                models = (new StringBuffer()).append(models.substring(0, 47)).append("...").toString();
            }
            fileName = packageNode.getAttribute("download_filename");
            fileSize = packageNode.getAttribute("file_size");
            label = (new StringBuffer()).append(fileName).append(" (").append(fileSize).append(") \n").toString();
            LabeledItem item = new LabeledItem(icon, label, models, null);
            item.displayMode = 2;
            packages.put(item, packageNode);
            // The attribute is read again here, because the shortened display text could have cut
            // a model name in half.
            boolean matched = matchesPhoneModel(packageNode.getAttribute("applicabilitymodel"));
            if(matched)
            {
                addIndexedItem(item);
            } else
            {
                addItem(item);
            }
        }

    }

    /**
     * A product with an id relies on the server's is_match flag; otherwise matching is done on the
     * device.
     */
    private void populateList()
    {
        if(productInfo.hasProductId)
        {
            fillMatchedList();
        } else
        {
            fillAllList();
        }
    }

    /**
     * Runs on the thread that showMessage starts, and title holds the command to carry out.
     */
    public final void run()
    {
        try
        {
        	// nextTab selects the target tab. The product and comment pages opened here take this
        	// screen's parent as their own parent.
        	if (title.equals("tab-click"))
        	{
        		if (nextTab == 1)
        		{
        			return ;
        		}
        		else
        		{
        			if (nextTab == 0)
        			{
		        		ProductPage productPage = this.productInfo.getProductPage();
		        		productPage.parent = parent;
		        		// Screens change only when waitScreen.running is set, and every such
		        		// branch calls stop first.
		        		if(waitScreen.running)
		        		{
		        			waitScreen.stop();
		        			MIDletAouu.setScreen(productPage);
		        		}
        			}
        			else
        			{
        				if (nextTab == 2)
        				{
    		        		CommentPage commentPage = productInfo.getCommentPage();
    		        		commentPage.parent = parent;
    		        		if(waitScreen.running)
    		        		{
    		        			waitScreen.stop();
    		        			MIDletAouu.setScreen(commentPage);
    		        		}
        				}
        			}
        			return ;
        		}
        	}
            else if (this.title.equals("commend")) {//"\u63a8\u8350\u7ed9\u670b\u53cb"
            	// The form gets this screen as its parent.
            	RecommendAppForm recommendForm = new RecommendAppForm(this.productInfo.extraInfo);
            	recommendForm.parent = this;
            	waitScreen.stop();
            	MIDletAouu.setScreen(recommendForm);
            	return ;
            }
            else
            	if (title.equals("comment"))
            	{
            		// Unlike the tab branch, this comment page keeps whatever parent it already
            		// has.
            		CommentPage commentPage = productInfo.getCommentPage();
            		if(waitScreen.running)
            		{
            			waitScreen.stop();
            			MIDletAouu.setScreen(commentPage);
            		}
            		return ;
            	}
            	else{
            		  if(title.equals("buy-go"))
                      {
            			  startPurchase(false);
                      }
            		else
            			if(title.equals("dl2me") || title.equals("trial-go"))
            			{
            				// The selected row's own package; the rows are not in the download
            				// node's order.
            				TreeNode packageNode = (TreeNode) packages.get(getSelectedItem());
            				// The wait screen is stopped whether or not a package is found.
            				if (waitScreen.running)
            		        {
            					waitScreen.stop();
            					
            		        }
            				// If the row has no package, no URL is opened.
            				if (packageNode != null)
            		        {
            		            MIDletAouu.openUrl(packageNode.getAttribute("download_url"));
            		        }
            			}
            			else{
            				 if(title.equals("trial-go-4f"))
                             {
                                 // With false, the text uses the plain opening, and the recipient
                                 // is the phone attribute of the provision node.
                                 String message = buildShareText(false);
                                 String phone = getContactPhone(false);
                                 boolean sent = false;
                                 if(waitScreen.running)
                                 {
                                     // With no recipient no SMS is sent, but stop is still
                                     // called.
                                     if(phone != null)
                                     {
                                         // The result of sendSms decides which notice is shown
                                         // after the wait screen stops.
                                         sent = AppUtils.sendSms(message, phone);
                                         if(sent)
                                         {
                                             waitScreen.stop();
                                             popup.showNotice((new StringBuffer()).append("\u4EA7\u54C1\u5DF2\u6210\u529F\u53D1\u9001\u7ED9\u60A8\u7684\u670B\u53CB(").append(phone).append(")\uFF0C\u8C22\u8C22\uFF01").toString());
                                         } else
                                         {
                                             waitScreen.stop();
                                             popup.showNotice("\u4EA7\u54C1\u5DF2\u53D1\u9001\u5931\u8D25\uFF01");
                                         }
                                     } else
                                     {
                                         waitScreen.stop();
                                     }
                                 }
                             }
            				 else
            					 if(title.equals("buy-go-4f"))
                                 {
                            		 startPurchase(true);
                                 }
            					 else
            						 if(title.equals("dl2friend"))
            						 {
            							  // With true, type 2 products get the alternative
            							  // opening. The recipient is the value of the first
            							  // provision entry whose type is "0".
            							  String message = buildShareText(true);
                                          String phone = getContactPhone(true);
                                          boolean sent = false;
                                          if(waitScreen.running)
                                          {
                                              if(phone != null)
                                              {
                                                  sent = AppUtils.sendSms(message, phone);
                                                  if(sent)
                                                  {
                                                      waitScreen.stop();
                                                      popup.showNotice((new StringBuffer()).append("\u4EA7\u54C1\u5DF2\u6210\u529F\u53D1\u9001\u7ED9\u60A8\u7684\u670B\u53CB(").append(phone).append(")\uFF0C\u8C22\u8C22\uFF01").toString());
                                                  } else
                                                  {
                                                      waitScreen.stop();
                                                      popup.showNotice("\u4EA7\u54C1\u5DF2\u53D1\u9001\u5931\u8D25\uFF01");
                                                  }
                                              } else
                                              {
                                                  waitScreen.stop();
                                              }
                                          }

            						}
            		}
            	}
        }
        catch(Throwable throwable)
        {
            // Any error thrown while handling a command ends here, so the thread finishes after
            // showing it.
            ErrorHandler.show(throwable);
        }
    }

    /**
     * Reads the price, id, type and password from the profile and provision nodes, with their
     * label prefixes removed. It then builds the purchase XML with quantity 1 and opens a
     * confirmation screen. For example, an amount that parses to 2 becomes the string "2.0", which
     * is used as both the unit price and the total.
     */
    private void startPurchase(boolean toFriend)
    {
    	TreeNode profile = productInfo.info.findChild("profile");
        TreeNode provision = productInfo.info.findChild("provision");
        double price = parsePrice(profile.getAttribute("amount"));
        String id = stripIdPrefix(profile.getAttribute("id"));
        String productType = stripTypePrefix(profile.getAttribute("type"));
        String password = provision.getAttribute("pwd");
        String purchaseXml = XmlRequestBuilder.buildPurchaseXml(password, id, productType, 1, (new StringBuffer()).append(price).toString(), 1.0 * price, provision);
        PaymentConfirmScreen confirmScreen = new PaymentConfirmScreen(stripNamePrefix(profile.getAttribute("name")), stripTypePrefix(profile.getAttribute("type")), 1, (new StringBuffer()).append(price).toString(), (new StringBuffer()).append(price).toString(), null, purchaseXml);
        confirmScreen.parent = this;
        // Records which delivery command the confirmation screen is given: "dl2friend" or "dl2me".
        confirmScreen.pendingMessage=toFriend ? "dl2friend" : "dl2me";
        if (waitScreen.running)
        {
	         waitScreen.stop();
	         MIDletAouu.setScreen(confirmScreen);
        }
    }

    /**
     * Commands are matched in order. Those not named here fall through to the last branch and run
     * in the background. For example, "open" on a package row becomes "download", then "trial-go",
     * and run then opens that row's download_url.
     */
    public final void showMessage(String command)
    {
    	LabeledItem item;
    	DownloadForm downloadForm;
    	TreeNode packageNode;
        if(!command.equals("return"))
        {
        	if(command.equals("open"))
            {
        		item = super.getSelectedItem();
        		boolean isMoreRow = item.hint.equals("listnomatch");
	            if(isMoreRow)
	            {
	                // The extra row is removed, and the held rows are appended in its place at the
	                // end of the list. pendingItems is then dropped, so the rows are released only
	                // once.
	                listItems.removeElement(item);
	                if(pendingItems != null)
	                {
	                    for(int i = 0; i < pendingItems.size(); i++)
	                    {
	                        LabeledItem heldItem = (LabeledItem)pendingItems.elementAt(i);
	                        super.addItem(heldItem);
	                    }

	                    BaseScreen.repaintCanvas();
	                    pendingItems.removeAllElements();
	                }
	                pendingItems = null;
	                return;
	            } else
	            {
	                showMessage("download");
	                return;
	            }
            }
        	else
        	{
        		if(command.equals("options"))
                {
                    menu.show();
                }
        		else
                {
                    if(command.equals("trial") || command.equals("download"))
                    {
                    	item = super.getSelectedItem();
                        boolean isMoreRow = item.hint.equals("listnomatch");
                        if(isMoreRow)
                        {
                        	// The notice carries "open", which is presumably sent back here to
                        	// release the held rows.
                        	popup.showMessageWithValue("\u8BF7\u9009\u62E9\u60A8\u9700\u8981\u7684\u5B89\u88C5\u5305, \u8C22\u8C22!", "open");
                            return;
                        } else
                        {
                        	showMessage("trial-go");
                            return;
                        }
                    }
                    if(command.equals("buy"))
                    {
                    	item = super.getSelectedItem();
                        boolean isMoreRow = item.hint.equals("listnomatch");
                        if(isMoreRow)
                        {
                        	popup.showMessageWithValue("\u8BF7\u9009\u62E9\u60A8\u9700\u8981\u7684\u5B89\u88C5\u5305, \u8C22\u8C22!", "open");
                            return;
                        } else
                        {
                        	// The choice screen is given "buy-go", which is handled later in run
                        	// through startPurchase.
                        	DownloadChoiceScreen choiceScreen = new DownloadChoiceScreen(this, productInfo, true);
                        	choiceScreen.show("buy-go");
                            return;
                        }
                    }
                    if (command.equals("pass-do")) {
                    	return;
                    } else if(command.equals("search"))
                    {
                        // A search page is created only when the product holds no search page.
                        if(productInfo.searchPage == null)
                        {
                            DownloadSearchPage searchPage = new DownloadSearchPage(productInfo.productId);
                            searchPage.parent = this;
                            MIDletAouu.setScreen(searchPage);
                        } else
                        {
                            MIDletAouu.setScreen(productInfo.searchPage);
                        }
                    } else if(command.equals("modeldetail"))
                    {
                    	item = super.getSelectedItem();
                        boolean isMoreRow = item.hint.equals("listnomatch");

                        if(isMoreRow)
                        {
                            // On the extra row, the model detail acts like opening it.
                            showMessage("open");
                            return;
                        }
                        packageNode = (TreeNode) packages.get(getSelectedItem());
                        downloadForm = new DownloadForm(productInfo.info.getAttribute("title"), packageNode);
                        downloadForm.parent = this;
                        MIDletAouu.setScreen(downloadForm);
                    } else
                    {
                        // title passes the command to run, which reads it on the new thread.
                        title = command;
                        waitScreen.startTask(null, new Thread(this));
                    }
                }
        	}
        } else
        {
            MIDletAouu.setScreen(parent);
            return;
        }
    }

    /**
     * With toFriend set, only the first count children are checked, and the value of the first
     * entry whose trimmed provision_type is "0" is returned. If there is none, the result is null
     * and run sends no SMS. Otherwise the provision node's phone attribute is returned.
     */
    private String getContactPhone(boolean toFriend)
    {
    	String phone;
        TreeNode provision = productInfo.info.findChild("provision");
        int count = TextUtil.parseIntSafe(provision.getAttribute("count"));
        if(toFriend)
        {
            phone = null;
            for(int j = 0; j < count; j++)
            {
                TreeNode entry = provision.getChild(j);
                String type = entry.getAttribute("provision_type");
                if(type.trim().equals("0"))
                {
                    phone = entry.getAttribute("value");
                    break;
                }
            }

        } else
        {
            phone = provision.getAttribute("phone");
        }
        return phone;
    }

    /**
     * The product name is placed between two fixed marks, followed by the selected row's
     * download_url and a closing phrase chosen by the free flag and the product type. toFriend
     * changes only the opening for type 2; type 1 and other types share the final branch.
     */
    private String buildShareText(boolean toFriend)
    {
        TreeNode profile = productInfo.info.findChild("profile");
        String quotedName = (new StringBuffer()).append("\u300A").append(stripNamePrefix(profile.getAttribute("name"))).append("\u300B").toString();
        String prompt = (new StringBuffer()).append(quotedName).append(", \u8BF7\u70B9\u51FB").toString();
        // The package node is looked up through the selected row, the same way run does.
        TreeNode packageNode = (TreeNode) packages.get(getSelectedItem());
        String url = packageNode.getAttribute("download_url");
        if(productInfo.free)
        {
            return (new StringBuffer()).append(prompt).append(url).append("\u514D\u8D39\u4E0B\u8F7D\u3002").toString();
        }
        if(productInfo.productType == 0)
        {
            return (new StringBuffer()).append(prompt).append(url).append("\u514D\u8D39\u4E0B\u8F7D\u8BD5\u7528\u3002").toString();
        }
        if(productInfo.productType == 2)
        {
            String lead;
            if(toFriend)
            {
                lead = (new StringBuffer()).append("\u611F\u8C22\u8D2D\u4E70").append(quotedName).append("\uFF0C\u8BF7\u70B9\u51FB").toString();
            } else
            {
                lead = (new StringBuffer()).append(quotedName).append("\uFF0C\u8BF7\u70B9\u51FB").toString();
            }
            return (new StringBuffer()).append(lead).append(url).append("\u4E0B\u8F7D\u3002").toString();
        } else
        {
            return (new StringBuffer()).append(quotedName).append(", \u8BF7\u70B9\u51FB").append(url).append("\u4E0B\u8F7D\u3002").toString();
        }
    }

    /**
     * Each of these helpers removes one fixed label prefix when it is present and otherwise
     * returns the text unchanged.
     */
    private static String stripNamePrefix(String s)
    {
        if(s.startsWith("\u540D\u79F0:"))
        {
            s = s.substring("\u540D\u79F0:".length());
        }
        return s;
    }

    private static String stripIdPrefix(String s)
    {
        if(s.startsWith("\u7F16\u53F7:"))
        {
            s = s.substring("\u7F16\u53F7:".length());
        }
        return s;
    }

    private static String stripTypePrefix(String s)
    {
        if(s.startsWith("\u7C7B\u578B:"))
        {
            s = s.substring("\u7C7B\u578B:".length());
        }
        return s;
    }

    /**
     * Removes a fixed prefix and a fixed trailing unit, then parses what remains through
     * TextUtil.parseDoubleSafe.
     */
    private static double parsePrice(String s)
    {
        if(s.startsWith("\u4EF7\u683C:"))
        {
            s = s.substring("\u4EF7\u683C:".length());
        }
        if(s.endsWith("\u5143"))
        {
            s = s.substring(0, s.length() - "\u5143".length());
        }
        return TextUtil.parseDoubleSafe(s);
    }

    /**
     * Nulls menu, downloadNode and productInfo before the superclass reset, so the screen cannot be used
     * again afterwards.
     */
    public final void reset()
    {
        // The menu is reset while the reference is still held, before it is set to null.
        menu.reset();
        menu = null;
        downloadNode = null;
        productInfo = null;
    	super.reset();
    }
}
