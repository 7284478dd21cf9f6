/*
 * Static string helpers for URL splitting, lenient number parsing, delimiter splitting,
 * abbreviation, checking word characters and mobile numbers, and UTF-8 encoding. The only shared
 * state is the constant prefix table that isPhoneNumber reads.
 */
package unnamed;

public final class TextUtil {
	private static String[] phonePrefixes = new String[3];

	static {
		phonePrefixes[0] = "13";
		phonePrefixes[1] = "15";
		phonePrefixes[2] = "18";
	}

	// 解析URL为 {protocol, host, port, path} 数组
	public static String[] parseUrl(String url) {
		String protocol;
		String host;
		int port;
		String path;
		int protoEnd;
		int pathStart;
		int colonIdx;
		int start;

		url = url.trim();
		protoEnd = url.indexOf("://", 0);
		if (protoEnd < 0) {
			throw new IllegalArgumentException(new StringBuffer("Invalid protocol: ").append(url).toString());
		}
		protocol = url.substring(0, protoEnd).toLowerCase();
		start = protoEnd + 3;
		if (start >= url.length()) {
			throw new IllegalArgumentException(new StringBuffer("Invalid host: ").append(url).toString());
		}
		pathStart = url.indexOf('/', start);
		colonIdx = url.indexOf(':', start);
		if (pathStart < 0) {
			pathStart = url.length();
		}
		if (colonIdx > 0 && colonIdx < pathStart) {
			host = url.substring(start, colonIdx).toLowerCase();
			start = colonIdx + 1;
			if (start < url.length()) {
				try {
					port = Integer.parseInt(url.substring(start, pathStart));
					if (port < 0) {
						port = 0;
					}
				} catch (NumberFormatException nfe) {
					throw new IllegalArgumentException(new StringBuffer("Invalid port: ").append(url).toString());
				}
			} else {
				port = 0;
			}
		} else {
			host = url.substring(start, pathStart).toLowerCase();
			port = 0;
		}
		path = "/";
		if (pathStart < url.length()) {
			path = url.substring(pathStart);
		}
		return new String[] { protocol, host, String.valueOf(port), path };
	}

	// 安全浮点数解析（失败返回0.0）
	public static double parseDoubleSafe(String str) {
		try {
			// A null argument throws inside the try, so it also returns 0.0.
			return Double.parseDouble(str.trim());
		} catch (Exception ex) {
			return 0.0;
		}
	}

	// 安全整数解析（null返回-1，异常返回0）
	public static int parseIntSafe(String str) {
		if (str == null) {
			return -1;
		}
		try {
			// Whitespace is trimmed first, so " 42 " gives 42.
			return Integer.parseInt(str.trim());
		} catch (Exception ex) {
			return 0;
		}
	}

	// 按分隔符拆分字符串
	public static String[] split(String input, String delimiter) {
		String[] result;
		int delimLen;
		int count;
		int pos;
		int next;
		int segStart;
		int segEnd;

		if (input == null) {
			return null;
		}
		if (input.length() == 0) {
			return null;
		}
		if (delimiter == null) {
			return null;
		}
		delimLen = delimiter.length();
		if (delimLen == 0) {
			result = new String[1];
			result[0] = input;
			return result;
		}
		pos = 0;
		count = 0;
		// 第一遍：计算结果数组大小
		count = 1;
		// This pass counts matches, so count ends as the number of delimiters plus one.
		for (pos = 0; (segEnd = input.indexOf(delimiter, pos)) >= 0; pos = segEnd + delimLen) {
			count++;
		}
		result = new String[count];
		if (count == 1) {
			result[0] = input;
			return result;
		}
		// 第二遍：提取各段
		pos = 0;
		next = 0;
		// For "a,,b," with "," the matches give "a", "" and "b". After the loop segStart equals
		// the length 5, so the last element is "". The result is {"a", "", "b", ""}.
		for (segStart = 0; (segEnd = input.indexOf(delimiter, segStart)) >= 0; segStart = segEnd + delimLen) {
			if (segStart == segEnd) {
				result[next++] = "";
			} else {
				result[next++] = input.substring(segStart, segEnd);
			}
		}
		// 处理最后一段
		if (segStart == input.length()) {
			result[next] = "";
		} else {
			result[next] = input.substring(segStart);
		}
		return result;
	}

	// 缩略字符串（超过11字符截断加...）
	public static String abbreviate(String str) {
		// A 12-character "abcdefghijkl" becomes "abcdefgh...", which is 11 characters. Strings of
		// 11 or fewer come back unchanged. The argument must be non-null.
		if (str.length() > 11) {
			str = new StringBuffer(String.valueOf(str.substring(0, 8))).append("...").toString();
		}
		return str;
	}

	// 判断字符串是否只含字母、数字或下划线且长度在指定范围内
	public static boolean isAlphanumericInRange(String str, int minLen, int maxLen) {
		int len;

		if (str == null) {
			return false;
		}
		len = str.length();
		// Both bounds are inclusive. Only ASCII letters, digits and underscore pass the loop, so
		// any other letter is rejected.
		if (len > maxLen || len < minLen) {
			return false;
		}
		if (str.indexOf(" ") != -1) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			if (!isWordChar(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// 判断是否为中国手机号码（11位，以13/15/18开头）
	public static boolean isPhoneNumber(String input) {
		int i;

		// 去掉前缀 +/-
		if (input.startsWith("+") || input.startsWith("-")) {
			input = input.substring(1);
		}
		if (input.length() < 11) {
			return false;
		}
		for (i = 0; i < input.length(); i++) {
			if (!isDigit(input.charAt(i))) {
				return false;
			}
		}
		// 取最后11位
		if (input.length() > 11) {
			// "+8613812345678" becomes 13 digits, keeps the last 11, "13812345678", and matches
			// the prefix "13".
			input = input.substring(input.length() - 11);
		}
		for (i = 0; i < phonePrefixes.length; i++) {
			if (input.startsWith(phonePrefixes[i])) {
				return true;
			}
		}
		return false;
	}

	// 判断字符是否为数字 '0'-'9'
	private static boolean isDigit(char ch) {
		if (ch >= '0' && ch <= '9') {
			return true;
		}
		return false;
	}

	// 判断字符是否为字母/数字/下划线
	private static boolean isWordChar(char ch) {
		if (ch >= '0' && ch <= '9') {
			return true;
		}
		if (ch >= 'a' && ch <= 'z') {
			return true;
		}
		if (ch >= 'A' && ch <= 'Z') {
			return true;
		}
		if (ch == '_') {
			return true;
		}
		return false;
	}

	// 字符串转UTF-8字节数组（失败则用平台默认编码）
	public static byte[] toUtf8Bytes(String str) {
		try {
			return str.getBytes("UTF-8");
		} catch (Throwable t) {
			return str.getBytes();
		}
	}
}
