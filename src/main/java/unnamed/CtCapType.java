package unnamed;

import java.util.Vector;

/**
 * Named group of CtCapProperty entries, kept in the order they were added.
 */
public final class CtCapType {
    public String ctType;
    public Vector properties = new Vector();

    public final void addProperty(CtCapProperty property) {
        properties.addElement(property);
    }
}
