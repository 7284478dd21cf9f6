/*
 * Node that keeps its parent link and reads two attributes: 36 parses intValue from its text, 87
 * sets enabled whatever its value; inserted children are ignored.
 */
package unnamed;

public final class ConfigNode implements WbxmlNode {
	public boolean enabled = false;
	public int intValue;
	private WbxmlNode parent;

	public final WbxmlNode getParent() {
		return this.parent;
	}

	public final void addChild(WbxmlNode parent) {
		this.parent = parent;
	}

	public final void insertChild(int formIndex, WbxmlNode child) {
	}

	public final void setAttribute(int cmdId, String value) {
		switch (cmdId) {
		case 35:
			Integer.parseInt(value);
			break;
		case 36:
			this.intValue = Integer.parseInt(value);
			return;
		case 87:
			this.enabled = true;
		}
	}
}
