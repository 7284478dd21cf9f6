/*
 * Turns a WBXML byte array into a tree of node objects. The constructor reads the header in order
 * and picks a SyncML or DevInf token table from the public ID. parse then reads the body through
 * parseElement and readNext, which call each other, one level per nested element. current is the
 * cursor shared by addNode, popNode and addValue: elements whose token kind has a node class are
 * pushed and later popped, and text content becomes attributes of the current node. readByte turns
 * end of input into a 0 byte and sets endOfInput, which every loop checks so it can stop.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses one WBXML byte array into a WbxmlNode tree. The constructor reads the header and parse()
 * reads the body. Nested WBXML content is parsed by a separate instance.
 */
public final class WbxmlParser
{
  /**
   * The first header byte; when it is zero, no charset field is read.
   */
  private int publicIdRef = 0;
  /**
   * Either a numeric ID, or a string-table offset when hasStringPublicId is true; checkPublicId
   * turns the string form into the matching number.
   */
  private int publicId = 1;
  private int charset = 0;
  private boolean hasStringPublicId = false;
  /**
   * The current code page, set by a 0 byte followed by a page byte, and passed to tokenAt for
   * every tag.
   */
  private int tableOffset = 0;

  /**
   * root is the first node created; current is where the next node or value is attached.
   */
  private WbxmlNode root = null;
  private WbxmlNode current = null;

  private TokenTable tokenTable = null;
  /**
   * Holds one char per byte so that string references can index it directly.
   */
  private String stringTable;

  private InputStream input;
  /**
   * Once set, readByte returns only 0.
   */
  private boolean endOfInput = false;

  public WbxmlParser(byte[] bytes)
    throws Exception
  {
    this.endOfInput = false;
    this.input = new ByteArrayInputStream(bytes);
    this.stringTable = null;

    // Reading the header here means an unsupported public ID makes the constructor throw before
    // parse is ever called.
    readHeader();
  }

  public final void close()
  {
    try
    {
      // Close failures are ignored; the references below are dropped either way.
      this.input.close();
    } catch (Exception e) {
    }
    this.input = null;
    this.tokenTable = null;
    this.current = null;
    this.stringTable = null;
    this.root = null;
  }

  private void readHeader()
    throws Exception
  {
    // The order is fixed: first byte, public ID, optional charset, then the string table. The
    // table must be read before checkPublicId, which looks up a string ID in it.
    this.publicIdRef = readByte();
    readVersion();
    if (this.publicIdRef != 0)
      readCharset();
    readStringTable();

    if (!checkPublicId())
      throw new Exception("Unsupport's PUBLICID : " + this.publicId + " : " + this.hasStringPublicId);
  }

  public final WbxmlNode parse()
    throws Exception
  {
    try
    {
      int i;
      // Only the first body byte is checked here. Every exception below, runtime ones included, is
      // replaced by one generic message.
      switch (i = readByte()) {
      case 67:
        throw new RuntimeException("Unsupport PI");
      default:
        parseElement(i);
      }
    } catch (Exception e) {
      throw new Exception("数据传输有错!");
    }
    return this.root;
  }

  private void parseElement(int tag)
    throws Exception
  {
    TypedValue content = null;
    WbxmlNode treeNode = null;
    StyleEntry tagToken;

    // At end of input, no node is created.
    if (this.endOfInput) {
      return;
    }

    // a zero byte selects the code page given by the next byte
    while ((tag == 0) && (!this.endOfInput))
    {
      this.tableOffset = readByte();
      tag = readByte();
    }

    // readTag resolves the low six bits in the current code page and skips any attributes.
    TokenHolder holder = readTag(tag);
    // Literal tags have no token and fall back to SyncMLTags.defaultEntry.
    tagToken = holder.token == null ? SyncMLTags.defaultEntry : 
      holder.token;
    // null for kinds with no node class. Their content then becomes an attribute of the enclosing
    // node, and nothing is pushed.
    treeNode = createNode(tagToken);
    if (treeNode != null) {
      addNode(tagToken.kind, treeNode);
    }
    // bit 0x40 marks an element that has content
    if ((tag & 0x40) != 0)
    {
      // For example, tag byte 69 has bit 0x40 set and token index 5. Its content is read until
      // readNext returns null at byte 1 or at end of input.
      while ((content = readNext()) != null)
        if (!content.isNull()) {
          if (tagToken.kind == 14) {
            // Kind 14 content is a whole WBXML document when an ancestor declares the devinf wbxml
            // type. Its root, when it has a node class, is attached here, and popNode then returns
            // current to this element.
            if (isDevInfoContent()) {
              // The nested parser has its own header, string table and code page, so the outer
              // parser's state is untouched.
              WbxmlParser nestedParser = new WbxmlParser(content.getBytes());
              nestedParser.parse();
              if (nestedParser.root != null) {
                addNode(14, nestedParser
                  .root);
                popNode();
              }
            } else {
              addValue(14, content.getText());
            }
          } else {
            addValue(tagToken.kind, content.getText());
          }
        }
    }
    else {
      // An element without content still records an empty value under its kind.
      addValue(tagToken.kind, "");
    }

    // Pops only when this element pushed a node, keeping current balanced with nesting.
    if (treeNode != null) popNode();
  }

  private TokenHolder readTag(int tag)
    throws Exception
  {
    TokenHolder holder = new TokenHolder();
    // These four values are byte 4 with every combination of bits 0x40 and 0x80, so every literal
    // tag form is caught before tokenAt.
    switch (tag) {
    case 4:
    case 68:
    case 132:
    case 196:
      // literal tag: its name reference is read and skipped
      readStringRef();
      break;
    default:
      holder.token = this.tokenTable.tokenAt(tag & 0x3F, 
        this.tableOffset);
      break;
    }

    // Bit 0x80 means attributes follow; they are consumed, not stored.
    if ((tag & 0x80) != 0)
      skipExtensions();
    return holder;
  }

  private TypedValue readToken(int token)
    throws IOException
  {
    // 128–130 carry a multi-byte integer, 64–66 an inline string, 192–194 nothing, and 195 a
    // length-prefixed byte block. Any other byte throws.
    switch (token) {
    case 128:
    case 129:
    case 130:
      // The integer is kept as decimal text, for example 300 becomes "300".
      return new TypedValue(token, new Integer(readMbUint()).toString());
    case 64:
    case 65:
    case 66:
      return new TypedValue(token, readInlineString());
    case 192:
    case 193:
    case 194:
      return new TypedValue(token);
    case 195:
      return new TypedValue(token, readOpaque());
    }
    throw new IOException("illegal id!");
  }

  private TypedValue readNext()
    throws Exception
  {
    int i;
    // Page-switch pairs are consumed here, so the byte checked below is always a real token.
    while (((i = readByte()) == 0) && (!this.endOfInput))
    {
      this.tableOffset = readByte();
    }

    if (this.endOfInput) {
      return null;
    }

    switch (i) {
    // Byte 1 ends the element's content. Byte 2 gives one character from a multi-byte integer, 3
    // an inline string, and 131 a string-table reference.
    case 1:
      return null;
    case 2:
      return new TypedValue(i, new StringBuffer().append((char)readMbUint())
        .toString());
    case 3:
      return new TypedValue(i, readInlineString());
    case 64:
    case 65:
    case 66:
    case 128:
    case 129:
    case 130:
    case 192:
    case 193:
    case 194:
    case 195:
      return readToken(i);
    case 67:
      throw new RuntimeException("PI curr. not supp.");
    case 131:
      return new TypedValue(i, readStringRef());
    }
    // Any other byte starts a child element, which is parsed in full before this returns a
    // no-argument TypedValue.
    parseElement(i);
    return new TypedValue();
  }

  /**
   * Consumes bytes up to the byte 1 that ends the attribute list, or to the end of input. A 0 byte
   * is followed by a page byte.
   */
  private void skipExtensions()
    throws IOException
  {
    // Each attribute start byte is followed by value bytes. These go through the same readers so
    // their payload bytes are not taken for the next attribute start.
    int i = readByte();
    while ((i != 1) && (!this.endOfInput)) {
      if (i == 0) {
        readByte();
        i = readByte();
      } else {
        i = readByte();
        StringBuffer buffer = new StringBuffer();
        for (; (!this.endOfInput) && ((i > 128) || (i == 2) || (i == 0) || 
          (i == 3) || (i == 131) || (
          (i >= 64) && (i <= 66)) || (
          (i >= 128) && (i <= 130))); i = readByte())
          switch (i) {
          case 64:
          case 65:
          case 66:
          case 128:
          case 129:
          case 130:
          case 192:
          case 193:
          case 194:
          case 195:
            buffer.append(readToken(i).getText());
            break;
          case 2:
            buffer.append((char)readMbUint());
            break;
          case 3:
            buffer.append(readInlineString());
            break;
          case 131:
            buffer.append(readStringRef());
            break;
          case 0:
            readByte();
            readByte();
            break;
          default:
            buffer.append(i);
          }
      }
    }
  }

  private boolean checkPublicId() throws IOException
  {
    // Numeric ID 1 is rejected. Three numeric IDs select DevInfoFields and three select
    // SyncMLTags; anything else fails.
    if ((this.publicId == 1) && (!this.hasStringPublicId)) {
      return false;
    }

    if (!this.hasStringPublicId) {
      if ((this.publicId == 4050) || (this.publicId == 4052) || 
        (this.publicId == 4611))
        this.tokenTable = new DevInfoFields();
      else if ((this.publicId == 4049) || (this.publicId == 4051) || 
        (this.publicId == 4609))
        this.tokenTable = new SyncMLTags();
      else
        return false;
    } else {
      // A string ID is matched exactly and replaced by the number the code pairs with it, so later
      // code sees only numbers.
      String str = stringAt(this.publicId);
      if (str.equals("-//SYNCML//DTD DevInf 1.0//EN")) {
        this.tokenTable = new DevInfoFields();
        this.publicId = 4050;
      } else if (str.equals("-//SYNCML//DTD DevInf 1.1//EN")) {
        this.tokenTable = new DevInfoFields();
        this.publicId = 4052;
      } else if (str.equals("-//SYNCML//DTD DevInf 1.2//EN")) {
        this.tokenTable = new DevInfoFields();
        this.publicId = 4611;
      } else if (str.equals("-//SYNCML//DTD SyncML 1.0//EN")) {
        this.tokenTable = new SyncMLTags();
        this.publicId = 4049;
      } else if (str.equals("-//SYNCML//DTD SyncML 1.1//EN")) {
        this.tokenTable = new SyncMLTags();
        this.publicId = 4051;
      } else if (str.equals("-//SYNCML//DTD SyncML 1.2//EN")) {
        this.tokenTable = new SyncMLTags();
        this.publicId = 4609;
      } else {
        return false;
      }

    }

    return true;
  }

  private void readStringTable()
    throws IOException
  {
    // readLength keeps the size within the bytes left in the input.
    int i = readLength();
    byte[] bytes = new byte[i];
    for (int j = 0; j < i; j++) {
      bytes[j] = ((byte)readByte());
    }
    // One char per byte, since string references are byte offsets; stringAt decodes each entry as
    // UTF-8 whatever the charset field says. readLength has already bounded the size.
    this.stringTable = new String(bytes, "ISO-8859-1");
  }

  private void readCharset()
    throws IOException
  {
    // The charset code is stored but not used when decoding strings.
    this.charset = readMbUint();
    new StringBuffer().append("Parsed charset: ").append(this.charset)
      .toString();
  }

  private void addNode(int kind, WbxmlNode node)
  {
    // The first node becomes both root and current.
    if ((this.current == null) && (this.root == null)) {
      this.root = node;
      this.current = this.root;
      if ((this.root instanceof SyncMLDocument)) return;

    }
    else
    {
      if (this.current != null)
      {
        // The node is inserted under current by its kind and is handed current through addChild.
        // popNode later returns to it through getParent.
        this.current.insertChild(kind, node);
        node.addChild(this.current);
      }
      // If current has already been popped to null, the new node becomes current without being
      // attached anywhere.
      this.current = node;
    }
  }

  private void popNode() {
    // This relies on the link made in addNode; the root gives null here, which ends all attaching.
    this.current = this.current.getParent();
  }

  private void addValue(int kind, String value) {
    // Values that arrive while no node is current are dropped.
    if (this.current != null) this.current.setAttribute(kind, value);
  }

  private void readVersion()
    throws IOException
  {
    // A 0 here means the public ID is given as a string-table offset in the next integer.
    int i = readMbUint();
    if (i == 0) {
      this.hasStringPublicId = true;
      this.publicId = readMbUint();
    } else {
      this.hasStringPublicId = false;
      this.publicId = i;
    }
  }

  private int readByte()
    throws IOException
  {
    // Returns 0 after end of input, so callers must check endOfInput to tell real 0 bytes from the
    // end.
    if (this.endOfInput) {
      return 0;
    }
    int i = this.input.read();
    if (i == -1) {
      this.endOfInput = true;
      i = 0;
    }
    return i;
  }

  /**
   * Seven bits per byte, with the high bit meaning more bytes follow. For example, 0x81 0x20 gives
   * (1 << 7) | 0x20 = 160. At end of input it returns the bits read so far.
   */
  private int readMbUint()
    throws IOException
  {
    int j = 0;
    int i;
    do
    {
      i = readByte();
      if (this.endOfInput) break;
      // Long sequences shift high bits out of the int and can give a negative value, which
      // readLength rejects.
      j = j << 7 | i & 0x7F;
    }
    while ((i & 0x80) != 0);

    return j;
  }

  private int readLength()
    throws IOException
  {
    int i = readMbUint();
    // For a ByteArrayInputStream, available() is the number of unread bytes, so no block can claim
    // more data than is left.
    if ((i < 0) || (i > this.input.available())) {
      throw new IOException("illegal length!");
    }
    return i;
  }

  private byte[] readOpaque()
    throws IOException
  {
    int i = readLength();
    byte[] bytes = new byte[i];
    for (int j = 0; j < i; j++) {
      bytes[j] = ((byte)readByte());
    }
    return bytes;
  }

  private String readInlineString()
    throws IOException
  {
    ByteArrayOutputStream buffer = 
      new ByteArrayOutputStream();

    int i = 0;
    // Reads the stream directly, not through readByte, so end of input throws here instead of
    // setting endOfInput.
    while ((i = this.input.read()) != 0) {
      if (i == -1) {
        throw new IOException("Unexpected EOF");
      }
      buffer.write(i);
    }
    // Decoded with the platform's default charset.
    return buffer.toString();
  }

  private String readStringRef()
    throws IOException
  {
    int i = readMbUint();
    return stringAt(i);
  }

  private String stringAt(int offset) throws IOException {
    // An offset equal to the length is allowed and gives "". Offsets index bytes of the table; for
    // example, in "ab\0cd", offset 3 gives "cd".
    if ((offset < 0) || (offset > this.stringTable.length())) {
      throw new IllegalArgumentException("illegal string offset!");
    }
    // The entry ends at the next 0 char, or at the end of the table if there is none.
    int i = this.stringTable.indexOf(0, offset);
    if (i < 0) {
      i = this.stringTable.length();
    }

    // Turns the one-char-per-byte text back into bytes, then decodes them as UTF-8.
    return new String(this.stringTable.substring(offset, i).getBytes("ISO-8859-1"), "UTF-8");
  }

  // walks up the parents until a content type is found
  private boolean isDevInfoContent() {
    DataHolder dataHolder;
    String name;
    // Starts at current's parent. The nearest ancestor whose meta has a name decides the answer,
    // even if a farther ancestor names the devinf type.
    WbxmlNode treeNode = this.current;
    do {
      if ((treeNode = treeNode.getParent()) == null) {
        return false;
      }

      dataHolder = null;
      if ((treeNode instanceof ComponentHolder)) {
        dataHolder = ((ComponentHolder)treeNode).itemMeta;
      }
      else if ((treeNode instanceof FormItem)) {
        dataHolder = ((FormItem)treeNode).getMeta();
      }
    }
    while ((dataHolder == null) || ((name = dataHolder.getName()) == null));

    return name.equals("application/vnd.syncml-devinf+wbxml");
  }

  private WbxmlNode createNode(StyleEntry entry)
  {
    // readTag can give a null token, so a null entry yields no node.
    if (entry == null)
      return null;
    WbxmlNode node;
    switch (entry.kind)
    {
    case 109:
      node = new TxContentType();
      break;
    case 40:
      node = new ComponentHolder();
      break;
    case 91:
      node = new ItemRef();
      break;
    case 101:
      node = new FlagNode();
      break;
    case 25:
      node = new ListNode();
      break;
    case 82:
      node = new ListEntry();
      break;
    case 28:
      node = new NamedNode();
      break;
    case 75:
      node = new PutNode();
      break;
    case 56:
      node = new ConfigNode();
      break;
    case 81:
      node = new ProfileData();
      break;
    case 14:
      node = new NodeRef();
      break;
    case 17:
      node = new DeleteCommand();
      break;
    case 38:
      node = new GetElement();
      break;
    case 46:
      node = new MapElement();
      break;
    case 9:
      node = new CopyAction();
      break;
    case 22:
      node = new QueryParams();
      break;
    case 100:
      node = new ItemList();
      break;
    case 19:
      node = new DevInfNode();
      break;
    case 11:
      node = new SlotBinder();
      break;
    case 30:
      node = new TextElement();
      break;
    case 2:
      node = new DataLocation();
      break;
    case 12:
      // Kind 12 becomes DataStoreCtCap under a DataStoreNode and DevInfCtCap everywhere else.
      if ((this.current != null) && (this.current instanceof DataStoreNode))
        node = new DataStoreCtCap();
      else
        node = new DevInfCtCap();
      break;
    case 47:
      node = new ItemHolder();
      break;
    case 94:
      node = new StatusNode();
      break;
    case 58:
      node = new MetInf();
      break;
    case 84:
      node = new SequenceNode();
      break;
    case 15:
      node = new DataStoreNode();
      break;
    case 99:
      node = new SyncNode();
      break;
    case 72:
      node = new TagElement();
      break;
    case 80:
      node = new ResultItem();
      break;
    case 24:
      node = new ExecElement();
      break;
    case 26:
      node = new NodeLink();
      break;
    case 83:
      node = new SearchNode();
      break;
    case 102:
      node = new ParsedElement();
      break;
    case 57:
      node = new DataHolder();
      break;
    case 105:
      node = new ItemReference();
      break;
    case 77:
      node = new ReplaceCommand();
      break;
    case 108:
      node = new FieldNode();
      break;
    case 5:
      node = new ElementLink();
      break;
    case 103:
      node = new SyncMLDocument();
      break;
    case 74:
      node = new ParsedItem();
      break;
    case 1:
      node = new AlertNode();
      break;
    case 4:
      node = new AtomicContainer();
      break;
    case 0:
      node = new AddCommand();
      break;
    // Kinds not listed here get no node; their values go to the enclosing node instead.
    default:
      return null;
    }

    return node;
  }
}
