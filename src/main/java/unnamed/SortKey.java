package unnamed;

/**
 * Status entry of one contact: record id, UID, content hash and queued data.
 */
public final class SortKey {
    public String name;
    public int recordId;
    public String data;
    public int hash;

    /**
     * data starts null. hash is cleared and then overwritten by the argument.
     */
    public SortKey(int recordId, String name, int hash) {
        this.data = null;
        this.hash = 0;
        this.recordId = recordId;
        this.name = name;
        this.hash = hash;
    }

    /** Compares this key with another key or raw string. */
    public final int compareKey(Object o) {
        // Orders by name only, ignoring recordId, data and hash. Any other type returns -1. A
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
