/*
 * A "Map" form item of kind 46 that takes children by type code. Codes 105 and 91 fill single
 * slots, with later ones replacing earlier ones. Code 47 adds to a list created on first use, and
 * 11 and 57 set the inherited command and style. Other codes are dropped.
 */
package unnamed;

import java.util.Vector;

public final class MapElement extends FormItem {
    public ItemReference legend;
    public ItemRef scale;
    public Vector elements;

    public final void addItem(ItemHolder e) {
        if (elements == null) {
            elements = new Vector();
        }
        elements.addElement(e);
    }

    public final void insertChild(int type, WbxmlNode c) {
        switch (type) {
            case 105:
                legend = (ItemReference) c;
                break;
            case 91:
                scale = (ItemRef) c;
                break;
            case 47:
                addItem((ItemHolder) c);
                break;
            case 11:
                command = (SlotBinder) c;
                break;
            case 57:
                style = (DataHolder) c;
                break;
        }
    }

    public final void setAttribute(int name, String val) {
        if (name == 7) {
            // Only attribute 7 is read; non-numeric text makes parseInt throw
            // NumberFormatException.
            index = Integer.parseInt(val);
        }
    }

    public final int getKind() {
        return 46;
    }

    public final String getTitle() {
        return "Map";
    }
}
