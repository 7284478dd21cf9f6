package unnamed;

public interface TokenTable {

    /**
     * Returns the entry for the given tag code on the given code page.
     *
     * @param code the tag code
     * @param page the code page
     */
    public StyleEntry tokenAt(int code, int page);
}
