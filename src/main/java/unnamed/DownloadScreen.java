package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Product download page with three tabs, an options menu and a list of install packages. Menu
 * actions run on a worker thread through run().
 */
public final class DownloadScreen
    extends ItemListView
    implements Runnable
{
    public ResourceMenu menu;
    private TreeNode product;
    public ProductInfo session;
    private Vector pendingItems;
    private int nextIndex;
    private String phoneModel;
    private Hashtable packages = new Hashtable(); // row -> its package node (rows are reordered)

    public DownloadScreen(ProductInfo productinfo)
    {
        super("dl1", productinfo.info.getAttribute("title"));
        menu = new ResourceMenu(this);
        product = null;
        session = null;
        pendingItems = null;
        nextIndex = 0;
        phoneModel = null;
        new InputBox("pass-do", "\u652F\u4ED8\u5BC6\u7801\uFF1A", "", 0);
        currentTab = 1;
        session = productinfo;
        buildMenu();
        addTab("\u7B80\u4ECB");
        addTab("\u4E0B\u8F7D");
        addTab("\u8BC4\u8BBA");
        // The package rows come from the "download" child. populateList reads it, so it must be
        // set first.
        product = productinfo.info.findChild("download");
        populateList();
    }

    /**
     * The first menu entry depends on the free flag and productType. Free gives one download
     * entry, 0 gives trial plus buy, 1 and 2 give buy, and any other type gives a trial entry.
     */
    private void buildMenu()
    {
        if(session.free)
        {
            menu.addItem("download", "\u514D\u8D39\u4E0B\u8F7D");
        } else
        if(session.productType == 0)
        {
            menu.addItem("trial", "\u514D\u8D39\u4E0B\u8F7D\u8BD5\u7528");
            menu.addItem("buy", "\u8D2D\u4E70\u6B63\u5F0F\u7248");
        } else
        if(session.productType == 1)
        {
            menu.addItem("buy", "\u8D2D\u4E70");
        } else
        if(session.productType == 2)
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
     * Inserts at a running front position, so matched packages stay ahead of the rest and keep
     * their order.
     */
    private void addIndexedItem(LabeledItem labeleditem)
    {
        insertItem(labeleditem, nextIndex);
        nextIndex++;
    }

    /**
     * Creates the holding list on first use, for packages shown only after the "more" row is
     * opened.
     */
    private void addPendingItem(LabeledItem labeleditem)
    {
        if(pendingItems == null)
        {
            pendingItems = new Vector();
        }
        pendingItems.addElement(labeleditem);
    }

    /**
     * Caches the platform name on the first call, dropping a fixed prefix and one following
     * underscore. Each row's model list is then searched for it as a substring.
     */
    private boolean matchesPhoneModel(String s)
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
        if(s.indexOf(phoneModel) != -1)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private void fillMatchedList()
    {
        Vector vector = product.children;
        if(vector == null)
        {
            return;
        }
        Image image = AppUtils.loadImage("dllist");
        String s = null;
        String s1 = null;
        String s2 = null;
        for(int i = 0; i < vector.size(); i++)
        {
            TreeNode treenode = (TreeNode)vector.elementAt(i);
            String s3 = treenode.getAttribute("applicabilitymodel");
            // Model lists longer than 50 characters are cut to 47 plus "...", which gives exactly
            // 50.
            if(s3.length() > 50)
            {
                s3 = (new StringBuffer()).append(s3.substring(0, 47)).append("...").toString();
            }
            s1 = treenode.getAttribute("download_filename");
            s2 = treenode.getAttribute("file_size");
            // Row text is the filename, the size in parentheses and a newline, for example "a.jar
            // (120K) \n".
            s = (new StringBuffer()).append(s1).append(" (").append(s2).append(") \n").toString();
            LabeledItem labeleditem = new LabeledItem(image, s, s3, null);
            labeleditem.displayMode = 2;
            packages.put(labeleditem, treenode);
            // Rows flagged by the server are listed now. The others wait behind a "more" row
            // tagged listnomatch.
            boolean flag = TextUtil.parseIntSafe(treenode.getAttribute("is_match")) == 1;
            if(flag)
            {
                addItem(labeleditem);
            } else
            {
                addPendingItem(labeleditem);
            }
        }

        // The placeholder row is added only when some packages were held back.
        if(pendingItems != null && pendingItems.size() > 0)
        {
            LabeledItem labeleditem1 = new LabeledItem(null, " \n >>\u66F4\u591A\u673A\u578B\u5B89\u88C5\u5305\u3002\u3002\u3002\n ");
            labeleditem1.displayMode = 2;
            addItem(labeleditem1);
            labeleditem1.hint = "listnomatch";
        }
    }

    /**
     * Compares the platform name locally and moves matching packages to the top. Nothing is held
     * back here.
     */
    private void fillAllList()
    {
        Vector vector = product.children;
        if(vector == null)
        {
            return;
        }
        Image image = AppUtils.loadImage("dllist");
        String s = null;
        String s1 = null;
        String s2 = null;
        for(int i = 0; i < vector.size(); i++)
        {
            TreeNode treenode = (TreeNode)vector.elementAt(i);
            String s3 = treenode.getAttribute("applicabilitymodel");
            if(s3.length() > 50)
            {
                s3 = (new StringBuffer()).append(s3.substring(0, 47)).append("...").toString();
            }
            s1 = treenode.getAttribute("download_filename");
            s2 = treenode.getAttribute("file_size");
            s = (new StringBuffer()).append(s1).append(" (").append(s2).append(") \n").toString();
            LabeledItem labeleditem = new LabeledItem(image, s, s3, null);
            labeleditem.displayMode = 2;
            packages.put(labeleditem, treenode);
            // Matches against the full attribute, not the shortened display text.
            boolean flag = matchesPhoneModel(treenode.getAttribute("applicabilitymodel"));
            if(flag)
            {
                addIndexedItem(labeleditem);
            } else
            {
                addItem(labeleditem);
            }
        }

    }

    /**
     * With a product id, the server's is_match flags decide. Otherwise the device name is compared
     * locally.
     */
    private void populateList()
    {
        if(session.hasProductId)
        {
            fillMatchedList();
        } else
        {
            fillAllList();
        }
    }

    /**
     * Worker body started from showMessage, where title holds the action name. Any Throwable is
     * passed to ErrorHandler, so a failure is reported rather than lost.
     */
    public final void run()
    {
        try
        {
        	if (title.equals("tab-click"))
        	{
        		// The download tab is this screen, so selecting it does nothing.
        		if (nextTab == 1)
        		{
        			return ;
        		}
        		else
        		{
        			if (nextTab == 0)
        			{
		        		ProductPage productpage = this.session.getCatalog();
		        		productpage.parent = parent;
		        		// Screens change only when commandHandler.running is set, and every such
		        		// branch calls stop first.
		        		if(commandHandler.running)
		        		{
		        			commandHandler.stop();
		        			MIDletAouu.setScreen(productpage);
		        		}
        			}
        			else
        			{
        				if (nextTab == 2)
        				{
    		        		CommentPage commentpage = session.getUpdater();
    		        		commentpage.parent = parent;
    		        		if(commandHandler.running)
    		        		{
    		        			commandHandler.stop();
    		        			MIDletAouu.setScreen(commentpage);
    		        		}
        				}
        			}
        			return ;
        		}
        	}
            else if (this.title.equals("commend")) {//"\u63a8\u8350\u7ed9\u670b\u53cb"
            	RecommendAppForm recommendappform = new RecommendAppForm(this.session.extraInfo);
            	recommendappform.parent = this;
            	commandHandler.stop();
            	MIDletAouu.setScreen(recommendappform);
            	return ;
            }
            else
            	if (title.equals("comment"))
            	{
            		CommentPage commentpage = session.getUpdater();
            		if(commandHandler.running)
            		{
            			commandHandler.stop();
            			MIDletAouu.setScreen(commentpage);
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
            				TreeNode treenode1 = (TreeNode) packages.get(getSelectedItem());
            				if (commandHandler.running)
            		        {
            					commandHandler.stop();
            					
            		        }
            				// If the row has no package, no URL is opened.
            				if (treenode1 != null)
            		        {
            		            MIDletAouu.openUrl(treenode1.getAttribute("download_url"));
            		        }
            			}
            			else{
            				 if(title.equals("trial-go-4f"))
                             {
                                 // Self variant: the phone number comes from the provision "phone"
                                 // attribute.
                                 String s = buildShareText(false);
                                 String s2 = getContactPhone(false);
                                 boolean flag3 = false;
                                 if(commandHandler.running)
                                 {
                                     // With no recipient no SMS is sent, but stop is still
                                     // called.
                                     if(s2 != null)
                                     {
                                         flag3 = AppUtils.sendSms(s, s2);
                                         if(flag3)
                                         {
                                             commandHandler.stop();
                                             popup.showMessage3((new StringBuffer()).append("\u4EA7\u54C1\u5DF2\u6210\u529F\u53D1\u9001\u7ED9\u60A8\u7684\u670B\u53CB(").append(s2).append(")\uFF0C\u8C22\u8C22\uFF01").toString());
                                         } else
                                         {
                                             commandHandler.stop();
                                             popup.showMessage3("\u4EA7\u54C1\u5DF2\u53D1\u9001\u5931\u8D25\uFF01");
                                         }
                                     } else
                                     {
                                         commandHandler.stop();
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
            							  // Friend variant: the recipient is the first provision
            							  // child whose provision_type trims to "0".
            							  String s1 = buildShareText(true);
                                          String s3 = getContactPhone(true);
                                          boolean flag5 = false;
                                          if(commandHandler.running)
                                          {
                                              if(s3 != null)
                                              {
                                                  flag5 = AppUtils.sendSms(s1, s3);
                                                  if(flag5)
                                                  {
                                                      commandHandler.stop();
                                                      popup.showMessage3((new StringBuffer()).append("\u4EA7\u54C1\u5DF2\u6210\u529F\u53D1\u9001\u7ED9\u60A8\u7684\u670B\u53CB(").append(s3).append(")\uFF0C\u8C22\u8C22\uFF01").toString());
                                                  } else
                                                  {
                                                      commandHandler.stop();
                                                      popup.showMessage3("\u4EA7\u54C1\u5DF2\u53D1\u9001\u5931\u8D25\uFF01");
                                                  }
                                              } else
                                              {
                                                  commandHandler.stop();
                                              }
                                          }

            						}
            		}
            	}
        }
        catch(Throwable throwable)
        {
            ErrorHandler.show(throwable);
        }
    }

    /**
     * Builds the purchase request from profile and provision data and opens a confirmation screen.
     * pendingMessage picks delivery to a friend or to this device after payment.
     */
    private void startPurchase(boolean flag)
    {
    	TreeNode treenode = session.info.findChild("profile");
        TreeNode treenode1 = session.info.findChild("provision");
        double d = parsePrice(treenode.getAttribute("amount"));
        String s = stripIdPrefix(treenode.getAttribute("id"));
        String s1 = stripTypePrefix(treenode.getAttribute("type"));
        String s5 = treenode1.getAttribute("pwd");
        // The price goes in both as text and as a double for quantity 1. For example, an amount of
        // 5 becomes 5.0 and "5.0".
        String s6 = XmlRequestBuilder.buildPurchaseXml(s5, s, s1, 1, (new StringBuffer()).append(d).toString(), 1.0 * d, treenode1);
        PaymentConfirmScreen paymentconfirmscreen = new PaymentConfirmScreen(stripNamePrefix(treenode.getAttribute("name")), stripTypePrefix(treenode.getAttribute("type")), 1, (new StringBuffer()).append(d).toString(), (new StringBuffer()).append(d).toString(), null, s6);
        paymentconfirmscreen.parent = this;
        paymentconfirmscreen.pendingMessage=flag ? "dl2friend" : "dl2me";
        if (commandHandler.running)
        {
	         commandHandler.stop();
	         MIDletAouu.setScreen(paymentconfirmscreen);
        }
    }

    /**
     * Dispatches list and menu commands. Names not handled here become run() actions on a new
     * thread.
     */
    public final void showMessage(String s)
    {
    	LabeledItem labeleditem;
    	DownloadForm downloadform;
    	TreeNode treenode1;
        if(!s.equals("return"))
        {
        	if(s.equals("open"))
            {
        		labeleditem = super.getSelectedItem();
        		// The "more" row expands in place: it is removed, the held packages are appended,
        		// and the holding list is dropped.
        		boolean flag = labeleditem.hint.equals("listnomatch");
	            if(flag)
	            {
	                items3.removeElement(labeleditem);
	                if(pendingItems != null)
	                {
	                    for(int j1 = 0; j1 < pendingItems.size(); j1++)
	                    {
	                        LabeledItem labeleditem1 = (LabeledItem)pendingItems.elementAt(j1);
	                        super.addItem(labeleditem1);
	                    }

	                    BaseScreen.repaintCanvas();
	                    // Cleared after appending, so the held packages are added only once.
	                    pendingItems.removeAllElements();
	                }
	                pendingItems = null;
	                return;
	            } else
	            {
	                // Opening a real package row acts like the download command.
	                showMessage("download");
	                return;
	            }
            }
        	else
        	{
        		if(s.equals("options"))
                {
                    menu.show();
                }
        		else
                {
                    if(s.equals("trial") || s.equals("download"))
                    {
                    	labeleditem = super.getSelectedItem();
                        boolean flag1 = labeleditem.hint.equals("listnomatch");
                        // The placeholder is not a package, so an alert is shown instead of
                        // downloading.
                        if(flag1)
                        {
                        	popup.showMessageWithValue("\u8BF7\u9009\u62E9\u60A8\u9700\u8981\u7684\u5B89\u88C5\u5305, \u8C22\u8C22!", "open");
                            return;
                        } else
                        {
                        	showMessage("trial-go");
                            return;
                        }
                    }
                    if(s.equals("buy"))
                    {
                    	labeleditem = super.getSelectedItem();
                        boolean flag2 = labeleditem.hint.equals("listnomatch");
                        if(flag2)
                        {
                        	popup.showMessageWithValue("\u8BF7\u9009\u62E9\u60A8\u9700\u8981\u7684\u5B89\u88C5\u5305, \u8C22\u8C22!", "open");
                            return;
                        } else
                        {
                        	// Buying goes through a choice screen given "buy-go", which run()
                        	// handles with startPurchase.
                        	DownloadChoiceScreen downloadchoicescreen = new DownloadChoiceScreen(this, session, true);
                        	downloadchoicescreen.navigateTo("buy-go");
                            return;
                        }
                    }
                    // pass-do is consumed here and never reaches run().
                    if (s.equals("pass-do")) {
                    	return;
                    } else if(s.equals("search"))
                    {
                        // A search page is created only when the session holds no resource screen.
                        if(session.resource == null)
                        {
                            DownloadSearchPage downloadsearchpage = new DownloadSearchPage(session.productId);
                            downloadsearchpage.parent = this;
                            MIDletAouu.setScreen(downloadsearchpage);
                        } else
                        {
                            MIDletAouu.setScreen(session.resource);
                        }
                    } else if(s.equals("modeldetail"))
                    {
                    	labeleditem = super.getSelectedItem();
                        boolean flag3 = labeleditem.hint.equals("listnomatch");

                        // Model details on the placeholder expand the hidden packages instead.
                        if(flag3)
                        {
                            showMessage("open");
                            return;
                        }
                        treenode1 = (TreeNode) packages.get(getSelectedItem());
                        downloadform = new DownloadForm(session.info.getAttribute("title"), treenode1);
                        downloadform.parent = this;
                        MIDletAouu.setScreen(downloadform);
                    } else
                    {
                        // title also carries the pending action name for run() and replaces the
                        // screen title.
                        title = s;
                        commandHandler.startTask(null, new Thread(this));
                    }
                }
        	}
        } else
        {
            MIDletAouu.setScreen(parent);
            return;
        }
    }

    private String getContactPhone(boolean flag)
    {
    	String s;
        TreeNode treenode = session.info.findChild("provision");
        // The count attribute bounds the child scan and is read with parseIntSafe.
        int i = TextUtil.parseIntSafe(treenode.getAttribute("count"));
        if(flag)
        {
            s = null;
            for(int j = 0; j < i; j++)
            {
                TreeNode treenode1 = treenode.getChild(j);
                String s1 = treenode1.getAttribute("provision_type");
                if(s1.trim().equals("0"))
                {
                    s = treenode1.getAttribute("value");
                    // Stops at the first match. Null is returned when no child matches.
                    break;
                }
            }

        } else
        {
            s = treenode.getAttribute("phone");
        }
        return s;
    }

    /**
     * Share text is the quoted product name plus the download link, worded by the free flag and
     * productType. Only type 2 differs between friend and self.
     */
    private String buildShareText(boolean flag)
    {
        TreeNode treenode = session.info.findChild("profile");
        String s = (new StringBuffer()).append("\u300A").append(stripNamePrefix(treenode.getAttribute("name"))).append("\u300B").toString();
        String s1 = (new StringBuffer()).append(s).append(", \u8BF7\u70B9\u51FB").toString();
        TreeNode treenode1 = (TreeNode) packages.get(getSelectedItem());
        String s2 = treenode1.getAttribute("download_url");
        String s4;
        if(session.free)
        {
            s4 = (new StringBuffer()).append(s1).append(s2).append("\u514D\u8D39\u4E0B\u8F7D\u3002").toString();
            return s4 ;
        }
        if(session.productType == 0)
        {
            s4 = (new StringBuffer()).append(s1).append(s2).append("\u514D\u8D39\u4E0B\u8F7D\u8BD5\u7528\u3002").toString();
            return s4 ;
        }
        if(session.productType == 2)
        {
            String s5;
            if(flag)
            {
                s5 = (new StringBuffer()).append("\u611F\u8C22\u8D2D\u4E70").append(s).append("\uFF0C\u8BF7\u70B9\u51FB").toString();
            } else
            {
                s5 = (new StringBuffer()).append(s).append("\uFF0C\u8BF7\u70B9\u51FB").toString();
            }
            s4 = (new StringBuffer()).append(s5).append(s2).append("\u4E0B\u8F7D\u3002").toString();
            return s4;
        } else
        {
            s4 = (new StringBuffer()).append(s).append(", \u8BF7\u70B9\u51FB").append(s2).append("\u4E0B\u8F7D\u3002").toString();
            return s4;
        }
    }

    /**
     * Each strip helper removes a fixed label prefix if present and otherwise returns its input
     * unchanged.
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
     * Removes a fixed leading label and a fixed trailing suffix before parsing with
     * parseDoubleSafe.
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
     * Nulls menu, product and session before the superclass reset, so the screen cannot be used
     * again afterwards.
     */
    public final void reset()
    {
        menu.reset();
        menu = null;
        product = null;
        session = null;
    	super.reset();
    }
}
