package unnamed;

import java.util.Vector;

/**
 * Plain data holder; lines keep insertion order.
 */
public final class Record {
    public String name;
    public Vector lines = new Vector();
    public String url;
    public int count;
    public String description;

    public final void addLine(String line) {
        lines.addElement(line);
    }
}
