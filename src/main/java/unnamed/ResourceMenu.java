/*
 * Shows a pop-up numbered menu above a bottom bar with select and cancel buttons, through which a
 * parent screen offers commands. addItem registers a key with its numbered label, and
 * addItemAction can attach a submenu to a key. Painting and input share itemKeys, itemLabels and
 * selectedIndex index for index. Choosing an entry without a submenu returns to the parent and
 * passes its key to parent.showMessage; an entry with a submenu fills a SelectScreen and opens it
 * beside the selected row. Pointer taps are turned into the same key codes and go through
 * keyPressed.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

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
  /**
   * Refilled by runSelected each time a submenu opens.
   */
  public SelectScreen menu;
  public Hashtable submenuLabels;
  public Hashtable submenuCommands;
  /**
   * Static, so it is shared by all menus; reset does not release it.
   */
  public static ImageSprite arrowIcon = new ImageSprite(AppUtils.loadImage("arrow"));
  /**
   * The widest label seen so far plus 10. clearItems does not reset it, so the panel never gets
   * narrower.
   */
  public int menuWidth;

  public ResourceMenu(BaseScreen parent)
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
    this.submenuLabels = new Hashtable();
    this.submenuCommands = new Hashtable();
    this.menuWidth = 10;

    this.parent = parent;
    this.menu = new SelectScreen(this);
    this.menu.parent = parent;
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
    // The real panel size and position are set in paint from the items present at that time.
    this.listPanel.setWidth(8);
    this.listPanel.contentHeight = 0;
    this.listPanel.y = this.bottomBar.y;
    this.selectionHighlight.fillColor = 3061220;
    this.selectionHighlight.x = 1;
    this.selectionHighlight.setWidth(this.listPanel.getWidth());
    // A row is the font height plus 2 pixels; paint and runSelected use the same formula to place
    // rows.
    this.selectionHighlight.contentHeight = (2 + this.selectButton.getFont().getHeight());
  }

  public final void clearItems()
  {
    // Submenus are removed too, so a rebuilt menu starts with none.
    this.submenuLabels.clear();
    this.submenuCommands.clear();
    this.itemKeys.removeAllElements();
    this.itemLabels.removeAllElements();
  }

  /**
   * Labels and commands for one key are kept in parallel vectors, index for index; both are
   * created together the first time a key is seen.
   */
  public final void addItemAction(String key, String command, String label)
  {
    Vector labels = (Vector)this.submenuLabels.get(key);
    Vector commands = (Vector)this.submenuCommands.get(key);
    if (labels == null)
    {
      labels = new Vector();
      this.submenuLabels.put(key, labels);
      commands = new Vector();
      this.submenuCommands.put(key, commands);
    }
    labels.addElement(label);
    commands.addElement(command);
  }

  public final void addItem(String key, String label)
  {
    TextLabel itemLabel;
    this.itemKeys.addElement(key);
    // Numbers follow insertion order: the third item added with label "x" reads "3.x".
    itemLabel = new TextLabel(new StringBuffer(String.valueOf(1 + this.itemLabels.size())).append(".").append(label).toString());
    itemLabel.hint = "";
    this.itemLabels.addElement(itemLabel);
    int i;
    if ((i = itemLabel.getWidth() + 10) > this.menuWidth)
      this.menuWidth = i;
  }

  public void paint(Graphics g)
  {
    this.bottomBar.paint(g);
    this.selectButton.paint(g);
    this.cancelButton.paint(g);
    // Example: with a 14-pixel font each row is 16 pixels, so four items make a panel 64 pixels
    // high, placed just above the bottom bar.
    this.listPanel.contentHeight = ((2 + this.selectButton.getFont().getHeight()) * this.itemLabels.size());
    this.listPanel.y = (this.bottomBar.y - this.listPanel.getContentHeight() - 2);
    // If any key has a submenu, the whole panel is widened by the arrow's width.
    if (this.submenuLabels.size() > 0)
      this.listPanel.setWidth(this.menuWidth + arrowIcon.getWidth());
    else
      this.listPanel.setWidth(this.menuWidth);
    this.listPanel.paint(g);
    // The highlight is one row tall and follows selectedIndex.
    this.selectionHighlight.y = (this.listPanel.y + this.selectedIndex * (2 + this.selectButton.getFont().getHeight()));
    this.selectionHighlight.setWidth(this.listPanel.getWidth());
    this.selectionHighlight.paint(g);
    for (int i = 0; i < this.itemLabels.size(); i++)
    {
      TextLabel itemLabel;
      (itemLabel = (TextLabel)this.itemLabels.elementAt(i)).x = (this.listPanel.x + 2);
      itemLabel.y = (this.listPanel.y + 1 + i * (2 + this.selectButton.getFont().getHeight()));
      if (this.selectedIndex == i)
        itemLabel.color = 16777215;
      else
        itemLabel.color = 0;
      // items with a submenu get an arrow
      if (this.submenuLabels.get(this.itemKeys.elementAt(i)) != null)
      {
        arrowIcon.x = (this.listPanel.getRight() - arrowIcon.getWidth() - 2);
        arrowIcon.y = (itemLabel.y + (itemLabel.getContentHeight() - arrowIcon.getContentHeight()) / 2);
        arrowIcon.paint(g);
      }
      itemLabel.paint(g);
    }
  }

  public final void showMessage(String command)
  {
  }

  public final void show()
  {
    // Each opening starts at the first item.
    this.selectedIndex = 0;
    getCanvas().setScreen(this);
  }

  public final void runSelected()
  {
    String key = (String)this.itemKeys.elementAt(this.selectedIndex);
    Vector labels = (Vector)this.submenuLabels.get(key);
    Vector commands = (Vector)this.submenuCommands.get(key);
    // Does nothing for an item without a submenu.
    if (labels != null)
    {
      this.menu.clearItems();
      for (int i = 0; i < labels.size(); i++)
        this.menu.addItem((String)commands.elementAt(i), (String)labels.elementAt(i));
      this.menu.originX = this.listPanel.getRight();
      this.menu.originY = (this.listPanel.y + this.selectedIndex * (2 + this.selectButton.getFont().getHeight()));
      this.menu.show();
    }
  }

  public final void keyPressed(int keyCode)
  {
    if (keyCode == AppConfig.keyRightSoft)
    {
      // Right soft closes the menu without sending a command.
      getCanvas().setScreen(this.parent);
      return;
    }
    if (keyCode == AppConfig.keyDown)
    {
      // Wraps around: with 4 items, down from index 3 goes to 0, and up from 0 goes to 3.
      this.selectedIndex = ((this.selectedIndex + 1) % this.itemLabels.size());
      repaintCanvas();
      return;
    }
    if (keyCode == AppConfig.keyUp)
    {
      if (--this.selectedIndex < 0)
        this.selectedIndex += this.itemLabels.size();
      repaintCanvas();
      return;
    }
    if ((keyCode == AppConfig.keyFire) || (keyCode == AppConfig.keyLeftSoft))
    {
      // A key with no submenu goes to the parent after the parent is shown again; a key with a
      // submenu opens the submenu instead.
      String key = (String)this.itemKeys.elementAt(this.selectedIndex);
      if (this.submenuLabels.get(key) == null)
      {
        getCanvas().setScreen(this.parent);
        this.parent.showMessage(key);
        return;
      }
      runSelected();
      return;
    }
    // keyRight skips this block and goes straight to runSelected, which opens a submenu only if
    // the item has one.
    if (keyCode != AppConfig.keyRight)
    {
      int i;
      // number keys '1'..'9' pick an item directly
      if ((keyCode < Canvas.KEY_NUM1) || ((i = keyCode - Canvas.KEY_NUM1) >= this.itemLabels.size()) || (i >= 10))
        return;
      this.selectedIndex = i;
      String key = (String)this.itemKeys.elementAt(this.selectedIndex);
      if (this.submenuLabels.get(key) == null)
      {
        getCanvas().setScreen(this.parent);
        this.parent.showMessage((String)this.itemKeys.elementAt(this.selectedIndex));
        return;
      }
    }
    runSelected();
  }

  public final void pointerPressed(int x, int y)
  {
    AbstractWidget item;
    int i;
    // Checked in order. A tap on an item selects and fires it, and the select button acts on the
    // current selection. The cancel button, or any point outside the panel, closes the menu, while
    // other points inside the panel are ignored. The select button is tested before the outside
    // test, so a tap on it is not taken as cancel.
    if ((item = findHitItem(this.itemLabels, x, y)) != null)
    {
      this.selectedIndex = this.itemLabels.indexOf(item);
      i = AppConfig.keyFire;
    }
    else
    {
      if (this.selectButton.contains(x, y))
      {
        i = AppConfig.keyLeftSoft;
      }
      else
      {
        if ((this.cancelButton.contains(x, y)) || (!this.listPanel.contains(x, y)))
        {
          i = AppConfig.keyRightSoft;
        }
        else
        {
          return;
        }
      }
    }
    keyPressed(i);
  }

  public final void reset()
  {
    // After reset every field is null, so the menu can be neither shown nor filled again.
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
    this.submenuLabels.clear();
    this.submenuLabels = null;
    this.submenuCommands.clear();
    this.submenuCommands = null;
    super.reset();
  }

}
