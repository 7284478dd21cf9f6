package unnamed;

public interface CellSource {

    /**
     * Returns the entry for the given cell position.
     *
     * @param x the cell's x location
     * @param y the cell's y location
     */
    public StyleEntry cellAt(int x, int y);
}
