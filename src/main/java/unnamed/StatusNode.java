/*
 * Holds one Status element as a parser builds it. setAttribute stores values by numeric tag,
 * insertChild attaches child nodes by tag, and addChild records the enclosing node. As a Paginated
 * it reports kind 94. Its status code comes from setStatusCode or from the params child, parsed on
 * first read.
 */
package unnamed;

import java.util.Vector;

public final class StatusNode implements Paginated, WbxmlNode {
	public int count;

	public String name;

	public int pageSize;

	public String path;

	public Vector targetRefs;

	public Vector sourceRefs;

	public SlotBinder body;

	public ElementLink header;

	public Vector items;

	private NodeRef params;

	private WbxmlNode parent;

	private boolean valueLoaded = false;

	private int value = 200;

	private int pageLimit = 200;

	/**
	 * getPage returns count, while getCount returns pageLimit, which setPage sets.
	 */
	public int getPage() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Both reference lists are created on the first append, so they stay null until a value
	 * arrives. Repeated keys are kept.
	 */
	public void appendTargetRef(String key) {
		if (targetRefs == null) {
			targetRefs = new Vector();
		}
		targetRefs.addElement(key);
	}

	public void appendSourceRef(String key) {
		if (sourceRefs == null) {
			sourceRefs = new Vector();
		}
		sourceRefs.addElement(key);
	}

	/**
	 * Parsed from params once, then cached. If params was never set and setStatusCode was not called
	 * first, this throws NullPointerException.
	 */
	public int getStatusCode() {
		if (valueLoaded) {
			return value;
		}
		value = Integer.parseInt(params.value);
		valueLoaded = true;
		return value;
	}

	public void setStatusCode(int size) {
		value = size;
		valueLoaded = true;
	}

	public void addItem(ComponentHolder item) {
		if (items == null) {
			items = new Vector();
		}
		items.addElement(item);
	}

	public WbxmlNode getParent() {
		return parent;
	}

	/**
	 * This sets the parent link rather than adding a child, and a later call replaces the earlier
	 * node.
	 */
	public void addChild(WbxmlNode newChild) {
		parent = newChild;
	}

	public void insertChild(int tag, WbxmlNode child) {
		switch (tag) {
		case 5:
			header = (ElementLink) child;
			break;
		case 11:
			body = (SlotBinder) child;
			break;
		case 14:
			params = (NodeRef) child;
			break;
		case 40:
			addItem((ComponentHolder) child);
			break;
		}
	}

	public void setAttribute(int tag, String value) {
		switch (tag) {
		case 7:
			// Numeric tags go through Integer.parseInt, so a non-numeric value throws
			// NumberFormatException and leaves the field unchanged. Unknown tags are ignored.
			count = Integer.parseInt(value);
			break;
		case 6:
			path = value;
			break;
		case 8:
			pageSize = Integer.parseInt(value);
			break;
		case 107:
			appendTargetRef(value);
			break;
		case 63:
			name = value;
			break;
		case 93:
			appendSourceRef(value);
			break;
		}
	}

	public int getKind() {
		return 94;
	}

	public int getCount() {
		return pageLimit;
	}

	public void setPage(int maxCount) {
		pageLimit = maxCount;
	}

	public boolean hasNext() {
		return false;
	}

	public String getTitle() {
		return "Status";
	}
}
