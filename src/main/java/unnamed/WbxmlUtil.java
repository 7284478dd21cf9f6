/*
 * Writes WBXML parts to a stream: multi-byte unsigned integers and length-prefixed opaque blocks.
 * It also maps a charset name to the numeric code written for it.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class WbxmlUtil
{
  public static void writeMbUint(OutputStream out, int value)
    throws IOException
  {
    // Five 7-bit groups cover all 32 bits. value must not be negative: the sign-keeping shift
    // never reaches zero, and the loop would run past five slots.
    byte[] groups = new byte[5];
    int j = 0;
    do {
      groups[(j++)] = ((byte)(value & 0x7F));
    }
    while ((value >>= 7) != 0);
    // The high-order groups go first with bit 0x80 set, then the last group without it. For
    // example, 160 is written as 0x81 0x20, which WbxmlParser.readMbUint reads back as 160.
    for (int i = j; i > 1; ) out.write(groups[(--i)] | 0x80);
    out.write(groups[0]);
  }

  public static void writeOpaque(OutputStream out, byte[] data)
    throws IOException
  {
    // Token 195, then the length, then the raw bytes; this is the layout WbxmlParser.readOpaque
    // expects after 195.
    out.write(195);
    writeMbUint(out, data.length);
    for (int i = 0; i < data.length; i++)
      out.write(data[i]);
  }

  public static int charsetCode(String charset) {
    // Matching ignores case, and any unknown name falls back to 106, the same code as "utf-8".
    charset = charset.toLowerCase();
    if (charset.equals("utf-8"))
      return 106;
    if (charset.equals("us-ascii"))
      return 3;
    if (charset.equals("iso-8859-1"))
      return 4;
    if (charset.equals("iso-8859-2"))
      return 5;
    if (charset.equals("iso-8859-3"))
      return 6;
    if (charset.equals("iso-8859-4"))
      return 7;
    if (charset.equals("iso-8859-5"))
      return 8;
    if (charset.equals("iso-8859-6"))
      return 9;
    if (charset.equals("iso-8859-7"))
      return 10;
    if (charset.equals("iso-8859-8"))
      return 11;
    if (charset.equals("iso-8859-9"))
      return 12;
    if (charset.equals("shift_jis"))
      return 17;
    if (charset.equals("iso-10646-ucs-2"))
      return 1000;
    if (charset.equals("utf-16"))
      return 1015;
    if (charset.equals("big5")) {
      return 2026;
    }

    return 106;
  }
}
