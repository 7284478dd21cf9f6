package unnamed;

import java.util.Vector;

/**
 * Plain data holder; valEnums keep insertion order.
 */
public final class CtCapParam {
    public String paramName;
    public Vector valEnums = new Vector();
    public String dataType;
    public int size;
    public String displayName;

    public final void addValEnum(String valEnum) {
        valEnums.addElement(valEnum);
    }
}
