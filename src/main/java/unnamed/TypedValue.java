/*
 * Wraps either a string or a byte array and converts between the two as UTF-8 on request. type
 * records which one was stored, and an instance without a value gives null from both getters.
 */
package unnamed;

/**
 * TypedValue - Holds a string or byte array value with conversion helpers.
 */
public final class TypedValue {
	public Object value = null;
	private int type = 0;

	public TypedValue() {
		type = 0;
		value = null;
	}

	public TypedValue(int i) {
		type = 0;
	}

	public TypedValue(int i, String text) {
		type = 2;
		value = text;
	}

	public TypedValue(int i, byte bytes[]) {
		type = 3;
		value = bytes;
	}

	public final boolean isNull() {
		if (value != null) return false;
		return true;
	}

	public final String getText() {
		switch (type) {
		case 2:
			return (String) value;

		case 3:
			try {
				// Falls back to the platform's default encoding if UTF-8 is not supported.
				return new String((byte[]) value, "UTF-8");
			} catch (Exception e) {
				return new String((byte[]) value);
			}

		default:
			if (value == null) return null;
			else return value.toString();
		}
	}

	public final byte[] getBytes() {
		byte bytes[] = null;
		switch (type) {
		case 2:
			try {
				bytes = ((String) value).getBytes("UTF-8");
			} catch (Exception e) {
				bytes = ((String) value).getBytes();
			}
			break;

		case 3:
			// The stored array itself is returned, so changes to it show in later reads.
			bytes = (byte[]) value;
			break;

		default:
			bytes = null;
			break;
		}
		return bytes;
	}

}
