package unnamed;

import java.util.Vector;

public final class MenuData {
	public String title = null;
	public String url = null;
	public String description = null;
	public int count;
	public Vector tags = new Vector();
	public Vector items = new Vector();

	public final void addTag(String tag) {
		this.tags.addElement(tag);
	}

	public final void addItem(Record item) {
		this.items.addElement(item);
	}
}
