/*
 * Holds one property with its enum values and its CtCapParam list, both kept in the order they
 * were added; DevInfCtCap fills it as its middle level.
 */
package unnamed;

import java.util.Vector;

public final class CtCapProperty {
	public String propName = null;
	public String dataType = null;
	public String displayName = null;
	public int size;
	public Vector valEnums = new Vector();
	public Vector params = new Vector();

	public final void addValEnum(String valEnum) {
		this.valEnums.addElement(valEnum);
	}

	public final void addParam(CtCapParam param) {
		this.params.addElement(param);
	}
}
