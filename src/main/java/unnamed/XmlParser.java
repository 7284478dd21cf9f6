/*
 * Builds a TreeNode tree from an XML string over a shared cursor; setInput must come first and
 * clears earlier state. parse scans for '<', and parseTag opens a node under current, reads
 * attributes and any text, then closes it on the matching end tag by moving current back to its
 * parent. readChar returns '\0' at the end without advancing and unreadChar steps back one, so
 * callers check for 0 before stepping back. Processing instructions and comments are skipped,
 * errors are thrown as plain Exceptions, and only the first opened element becomes root.
 */
package unnamed;

public final class XmlParser {
	private TreeNode root;
	private TreeNode current;
	private String xml = null;
	private int position = 0;
	private int length = 0;

	public final void setInput(String xml) {
		reset();
		if (AppConfig.debugMode) {
			System.out.println("\n-----Response---------------------------------------------\n"
					+ xml);
		}
		this.xml = xml;
		this.length = this.xml.length();
		this.position = 0;
	}

	private void reset() {
		this.xml = null;
		this.position = 0;
		this.length = 0;
		this.root = null;
		this.current = null;
	}

	/**
	 * Only '<' starts work, and characters outside tags are skipped. A parse exception is printed
	 * and thrown on; the tree is null if no element was started.
	 */
	public final TreeNode parse() throws Exception {
		char c;
		skipWhitespace();
		try {
			while (true) {
				if (atEnd())
					break;
				c = readChar();
				if (c == '<') {
					parseTag();
					skipWhitespace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return this.root;
	}

	/**
	 * For "<a><b/></a>", a becomes root with empty text, and readEndTag, seeing '<b', steps back
	 * so parse opens b under a. "/>" returns current to a; the next '<' reaches here with '/',
	 * which steps back to '<' so readEndTag consumes "</a>" and moves current to a's parent.
	 */
	private void parseTag() throws Exception {
		char c = readChar();
		if (c == '?') {
			skipPast("?>");
		} else {
			if (c != '/') {
				if (c == '!') {
					c = readChar();
					if (c == '-') {
						skipPast("-->");
						return;
					}
					throw new Exception(" Invalid XML tag: <! ");
				}
				unreadChar();
				String name = readName();
				if (this.root == null) {
					this.root = new TreeNode(name, null);
					this.current = this.root;
				} else {
					this.current = new TreeNode(name, this.current);
				}
				parseAttributes();
				if (isSelfClosing()) {
					this.current = this.current.parent;
					return;
				}
				readText();
			} else {
				unreadChar();
				unreadChar();
			}
			readEndTag();
		}
	}

	/**
	 * Leaves position just past the marker, e.g. "?>" at index 10 gives 12; a missing marker
	 * throws.
	 */
	private void skipPast(String marker) throws Exception {
		int index = this.position;
		index = this.xml.indexOf(marker, index);
		if (index == -1) {
			throw new Exception(" Missing xml tag:  " + marker);
		}
		this.position = index + marker.length();
	}

	private boolean isSelfClosing() {
		skipWhitespace();
		char c = readChar();
		if (c == '/') {
			c = readChar();
			if (c == '>') {
				return true;
			}
			unreadChar();
			return false;
		}
		if (c == '>') {
			return false;
		}
		return false;
	}

	/**
	 * Loops until readName finds nothing before '>' or "/>"; a name not followed by '=' throws.
	 */
	private void parseAttributes() throws Exception {
		skipWhitespace();
		String name = readName();
		while (name != null) {
			skipWhitespace();
			char c = readChar();
			if (c != '=') {
				throw new Exception(" Invlaid Attribute:  " + name);
			}
			String value = readAttributeValue();
			if (value != null) {
				this.current.putAttribute(name, value);
			}
			name = readName();
		}
	}

	private String readAttributeValue() throws Exception {
		String value = readQuotedValue();
		return HtmlEntityDecoder.decode(value);
	}

	/**
	 * For x="ab", the value runs from after the opening quote to before the next same quote,
	 * giving "ab". Empty quotes give "", and an unquoted value is read like a name.
	 */
	private String readQuotedValue() throws Exception {
		skipWhitespace();
		char quote = readChar();
		if ((quote == '\'') || (quote == '"')) {
			int start = this.position;
			skipPast(new StringBuffer().append(quote).toString());
			if (this.position - 1 > start) {
				return this.xml.substring(start, this.position - 1);
			}
			return "";
		}
		unreadChar();
		return readName();
	}

	/**
	 * Leading whitespace is skipped but trailing whitespace stays; the text runs up to the next
	 * '<' or the end, and with no text, null is passed to the decoder.
	 */
	private void readText() {
		skipWhitespace();
		int start = this.position;
		char c;
		while ((!isNulChar(c = readChar())) && (c != '<')) {
			continue;
		}
		if (c == '<') {
			unreadChar();
		}
		String text = null;
		if (this.position > start) {
			text = this.xml.substring(start, this.position);
		}
		this.current.value = HtmlEntityDecoder.decode(text);
	}

	private void readEndTag() throws Exception {
		skipWhitespace();
		char c = readChar();
		if (c == '<') {
			c = readChar();
			if (c == '/') {
				String name = readName();
				readChar();
				// Tag names match ignoring case; the character after the name is consumed as the
				// closing '>' without a check.
				if (this.current.key.equalsIgnoreCase(name)) {
					this.current = this.current.parent;
				} else {
					throw new Exception("Mismatch tag end: " + name + " : "
							+ this.current.key);
				}
			} else {
				// readChar returns '\0' at the end without advancing, so only read characters go back.
				if (c != 0)
					unreadChar();
				unreadChar();
			}
		} else {
			if (c != 0)
				unreadChar();
			System.out.println(" Error Tag End");
		}
	}

	/**
	 * Stops before whitespace, '>', '=' or "/>", leaving them unread, and returns the trimmed
	 * text, or null if nothing was read; a '/' not followed by '>' stays in the name.
	 */
	private String readName() {
		skipWhitespace();
		int start = this.position;
		char c;
		while ((!isNulChar(c = readChar())) && (!isWhitespace(c))) {
			if (c == '>') {
				unreadChar();
				break;
			}
			if (c == '/') {
				c = readChar();
				if (c != '>') {
					continue;
				}
				unreadChar();
				unreadChar();
				break;
			}

			if (c == '=') {
				unreadChar();
				break;
			}
		}
		if (this.position > start) {
			String name = this.xml.substring(start, this.position);
			return name.trim();
		}
		return null;
	}

	private void skipWhitespace() {
		char c = readChar();
		while (isWhitespace(c)) {
			c = readChar();
		}

		if ((!isWhitespace(c)) && (c != 0))
			unreadChar();
	}

	private char readChar() {
		if (this.position >= this.length) {
			return '\0';
		}
		char c = this.xml.charAt(this.position);
		this.position += 1;
		return c;
	}

	private static boolean isWhitespace(char c) {
		if ((c == ' ') || (c == '\t') || (c == '\n') || (c == '\r')
				|| (c == '\n') || (c == '\r')) {
			return true;
		}
		return false;
	}

	private void unreadChar() {
		this.position -= 1;
	}

	private static boolean isNulChar(char c) {
		if (c == 0) {
			return true;
		}
		return false;
	}

	private boolean atEnd() {
		if (this.position >= this.length) {
			return true;
		}
		return false;
	}
}
