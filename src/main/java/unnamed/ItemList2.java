package unnamed;

import java.util.Vector;

/**
 * Named group of MenuData entries, kept in the order they were added.
 */
public final class ItemList2 {
    public String name;
    public Vector items = new Vector();

    public final void addItem(MenuData m) {
        items.addElement(m);
    }
}
