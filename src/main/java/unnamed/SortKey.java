package unnamed;

/**
 * Sortable label wrapper for names.
 */
public final class SortKey {
    public String name;
    public int priority;
    public String label;
    public int count;

    /**
     * label starts null. count is cleared and then overwritten by the argument.
     */
    public SortKey(int priority, String name, int count) {
        this.label = null;
        this.count = 0;
        this.priority = priority;
        this.name = name;
        this.count = count;
    }

    /** Compares this key with another key or raw string. */
    public final int compareKey(Object o) {
        // Orders by name only, ignoring priority, label and count. Any other type returns -1. A
        // null name throws.
        if (o instanceof String) {
            return this.name.compareTo((String) o);
        }
        if (o instanceof SortKey) {
            return this.name.compareTo(((SortKey) o).name);
        }
        return -1;
    }
}
