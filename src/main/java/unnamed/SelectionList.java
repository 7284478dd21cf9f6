/*
 * Shows a native implicit list of the given strings with cancel and OK commands, then returns to
 * the main canvas in full-screen mode. On OK or select, the screen current on the canvas receives
 * the choice: a ListPage through storeSelection, any other screen through a text-input message.
 * Cancel just returns.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SelectionList extends List implements CommandListener {
   public Command cancelCommand;
   public Command okCommand;
   public MainCanvas display = BaseScreen.getCanvas();
   public Vector items;

   public SelectionList(String title, String selected, Vector items) {
      super(title, List.IMPLICIT);
      this.items = items;
      this.setCommandListener(this);
      this.cancelCommand = new Command("取消", Command.CANCEL, 1);
      this.okCommand = new Command("确定", Command.OK, 1);
      this.addCommand(this.cancelCommand);
      this.addCommand(this.okCommand);

      // Each item equal to selected is marked; since the list allows a single selection, the last
      // match stays selected.
      for(int i = 0; i < items.size(); ++i) {
         String item = (String)items.elementAt(i);
         this.append(item, null);
         if(item.equals(selected)) {
            this.setSelectedIndex(i, true);
         }
      }

   }

   public final String selectedItem() {
      // Relies on the list holding the vector's items in the same order; with nothing selected,
      // the index is -1 and elementAt throws.
      return (String)this.items.elementAt(this.getSelectedIndex());
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.cancelCommand) {
         this.display.setFullScreenMode(true);
      } else {
         // Other commands return without leaving the list.
         if(command != List.SELECT_COMMAND && command != this.okCommand) {
            return;
         }

         this.display.setFullScreenMode(true);
         if(this.display.current instanceof ListPage) {
            ((ListPage)this.display.current).storeSelection();
         } else {
            this.display.current.showMessage("text-input");
         }
      }

      MIDletAouu.showDisplayable(this.display);
   }
}
