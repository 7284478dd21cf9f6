/*
 * Maps encoding names to small indices and back. indexOf matches names case-insensitively and
 * returns 0 for unknown names.
 */
package unnamed;

public final class EncodingTable {
	// index 0 has no encoding name
	public static String[] names = {null, "chr", "b64", "int", "null", "xml"};

	public static int indexOf(String name) {
		String str = name.toLowerCase();
		if (str.equals("chr")) {
			return 1;
		}
		if (str.equals("b64")) {
			return 2;
		}
		if (str.equals("int")) {
			return 3;
		}
		if (str.equals("null")) {
			return 4;
		}
		if (str.equals("xml")) {
			return 5;
		}
		return 0;
	}

	public static String nameOf(int encoding) {
		// Index 0, and any index at or past the table length, gives null.
		return encoding >= EncodingTable.names.length ? null : EncodingTable.names[encoding];
	}
}
