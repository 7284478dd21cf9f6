package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Pop-up list drawn above the bottom bar; an item either sends its key back to the parent or opens
 * a submenu of its registered actions.
 */
public class ResourceMenu extends BaseScreen
{
  public int selectedIndex;
  public Vector itemKeys;
  public Vector itemLabels;
  public BorderBox listPanel;
  public BorderBox selectionHighlight;
  public TextLabel selectButton;
  public TextLabel cancelButton;
  public ImageSprite bottomBar;
  public SelectScreen menu;
  public Hashtable itemActions;
  public Hashtable itemDescriptions;
  public static ImageSprite arrowIcon = new ImageSprite(AppUtils.loadImage("arrow"));
  /**
   * Holds the widest label width plus 10 and sets the panel's width; clearItems does not reset it.
   */
  public int itemHeight;

  public ResourceMenu(BaseScreen paramBaseScreen)
  {
    this.selectedIndex = 0;
    this.itemKeys = new Vector();
    this.itemLabels = new Vector();
    this.listPanel = new BorderBox();
    this.selectionHighlight = new BorderBox();
    this.selectButton = new TextLabel("选择");
    this.cancelButton = new TextLabel("取消");
    this.bottomBar = null;
    this.menu = null;
    this.itemActions = new Hashtable();
    this.itemDescriptions = new Hashtable();
    this.itemHeight = 10;

    this.parent = paramBaseScreen;
    this.menu = new SelectScreen(this);
    this.menu.parent = paramBaseScreen;
    this.selectButton.x = 1;
    this.selectButton.y = (getCanvasHeight() - this.selectButton.getContentHeight() - 1);
    this.cancelButton.x = (getCanvasWidth() - this.cancelButton.getWidth() - 1);
    this.cancelButton.y = (getCanvasHeight() - this.cancelButton.getContentHeight() - 1);
    this.bottomBar = new ImageSprite(AppUtils.loadImage("bottom"));
    this.bottomBar.x = 0;
    this.bottomBar.y = (getCanvasHeight() - this.bottomBar.getContentHeight());
    this.listPanel.borderColor = 292507;
    this.listPanel.fillColor = 15135737;
    this.listPanel.x = 1;
    this.listPanel.setWidth(8);
    this.listPanel.contentHeight = 0;
    this.listPanel.y = this.bottomBar.y;
    this.selectionHighlight.fillColor = 3061220;
    this.selectionHighlight.x = 1;
    this.selectionHighlight.setWidth(this.listPanel.getWidth());
    // One row is the font height plus 2 pixels; the same step positions labels, highlight and
    // submenu.
    this.selectionHighlight.contentHeight = (2 + this.selectButton.getFont().getHeight());
  }

  public final void clearItems()
  {
    this.itemActions.clear();
    this.itemDescriptions.clear();
    this.itemKeys.removeAllElements();
    this.itemLabels.removeAllElements();
  }

  /**
   * Actions and descriptions for one key are kept in parallel vectors, index for index; both are
   * created together the first time a key is seen.
   */
  public final void addItemAction(String paramString1, String paramString2, String paramString3)
  {
    Vector localVector1 = (Vector)this.itemActions.get(paramString1);
    Vector localVector2 = (Vector)this.itemDescriptions.get(paramString1);
    if (localVector1 == null)
    {
      localVector1 = new Vector();
      this.itemActions.put(paramString1, localVector1);
      localVector2 = new Vector();
      this.itemDescriptions.put(paramString1, localVector2);
    }
    localVector1.addElement(paramString3);
    localVector2.addElement(paramString2);
  }

  public final void addItem(String paramString, String paramString2)
  {
    TextLabel localTextLabel;
    this.itemKeys.addElement(paramString);
    // Labels are numbered from 1 in insertion order, e.g. the third item starts with "3.",
    // matching the number keys.
    localTextLabel = new TextLabel(new StringBuffer(String.valueOf(1 + this.itemLabels.size())).append(".").append(paramString2).toString());
    localTextLabel.hint = "";
    this.itemLabels.addElement(localTextLabel);
    int i;
    if ((i = localTextLabel.getWidth() + 10) > this.itemHeight)
      this.itemHeight = i;
  }

  public void paint(Graphics paramGraphics)
  {
    this.bottomBar.paint(paramGraphics);
    this.selectButton.paint(paramGraphics);
    this.cancelButton.paint(paramGraphics);
    this.listPanel.contentHeight = ((2 + this.selectButton.getFont().getHeight()) * this.itemLabels.size());
    // The panel's bottom edge sits 2 pixels above the bottom bar, so it grows upward with each
    // item.
    this.listPanel.y = (this.bottomBar.y - this.listPanel.getContentHeight() - 2);
    // Extra width for the arrow is added if any item has a submenu.
    if (this.itemActions.size() > 0)
      this.listPanel.setWidth(this.itemHeight + arrowIcon.getWidth());
    else
      this.listPanel.setWidth(this.itemHeight);
    this.listPanel.paint(paramGraphics);
    this.selectionHighlight.y = (this.listPanel.y + this.selectedIndex * (2 + this.selectButton.getFont().getHeight()));
    this.selectionHighlight.setWidth(this.listPanel.getWidth());
    this.selectionHighlight.paint(paramGraphics);
    for (int i = 0; i < this.itemLabels.size(); i++)
    {
      TextLabel localTextLabel;
      (localTextLabel = (TextLabel)this.itemLabels.elementAt(i)).x = (this.listPanel.x + 2);
      localTextLabel.y = (this.listPanel.y + 1 + i * (2 + this.selectButton.getFont().getHeight()));
      if (this.selectedIndex == i)
        localTextLabel.color = 16777215;
      else
        localTextLabel.color = 0;
      // items with a submenu get an arrow
      if (this.itemActions.get(this.itemKeys.elementAt(i)) != null)
      {
        arrowIcon.x = (this.listPanel.getRight() - arrowIcon.getWidth() - 2);
        arrowIcon.y = (localTextLabel.y + (localTextLabel.getContentHeight() - arrowIcon.getContentHeight()) / 2);
        arrowIcon.paint(paramGraphics);
      }
      localTextLabel.paint(paramGraphics);
    }
  }

  public final void showMessage(String paramString)
  {
  }

  public final void show()
  {
    // Each showing starts at the first item.
    this.selectedIndex = 0;
    getCanvas().setScreen(this);
  }

  public final void runSelected()
  {
    String str = (String)this.itemKeys.elementAt(this.selectedIndex);
    Vector localVector1 = (Vector)this.itemActions.get(str);
    Vector localVector2 = (Vector)this.itemDescriptions.get(str);
    if (localVector1 != null)
    {
      // The submenu is refilled on every open and anchored to the panel's right edge at the
      // selected row.
      this.menu.clearItems();
      for (int i = 0; i < localVector1.size(); i++)
        this.menu.addItem((String)localVector2.elementAt(i), (String)localVector1.elementAt(i));
      this.menu.originX = this.listPanel.getRight();
      this.menu.originY = (this.listPanel.y + this.selectedIndex * (2 + this.selectButton.getFont().getHeight()));
      this.menu.show();
    }
  }

  public final void keyPressed(int paramInt)
  {
    // Key codes come from AppConfig and can be replaced by the stored key settings; if two codes
    // are equal, the first matching branch wins.
    if (paramInt == AppConfig.keyRightSoft)
    {
      getCanvas().setScreen(this.parent);
      return;
    }
    if (paramInt == AppConfig.keyDown)
    {
      // Moving down from the last item wraps to the first.
      this.selectedIndex = ((this.selectedIndex + 1) % this.itemLabels.size());
      repaintCanvas();
      return;
    }
    if (paramInt == AppConfig.keyUp)
    {
      // Moving up from the first item wraps to the last.
      if (--this.selectedIndex < 0)
        this.selectedIndex += this.itemLabels.size();
      repaintCanvas();
      return;
    }
    // Activation: a plain item closes the menu and passes its key to the parent; an item with
    // actions opens its submenu.
    if ((paramInt == AppConfig.keyFire) || (paramInt == AppConfig.keyLeftSoft))
    {
      String str = (String)this.itemKeys.elementAt(this.selectedIndex);
      if (this.itemActions.get(str) == null)
      {
        getCanvas().setScreen(this.parent);
        this.parent.showMessage(str);
        return;
      }
      runSelected();
      return;
    }
    // The timeout code falls through to runSelected, which only opens a submenu and does nothing
    // for a plain item.
    if (paramInt != AppConfig.keyRight)
    {
      // Key code 49 ('1') selects index 0; codes past the item count are ignored.
      int i;
      // number keys '1'..'9' pick an item directly
      if ((paramInt < 49) || ((i = paramInt - 49) >= this.itemLabels.size()) || (i >= 10))
        return;
      this.selectedIndex = i;
      String str = (String)this.itemKeys.elementAt(this.selectedIndex);
      if (this.itemActions.get(str) == null)
      {
        getCanvas().setScreen(this.parent);
        this.parent.showMessage((String)this.itemKeys.elementAt(this.selectedIndex));
        return;
      }
    }
    runSelected();
  }

  /**
   * Taps become key codes: a row selects and activates it, the select label activates the current
   * row, and the cancel label or any tap outside the panel closes the menu; a tap inside the panel
   * but not on a row is ignored.
   */
  public final void pointerPressed(int paramInt1, int paramInt2)
  {
    AbstractWidget eitem;
    ResourceMenu localResourceMenu;
    int i;
    if ((eitem = findHitItem(this.itemLabels, paramInt1, paramInt2)) != null)
    {
      this.selectedIndex = this.itemLabels.indexOf(eitem);
      localResourceMenu = this;
      i = AppConfig.keyFire;
    }
    else
    {
      if (this.selectButton.contains(paramInt1, paramInt2))
      {
        localResourceMenu = this;
        i = AppConfig.keyLeftSoft;
      }
      else
      {
        if ((this.cancelButton.contains(paramInt1, paramInt2)) || (!this.listPanel.contains(paramInt1, paramInt2)))
        {
          localResourceMenu = this;
          i = AppConfig.keyRightSoft;
        }
        else
        {
          return;
        }
      }
    }
    localResourceMenu.keyPressed(i);
  }

  /**
   * The shared static arrow icon is left untouched; the menu is unusable after this.
   */
  public final void reset()
  {
    this.itemKeys.removeAllElements();
    this.itemLabels.removeAllElements();
    this.itemKeys = null;
    this.itemLabels = null;
    this.listPanel = null;
    this.selectionHighlight = null;
    this.selectButton.discard();
    this.cancelButton.discard();
    this.selectButton = null;
    this.cancelButton = null;
    if (this.bottomBar != null)
      this.bottomBar.discard();
    this.bottomBar = null;
    this.menu = null;
    this.itemActions.clear();
    this.itemActions = null;
    this.itemDescriptions.clear();
    this.itemDescriptions = null;
    super.reset();
  }

}
