/*
 * Contract for a paged source: its kind, title, item count, current page, and whether more
 * follows.
 */
package unnamed;

public interface Paginated {
	int getKind();

	boolean hasNext();

	String getTitle();

	int getCount();

	void setPage(int i);

	void setCount(int i);

	int getPage();
}
