/*
 * Encodes the UTF-8 bytes of a string as standard Base64, padding the last group with '='.
 */
package unnamed;

// 认证编码：把 "帐号:密码" 编成 Base64，供 SyncML 的 syncml:auth-basic 认证使用。
public final class CredentialEncoder {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static String encode(String text) {
		byte[] data = TextUtil.toUtf8Bytes(text);
		// The capacity is the exact output length, because every started group of 3 bytes yields 4
		// characters: 5 bytes give (5 + 2) / 3 * 4 = 8.
		StringBuffer out = new StringBuffer((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			// 每 3 个字节编成 4 个字符，不足时补 '='
			int b = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) b |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length) b |= data[i + 2] & 0xff;
			out.append(ALPHABET.charAt((b >> 18) & 0x3f));
			out.append(ALPHABET.charAt((b >> 12) & 0x3f));
			// A tail of one byte ends the output in two '=' and a tail of two bytes ends it in
			// one.
			out.append(i + 1 < data.length ? ALPHABET.charAt((b >> 6) & 0x3f) : '=');
			out.append(i + 2 < data.length ? ALPHABET.charAt(b & 0x3f) : '=');
		}
		return out.toString();
	}
}
