/*
 * Form item that takes its label from attribute 10 and its integer value from a text node inserted
 * at index 14; other ids go to FormItem.
 */
package unnamed;

public final class AlertNode extends FormItem {
	public NodeRef valueNode;
	public String label;
	private boolean valueCached = false;
	private int cachedValue;

	/**
	 * Parses the node text once, caches the number and drops the node; a node must have been
	 * inserted or set before the first call.
	 */
	public final int getIntValue() {
		if (this.valueCached) {
			return this.cachedValue;
		}

		this.cachedValue = Integer.parseInt(this.valueNode.value);
		this.valueCached = true;
		this.valueNode = null;
		return this.cachedValue;
	}

	/**
	 * Recreates the node if getIntValue dropped it, so the text stays in step with the cache, e.g.
	 * 42 gives "42".
	 */
	public final void setIntValue(int intValue) {
		this.cachedValue = intValue;
		this.valueCached = true;
		if (this.valueNode == null) {
			this.valueNode = new NodeRef();
		}
		this.valueNode.value = new StringBuffer().append(this.cachedValue)
				.toString();
	}

	public final void setAttribute(int cmdId, String value) {
		if (cmdId == 10) {
			this.label = value;
			return;
		}
		super.setAttribute(cmdId, value);
	}

	public final void insertChild(int formIndex, WbxmlNode child) {
		if (formIndex == 14) {
			this.valueNode = ((NodeRef) child);
			return;
		}
		super.insertChild(formIndex, child);
	}

	public final int getKind() {
		return 1;
	}

	public final String getTitle() {
		return "Alert";
	}
}
