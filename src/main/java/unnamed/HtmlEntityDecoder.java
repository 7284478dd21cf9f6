/*
 * Turns text holding named character references into plain text, using a static table of names
 * that is filled once when the class loads and never changed afterwards. decode walks the input
 * once and copies each character to a buffer. At an '&' it scans a name made of an ASCII letter
 * followed by letters or digits. Only if that name ends in ';' and is in the table does it write
 * the mapped character and skip past the reference. Everything else, numeric references such as
 * "&#38;" included, is copied as it is, and no state is kept between calls.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Replaces named character references such as "&amp;" with their character. Only names that start
 * with an ASCII letter are recognised. Anything else is copied unchanged.
 */
public final class HtmlEntityDecoder
{
  /**
   * Maps each reference name to one boxed char, and Hashtable needs object values, hence
   * Character. Keys match case-sensitively, so "Agrave" and "agrave" are separate entries with
   * different characters, and a name absent here is left undecoded.
   */
  private static final Hashtable entities = new Hashtable();
  
  static
  {
    // The markup-escaping names come first; "apos" is among them, so "&apos;" decodes to a single
    // quote.
    entities.put("quot", new Character('"'));
    entities.put("amp", new Character('&'));
    entities.put("apos", new Character('\''));
    entities.put("lt", new Character('<'));
    entities.put("gt", new Character('>'));
    // From here through "yuml" the names cover every code point from U+00A0 to U+00FF, one per
    // line in ascending order, so a gap or a duplicate in this run is easy to spot.
    entities.put("nbsp", new Character('\u00a0'));
    entities.put("iexcl", new Character('\u00a1'));
    entities.put("cent", new Character('\u00a2'));
    entities.put("pound", new Character('\u00a3'));
    entities.put("curren", new Character('\u00a4'));
    entities.put("yen", new Character('\u00a5'));
    entities.put("brvbar", new Character('\u00a6'));
    entities.put("sect", new Character('\u00a7'));
    entities.put("uml", new Character('\u00a8'));
    entities.put("copy", new Character('\u00a9'));
    entities.put("ordf", new Character('\u00aa'));
    entities.put("laquo", new Character('\u00ab'));
    entities.put("not", new Character('\u00ac'));
    entities.put("shy", new Character('\u00ad'));
    entities.put("reg", new Character('\u00ae'));
    entities.put("macr", new Character('\u00af'));
    entities.put("deg", new Character('\u00b0'));
    entities.put("plusmn", new Character('\u00b1'));
    entities.put("sup2", new Character('\u00b2'));
    entities.put("sup3", new Character('\u00b3'));
    entities.put("acute", new Character('\u00b4'));
    entities.put("micro", new Character('\u00b5'));
    entities.put("para", new Character('\u00b6'));
    entities.put("middot", new Character('\u00b7'));
    entities.put("cedil", new Character('\u00b8'));
    entities.put("sup1", new Character('\u00b9'));
    entities.put("ordm", new Character('\u00ba'));
    entities.put("raquo", new Character('\u00bb'));
    entities.put("frac14", new Character('\u00bc'));
    entities.put("frac12", new Character('\u00bd'));
    entities.put("frac34", new Character('\u00be'));
    entities.put("iquest", new Character('\u00bf'));
    entities.put("Agrave", new Character('\u00c0'));
    entities.put("Aacute", new Character('\u00c1'));
    entities.put("Acirc", new Character('\u00c2'));
    entities.put("Atilde", new Character('\u00c3'));
    entities.put("Auml", new Character('\u00c4'));
    entities.put("Aring", new Character('\u00c5'));
    entities.put("AElig", new Character('\u00c6'));
    entities.put("Ccedil", new Character('\u00c7'));
    entities.put("Egrave", new Character('\u00c8'));
    entities.put("Eacute", new Character('\u00c9'));
    entities.put("Ecirc", new Character('\u00ca'));
    entities.put("Euml", new Character('\u00cb'));
    entities.put("Igrave", new Character('\u00cc'));
    entities.put("Iacute", new Character('\u00cd'));
    entities.put("Icirc", new Character('\u00ce'));
    entities.put("Iuml", new Character('\u00cf'));
    entities.put("ETH", new Character('\u00d0'));
    entities.put("Ntilde", new Character('\u00d1'));
    entities.put("Ograve", new Character('\u00d2'));
    entities.put("Oacute", new Character('\u00d3'));
    entities.put("Ocirc", new Character('\u00d4'));
    entities.put("Otilde", new Character('\u00d5'));
    entities.put("Ouml", new Character('\u00d6'));
    entities.put("times", new Character('\u00d7'));
    entities.put("Oslash", new Character('\u00d8'));
    entities.put("Ugrave", new Character('\u00d9'));
    entities.put("Uacute", new Character('\u00da'));
    entities.put("Ucirc", new Character('\u00db'));
    entities.put("Uuml", new Character('\u00dc'));
    entities.put("Yacute", new Character('\u00dd'));
    entities.put("THORN", new Character('\u00de'));
    entities.put("szlig", new Character('\u00df'));
    entities.put("agrave", new Character('\u00e0'));
    entities.put("aacute", new Character('\u00e1'));
    entities.put("acirc", new Character('\u00e2'));
    entities.put("atilde", new Character('\u00e3'));
    entities.put("auml", new Character('\u00e4'));
    entities.put("aring", new Character('\u00e5'));
    entities.put("aelig", new Character('\u00e6'));
    entities.put("ccedil", new Character('\u00e7'));
    entities.put("egrave", new Character('\u00e8'));
    entities.put("eacute", new Character('\u00e9'));
    entities.put("ecirc", new Character('\u00ea'));
    entities.put("euml", new Character('\u00eb'));
    entities.put("igrave", new Character('\u00ec'));
    entities.put("iacute", new Character('\u00ed'));
    entities.put("icirc", new Character('\u00ee'));
    entities.put("iuml", new Character('\u00ef'));
    entities.put("eth", new Character('\u00f0'));
    entities.put("ntilde", new Character('\u00f1'));
    entities.put("ograve", new Character('\u00f2'));
    entities.put("oacute", new Character('\u00f3'));
    entities.put("ocirc", new Character('\u00f4'));
    entities.put("otilde", new Character('\u00f5'));
    entities.put("ouml", new Character('\u00f6'));
    entities.put("divide", new Character('\u00f7'));
    entities.put("oslash", new Character('\u00f8'));
    entities.put("ugrave", new Character('\u00f9'));
    entities.put("uacute", new Character('\u00fa'));
    entities.put("ucirc", new Character('\u00fb'));
    entities.put("uuml", new Character('\u00fc'));
    entities.put("yacute", new Character('\u00fd'));
    entities.put("thorn", new Character('\u00fe'));
    entities.put("yuml", new Character('\u00ff'));
    // Each value in the table is a single char of the Basic Multilingual Plane, so a matched
    // reference is always replaced by exactly one char.
    entities.put("OElig", new Character('\u0152'));
    entities.put("oelig", new Character('\u0153'));
    entities.put("Scaron", new Character('\u0160'));
    entities.put("scaron", new Character('\u0161'));
    entities.put("fnof", new Character('\u0192'));
    entities.put("circ", new Character('\u02c6'));
    entities.put("tilde", new Character('\u02dc'));
    // Capitals run from U+0391 to U+03A9 in order, and U+03A2 has no entry.
    entities.put("Alpha", new Character('\u0391'));
    entities.put("Beta", new Character('\u0392'));
    entities.put("Gamma", new Character('\u0393'));
    entities.put("Delta", new Character('\u0394'));
    entities.put("Epsilon", new Character('\u0395'));
    entities.put("Zeta", new Character('\u0396'));
    entities.put("Eta", new Character('\u0397'));
    entities.put("Theta", new Character('\u0398'));
    entities.put("Iota", new Character('\u0399'));
    entities.put("Kappa", new Character('\u039a'));
    entities.put("Lambda", new Character('\u039b'));
    entities.put("Mu", new Character('\u039c'));
    entities.put("Nu", new Character('\u039d'));
    entities.put("Xi", new Character('\u039e'));
    entities.put("Omicron", new Character('\u039f'));
    entities.put("Pi", new Character('\u03a0'));
    entities.put("Rho", new Character('\u03a1'));
    entities.put("Sigma", new Character('\u03a3'));
    entities.put("Tau", new Character('\u03a4'));
    entities.put("Upsilon", new Character('\u03a5'));
    entities.put("Phi", new Character('\u03a6'));
    entities.put("Chi", new Character('\u03a7'));
    entities.put("Psi", new Character('\u03a8'));
    entities.put("Omega", new Character('\u03a9'));
    // Lower case runs from U+03B1 to U+03C9 with no gap; "sigmaf" at U+03C2 sits between "rho" and
    // "sigma".
    entities.put("alpha", new Character('\u03b1'));
    entities.put("beta", new Character('\u03b2'));
    entities.put("gamma", new Character('\u03b3'));
    entities.put("delta", new Character('\u03b4'));
    entities.put("epsilon", new Character('\u03b5'));
    entities.put("zeta", new Character('\u03b6'));
    entities.put("eta", new Character('\u03b7'));
    entities.put("theta", new Character('\u03b8'));
    entities.put("iota", new Character('\u03b9'));
    entities.put("kappa", new Character('\u03ba'));
    entities.put("lambda", new Character('\u03bb'));
    entities.put("mu", new Character('\u03bc'));
    entities.put("nu", new Character('\u03bd'));
    entities.put("xi", new Character('\u03be'));
    entities.put("omicron", new Character('\u03bf'));
    entities.put("pi", new Character('\u03c0'));
    entities.put("rho", new Character('\u03c1'));
    entities.put("sigmaf", new Character('\u03c2'));
    entities.put("sigma", new Character('\u03c3'));
    entities.put("tau", new Character('\u03c4'));
    entities.put("upsilon", new Character('\u03c5'));
    entities.put("phi", new Character('\u03c6'));
    entities.put("chi", new Character('\u03c7'));
    entities.put("psi", new Character('\u03c8'));
    entities.put("omega", new Character('\u03c9'));
    entities.put("thetasym", new Character('\u03d1'));
    entities.put("upsih", new Character('\u03d2'));
    entities.put("piv", new Character('\u03d6'));
    // Entries from U+2002 to U+2044 in ascending order.
    entities.put("ensp", new Character('\u2002'));
    entities.put("emsp", new Character('\u2003'));
    entities.put("thinsp", new Character('\u2009'));
    entities.put("zwnj", new Character('\u200c'));
    entities.put("zwj", new Character('\u200d'));
    entities.put("lrm", new Character('\u200e'));
    entities.put("rlm", new Character('\u200f'));
    entities.put("ndash", new Character('\u2013'));
    entities.put("mdash", new Character('\u2014'));
    entities.put("lsquo", new Character('\u2018'));
    entities.put("rsquo", new Character('\u2019'));
    entities.put("sbquo", new Character('\u201a'));
    entities.put("ldquo", new Character('\u201c'));
    entities.put("rdquo", new Character('\u201d'));
    entities.put("bdquo", new Character('\u201e'));
    entities.put("dagger", new Character('\u2020'));
    entities.put("Dagger", new Character('\u2021'));
    entities.put("bull", new Character('\u2022'));
    entities.put("hellip", new Character('\u2026'));
    entities.put("permil", new Character('\u2030'));
    entities.put("prime", new Character('\u2032'));
    entities.put("Prime", new Character('\u2033'));
    entities.put("lsaquo", new Character('\u2039'));
    entities.put("rsaquo", new Character('\u203a'));
    entities.put("oline", new Character('\u203e'));
    entities.put("frasl", new Character('\u2044'));
    entities.put("euro", new Character('\u20ac'));
    entities.put("image", new Character('\u2111'));
    entities.put("weierp", new Character('\u2118'));
    entities.put("real", new Character('\u211c'));
    entities.put("trade", new Character('\u2122'));
    entities.put("alefsym", new Character('\u2135'));
    // Entries from U+2190 to U+21D4, single and double forms in two ascending runs.
    entities.put("larr", new Character('\u2190'));
    entities.put("uarr", new Character('\u2191'));
    entities.put("rarr", new Character('\u2192'));
    entities.put("darr", new Character('\u2193'));
    entities.put("harr", new Character('\u2194'));
    entities.put("crarr", new Character('\u21b5'));
    entities.put("lArr", new Character('\u21d0'));
    entities.put("uArr", new Character('\u21d1'));
    entities.put("rArr", new Character('\u21d2'));
    entities.put("dArr", new Character('\u21d3'));
    entities.put("hArr", new Character('\u21d4'));
    // Entries from U+2200 to U+232A in ascending code point order.
    entities.put("forall", new Character('\u2200'));
    entities.put("part", new Character('\u2202'));
    entities.put("exist", new Character('\u2203'));
    entities.put("empty", new Character('\u2205'));
    entities.put("nabla", new Character('\u2207'));
    entities.put("isin", new Character('\u2208'));
    entities.put("notin", new Character('\u2209'));
    entities.put("ni", new Character('\u220b'));
    entities.put("prod", new Character('\u220f'));
    entities.put("sum", new Character('\u2211'));
    entities.put("minus", new Character('\u2212'));
    entities.put("lowast", new Character('\u2217'));
    entities.put("radic", new Character('\u221a'));
    entities.put("prop", new Character('\u221d'));
    entities.put("infin", new Character('\u221e'));
    entities.put("ang", new Character('\u2220'));
    entities.put("and", new Character('\u2227'));
    entities.put("or", new Character('\u2228'));
    entities.put("cap", new Character('\u2229'));
    entities.put("cup", new Character('\u222a'));
    entities.put("int", new Character('\u222b'));
    entities.put("there4", new Character('\u2234'));
    entities.put("sim", new Character('\u223c'));
    entities.put("cong", new Character('\u2245'));
    entities.put("asymp", new Character('\u2248'));
    entities.put("ne", new Character('\u2260'));
    entities.put("equiv", new Character('\u2261'));
    entities.put("le", new Character('\u2264'));
    entities.put("ge", new Character('\u2265'));
    entities.put("sub", new Character('\u2282'));
    entities.put("sup", new Character('\u2283'));
    entities.put("nsub", new Character('\u2284'));
    entities.put("sube", new Character('\u2286'));
    entities.put("supe", new Character('\u2287'));
    entities.put("oplus", new Character('\u2295'));
    entities.put("otimes", new Character('\u2297'));
    entities.put("perp", new Character('\u22a5'));
    entities.put("sdot", new Character('\u22c5'));
    entities.put("lceil", new Character('\u2308'));
    entities.put("rceil", new Character('\u2309'));
    entities.put("lfloor", new Character('\u230a'));
    entities.put("rfloor", new Character('\u230b'));
    entities.put("lang", new Character('\u2329'));
    entities.put("rang", new Character('\u232a'));
    // A new key is reachable by decode only if it starts with an ASCII letter and holds only ASCII
    // letters and digits, since no other chars are ever scanned into a name.
    entities.put("loz", new Character('\u25ca'));
    entities.put("spades", new Character('\u2660'));
    entities.put("clubs", new Character('\u2663'));
    entities.put("hearts", new Character('\u2665'));
    entities.put("diams", new Character('\u2666'));
  }

  /**
   * Returns null for null, the same String instance when there is no '&', and otherwise a newly
   * built string. For example "x &lt; y &foo; &#38;" gives "x < y &foo; &#38;": "lt" is known and
   * ends in ';', "foo" is unknown, and '#' is not a letter.
   */
  public static String decode(String text)
  {
    if (text == null)
    {
      return null;
    }

    // Fast path: without an '&' nothing can change, so no buffer is built and no copy is made.
    if (text.indexOf("&") == -1)
    {
      return text;
    }
    StringBuffer out;
    try {
      int length = text.length();
      // Output is never longer than input, because each replacement consumes at least three chars
      // ('&', a letter and ';') and writes one, so this initial capacity is always enough.
      out = new StringBuffer(length);

      int k = 0;
      while (k < length)
      {
        // k always points at the next unread char, and c is appended at the end of the pass,
        // either as read or as the replacement chosen below.
        char c = text.charAt(k++);
        // an unterminated entity name leaves the '&' as it is
        entity:
        if (c == '&')
        {
          // j scans ahead from k without moving k, so a failed match leaves the name's chars to be
          // copied one by one on later passes, and a later '&' among them is tried again. For
          // example "&a&amp;" becomes "&a&".
          int j = k;

          // An '&' as the last char has nothing after it and is copied as is, so "a&" stays "a&".
          if (k < length)
          {
            // The first char after '&' must be an ASCII letter, so "& x" and "&#38;" fail here and
            // keep their '&'.
            if (isLetter(text.charAt(j++))) {
              while (true) {
                if (j < length)
                {
                  // j is incremented before the test, so on break it stands one past the char that
                  // ended the name, whether that char is ';' or anything else.
                  if (!isNameChar(text.charAt(j++)))
                  {
                    break;
                  }
                }
                else
                {
                  // If the input ends inside a name, the '&' is kept. For example "a&amp" comes
                  // back unchanged.
                  break entity;
                }
              }
              // Worked example "&amp;x": after '&', k is 1. The scan passes a, m, p and stops past
              // ';' with j at 5. The name is substring(1, 4), "amp", so c becomes '&' and k jumps
              // to 5, where 'x' is read next.
              if (text.charAt(j - 1) == ';')
              {
                // The name runs from just after '&' to just before ';'; digits are allowed after
                // the first letter, so "&sup2;" yields "sup2".
                String name = text.substring(k, j - 1);
                // The lookup is exact, so "&AMP;" finds nothing and is copied unchanged.
                Character replacement = (Character)entities.get(name);
                // An unknown name leaves c as '&' and k unchanged, so the name's text is copied
                // afterwards. For example "&foo;" stays "&foo;". With "&lt&gt;" the first name
                // ends at '&', not ';', so the result is "&lt>".
                if (replacement != null)
                {
                  c = replacement.charValue();
                  // k resumes just after ';', so the name and terminator are consumed and only the
                  // single replacement char is appended.
                  k = j;
                }
              }
            }
          }

        }

        out.append(c);
      }
    } catch (Exception e) {
      // Any exception during the scan returns the whole input unchanged rather than a partly
      // decoded buffer.
      return text;
    }

    return out.toString();
  }

  /**
   * Letters or digits may follow a name's first char; anything else, such as '_', '-' or '.', ends
   * the name, and only ';' lets it match.
   */
  private static boolean isNameChar(char c)
  {
    return (isLetter(c)) || (isDigit(c));
  }

  /**
   * Only A to Z and a to z count, so a name that starts with any other letter, such as 'é', leaves
   * its '&' as text.
   */
  private static boolean isLetter(char c) {
    return ((c >= 'a') && (c <= 'z')) || (
      (c >= 'A') && (c <= 'Z'));
  }

  /**
   * Only '0' to '9' count as digits.
   */
  private static boolean isDigit(char c)
  {
    return (c >= '0') && (c <= '9');
  }
}
