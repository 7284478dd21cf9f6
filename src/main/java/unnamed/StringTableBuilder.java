package unnamed;

import java.util.Vector;

/**
 * Collects the strings of a message and counts how often each occurs,
 * so that frequently repeated strings can be placed in a string table.
 */
public final class StringTableBuilder {
  
  private Vector strings = null;
  private Vector counts = null;
  private boolean enabled = true;
  
  public StringTableBuilder(DevInfoMessage msg) {
    // enabled is fixed at construction from the message class's static setting. When it is false,
    // no vectors are allocated and the message is not walked.
    this.enabled = DevInfoMessage.useStringTable();
    if (this.enabled) {
      strings = new Vector();
      counts = new Vector();
      addDevInfoMessage(msg);
    }
  }
  
  public StringTableBuilder(SyncMessage msg) {
    // Same rule as the DevInfoMessage constructor, using SyncMessage's setting.
    this.enabled = SyncMessage.useStringTable();
    if (this.enabled) {
      strings = new Vector();
      counts = new Vector();
      addSyncMessage(msg);
    }
  }

  /**
   * content is walked before detail, which fixes the first-seen order of their strings.
   */
  private void addDevInfoMessage(DevInfoMessage msg) {
    addDevInfo(msg.content);
    addDevInfo(msg.detail);
  }
  
  private void addDevInfo(DevInfo info) {
    if (info == null) return;
    
    addString(info.name);
    addString(info.value);
    addString(info.type);
    addIntToken(info.count);
    addSourceInfo(info.sourceNode);
    addFileInfo(info.extraNode);
    addString(info.label);
    addSourceRef(info.childNode);
    addCommandList(info.listNode);
  }

  private void addCommandList(CommandList cmdlist) {
    if (cmdlist == null) return;
    
    Vector cmds;
    SyncCommand cmd;
    
    if ((cmds = cmdlist.elements) != null) {
      for (int i = 0; i < cmds.size(); i++) {
        // Every element of elements is cast to SyncCommand. Any other object throws
        // ClassCastException.
        cmd = (SyncCommand)cmds.elementAt(i);
        // The value of getPageSize() decides which concrete type the element is cast to. A value
        // with no case contributes nothing. A value whose case does not match the element's class
        // throws ClassCastException.
        switch (cmd.getPageSize()) {
          case 38:
            addMoveCommand((MoveCommand)cmd);
            break;
          case 24:
            addAddCommand((AddCommand)cmd);
            break;
          case 9:
            addStatusCommand((StatusCommand)cmd);
            break;
          case 94:
            addPutCommand((PutCommand)cmd);
            break;
          case 1:
            addItem((ItemCommand)cmd);
            break;
          case 4:
            addSequenceBody((SequenceCommand)cmd);
            break;
          case 80:
            addExecCommand((ExecCommand)cmd);
            break;
          case 0:
            addGenericCommand((GenericCommand)cmd);
            break;
          case 77:
            addAlertCommand((AlertCommand)cmd);
            break;
          case 84:
            addSyncCommand((SyncCommand2)cmd);
            break;
          case 17:
            addReplaceCommand((ReplaceCommand)cmd);
            break;
          case 46:
            addSearchCommand((SearchCommand)cmd);
            break;
          case 75:
            addCopyCommand((CopyCommand)cmd);
            break;
          case 61:
            addMapCommand((MapCommand)cmd);
            break;
          case 83:
            addSyncCommandBody((SyncCommandBody)cmd);
            break;
          case 99:
            addSequence((SequenceBlock)cmd);
            break;
        }
      }
    }
  }

  private void addPutCommand(PutCommand pc) {
    Vector vec;
    
    addIntToken(pc.count);
    addString(pc.name);
    addIntToken(pc.pageSize);
    addString(pc.path);
    // Added keys are counted before removed keys. A key in both lists is counted twice.
    if ((vec = pc.addKeys) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addString((String)vec.elementAt(i));
      }
    }
    if ((vec = pc.removeKeys) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addString((String)vec.elementAt(i));
      }
    }
    addSyncCommandBody(pc.body);
    addMetaInfo(pc.header);
    addMetaWrapper(pc.getPageSize2());
    addItems(pc.items); 
  }

  private void addMetaWrapper(MetaWrapper mw) {
    if (mw == null) return;
    
    addMetaInfo(mw.element);
  }

  private void addInt(int i) {
    addString(String.valueOf(i)); 
    
    return;
  }

  private void addReplaceCommand(ReplaceCommand c) {
    addIntToken(c.code);
    addFilter(c.filter);
    addDataAnchor(c.anchor);
    addMetaInfo(c.meta);
  }

  private void addSequence(SequenceBlock seq) {
    Vector vec;
    SyncCommand cmd;
    
    addIntToken(seq.code);
    addDataAnchor(seq.anchor);
    addMetaInfo(seq.meta);
    addFilter(seq.filter);
    addDataLocation(seq.location);  
    addIntToken(seq.count);
    
    if ((vec = seq.commands) != null) {
      for (int i = 0; i < vec.size(); i++) {
        cmd = (SyncCommand)vec.elementAt(i);
        // This list accepts fewer kinds than addCommandList. Commands whose value has no case here
        // are skipped silently.
        switch (cmd.getPageSize()) {
          case 0:
            addGenericCommand((GenericCommand)cmd);
            break;
          case 9:
            addStatusCommand((StatusCommand)cmd);
            break;
          case 61:
            addMapCommand((MapCommand)cmd);
            break;
          case 77:
            addAlertCommand((AlertCommand)cmd);
            break;
          case 4:
            addSequenceBody((SequenceCommand)cmd);
            break;
          case 84:
            addSyncCommand((SyncCommand2)cmd);
            break;
          case 17:
            addReplaceCommand((ReplaceCommand)cmd);
            break;
        }
      }
    }
  }

  private void addAlertCommand(AlertCommand c) {
    addFilter(c.filter);
    addDataAnchor(c.anchor);
    addMetaInfo(c.meta);
  }

  private void addSyncCommand(SyncCommand2 c2) {
    addMetaInfo(c2.meta);
    Vector vec;
    SyncCommand cmd;
    
    if ((vec = c2.commands) != null) {
      for (int i = 0; i < vec.size(); i++) {
        cmd = (SyncCommand)vec.elementAt(i);
        // No case exists here for the values 94, 80, 75 or 83, so those elements add no strings.
        switch (cmd.getPageSize()) {
          case 38:
            addMoveCommand((MoveCommand)cmd);
            break;
          case 24:
            addAddCommand((AddCommand)cmd);
            break;
          case 9:
            addStatusCommand((StatusCommand)cmd);
            break;
          case 1:
            addItem((ItemCommand)cmd);
            break;
          case 0:
            addGenericCommand((GenericCommand)cmd);
            break;
          case 77:
            addAlertCommand((AlertCommand)cmd);
            break;
          case 4:
            addSequenceBody((SequenceCommand)cmd);
            break;
          case 17:
            addReplaceCommand((ReplaceCommand)cmd);
            break;
          case 46:
            addSearchCommand((SearchCommand)cmd);
            break;
          case 61:
            addMapCommand((MapCommand)cmd);
            break;
          case 99:
            addSequence((SequenceBlock)cmd);
            break;
        }
      }
    }
  }

  private void addSearchCommand(SearchCommand sc) {
    Vector vec;
    
    addIntToken(sc.code);
    addDataAnchor(sc.secondAnchor);
    addMetaInfo(sc.meta);
    addFilter(sc.filter);
    addDataAnchor(sc.anchor);  
    
    if ((vec = sc.filters) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addFilter((Filter)vec.elementAt(i));
      }
    }
    
    return;
  }

  private void addFilter(Filter filter) {
    if (filter == null) return;
    
    addDataAnchor(filter.first);
    addDataAnchor(filter.second);  
  }

  private void addSyncCommandBody(SyncCommandBody scb) {
    Vector vec;
    
    addIntToken(scb.code);
    addMetaInfo(scb.meta);
    addFilter(scb.filter);
    
    if ((vec = scb.itemRefs) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addItemRef((ItemRef)vec.elementAt(i));
      }
    }
    
    addString(scb.label);
    addDataAnchor(scb.anchor);
    addAbstractValue(scb.value);
  }

  private void addExecCommand(ExecCommand ec) {
    addIntToken(ec.code);
    addString(ec.name);
    addIntToken(ec.size);
    addDataAnchor(ec.anchor);
    addString(ec.path);
    addString(ec.label);
    addItems(ec.items);
  }

  private void addCopyCommand(CopyCommand cc) {
    addIntToken(cc.code);
    addString(cc.label);
    addMetaInfo(cc.meta);
    addDataAnchor(cc.anchor);
    addFilter(cc.filter);
  }

  private void addMoveCommand(MoveCommand mc) {
    addIntToken(mc.code);
    addString(mc.label);
    addDataAnchor(mc.anchor);
    addMetaInfo(mc.meta);
    addFilter(mc.filter);
  }

  private void addAddCommand(AddCommand ac) {
    addIntToken(ac.code);
    addFilter(ac.filter);
    addDataAnchor(ac.anchor);  
    addString(ac.label);  
    addMetaInfo(ac.meta);
  }

  private void addStatusCommand(StatusCommand sc) {
    addIntToken(sc.code);
    addFilter(sc.filter);
    addMetaInfo(sc.meta);  
    addDataAnchor(sc.anchor);
  }

  private void addSequenceBody(SequenceCommand sqc) {
    addIntToken(sqc.code);
    addDataAnchor(sqc.anchor);
    
    Vector vec;
    SyncCommand cmd;
    
    if ((vec = sqc.commands) != null) {
      for (int i = 0; i < vec.size(); i++) {
        cmd = (SyncCommand)vec.elementAt(i);
        // Recursing into nested sequences and sync commands walks the whole tree. Stack depth
        // grows with how deeply the message nests commands.
        switch (cmd.getPageSize()) {
          case 38:
            addMoveCommand((MoveCommand)cmd);
            break;
          case 24:
            addAddCommand((AddCommand)cmd);
            break;
          case 9:
            addStatusCommand((StatusCommand)cmd);
            break;
          case 1:
            addItem((ItemCommand)cmd);
            break;
          case 4:
            addSequenceBody((SequenceCommand)cmd);
            break;
          case 0:
            addGenericCommand((GenericCommand)cmd);
            break;
          case 77:
            addAlertCommand((AlertCommand)cmd);
            break;
          case 61:
            addMapCommand((MapCommand)cmd);
            break;
          case 17:
            addReplaceCommand((ReplaceCommand)cmd);
            break;
          case 46:
            addSearchCommand((SearchCommand)cmd);
            break;
          case 99:
            addSequence((SequenceBlock)cmd);
            break;
          case 84:
            addSyncCommand((SyncCommand2)cmd);
            break;
        }
      }
    }
  }

  private void addMapCommand(MapCommand mc) {
    addIntToken(mc.code);
    addMetaInfo(mc.meta);
    addFilter(mc.filter);  
    addDataAnchor(mc.anchor);
  }
  
  private void addGenericCommand(GenericCommand cmd) {
    addIntToken(cmd.code);
    addFilter(cmd.filter);
    addMetaInfo(cmd.meta);  
    addDataAnchor(cmd.anchor);
  }
  
  private void addItem(ItemCommand ic) {
    addIntToken(ic.code);
    addFilter(ic.filter);  
    // Unlike addIntToken, this adds the value even when it is zero or negative.
    addString(String.valueOf(ic.getIntValue()));
    addString(ic.label);
    addDataAnchor(ic.anchor);
  }
  
  private void addMetaInfo(MetaInfo info) {
    if (info == null) return;
    
    addFilter(info.primaryView);
    addDataAnchor(info.listView);
    addSourceRef(info.buttonBar);
    addSourceRef(info.tabBar);
    addAbstractValue(info.dialog);
    addMetaWrapper(info.toolbar);
  }
  
  private void addNonce(Nonce nonce) {
    if (nonce == null) return;
    
    addString(nonce.text);
  }

  private void addSourceRef(SourceRef ref) {
    if (ref == null) return;
    
    addString(ref.text);
  }
  
  /**
   * items must hold only MetaInfo elements. Null elements are allowed, because addMetaInfo ignores
   * them.
   */
  private void addItems(Vector items) {
    if (items == null) return;

    MetaInfo item;
    
    for (int i = 0; i < items.size(); i++) {
      item = (MetaInfo)items.elementAt(i);
      addMetaInfo(item);
    }
  }
  
  private void addDataObject(DataObject obj) {
    if (obj == null) return;
    
    addDataAnchor(obj.primary);
    addDataAnchor(obj.secondary);    
  }
  
  private void addDeviceInfoBody(DeviceInfoBody body) {
    if (body == null) return;
   
    addContentType(body.getContentType());
    addContentType(body.getDataType());

    addString(body.getText());
    addNonZeroInt(body.getSize());
    addNonZeroInt(body.getMaxSize());
    addOptionalText(body.getVersion());
    addPositiveInt(body.getCount());
    addPositiveLong(body.getLength());
    
    Vector vec;
    
    if ((vec = body.getValues()) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addOptionalString((String)vec.elementAt(i));
      }
    }
    addAbstractValue(body.getAbstractValue());
  }

  private void addSourceInfo(SourceInfo info) {
    if (info == null) return;
    
    addIntValue(info.intValue);
    addPositiveInt(info.intValue);
  }

  private void addPositiveInt(int i) {
    // Zero and negative values are skipped here. addNonZeroInt skips only zero and still counts
    // negatives.
    if (i <= 0) return;
    
    addString(String.valueOf(i)); 
  }

  private void addIntValue(int v) {
    addString(String.valueOf(v));    
  }

  private void addOptionalString(String str) {
    if ((str == null) || (str.length() == 0)) return;
    addString(str);
  }

  private void addPositiveLong(long l) {

    if (l <= 0) return;
    addString(String.valueOf(l)); 
  }
  
  private void addPositiveLongValue(long v) {
    if (v <= 0) return;
    
    addString( String.valueOf(v));   
  }
  
  private void addOptionalText(String txt) {
    if ((txt == null) || (txt.length() == 0)) return;
    addString(txt);
  }

  private void addOptionalName(String string) {
    if ((string == null) || (string.length() == 0)) return;
    addString(string);
  }

  private void addNonZeroInt(int i) {
    if (i == 0) return;
    addString(String.valueOf(i));      
  }
  
  private void addContentType(String str) {
    if (str == null) return;

    // The XML content type is counted under its WBXML spelling, so both forms share one count and
    // one table entry.
    if (str.equals("application/vnd.syncml-devinf+xml")) {
      str = "application/vnd.syncml-devinf+wbxml";
    }
    addString(str);
  }
  
  private void addCodePageToken(int tag) {
    
    if (tag == 0) return;
    addString(CodePageTokens.nameOf(tag));
  }
  
  private void addTokenForCode(int code) {
    if (code == 0) return;
    addString(TokenLookup.nameOf(code));
  }
  
  private void addItemRef(ItemRef ref) {
    if (ref == null) {
      return;
    }
    
    addString(ref.tag);
    addString(ref.value);
  }
  
  private void addItemReference(ItemReference reference) {
    if (reference == null) return;
    
    addString(reference.tag);
    addString(reference.value);
    addMetaInfo(reference.element);
  }
  
  private void addFileInfo(FileInfo fi) {
    if (fi == null) return;
    
    addMetaInfo(fi.header);
    addDataAnchor(fi.body);
    addString(fi.label); 
  }
  
  private void addLocInfo(LocInfo locInfo) {
    if (locInfo == null) return;
    
    addDataLocation(locInfo.child);
  }
  
  private void addAbstractValue(AbstractValue val) {
    if (val == null) return;
    addMetaInfo(val.heading); 
  }
  
  /**
   * Fields are counted in a fixed order: header strings, then attachments, links and parts.
   */
  private void addSyncMessage(SyncMessage msg) {
    addString(msg.address);
    addString(msg.date);
    addString(msg.type);
    addString(msg.status);
    addString(msg.title);
    addString(msg.phone);
    addEntries(msg.attachments);
    
    Vector vec;
    
    if ((vec = msg.links) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addDataCollection((DataCollection)vec.elementAt(i));
      }
    }
    
    if ((vec = msg.parts) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addPropertyList((PropertyList)vec.elementAt(i));
      }
    }
  }
  
  /**
   * A null anchor, or one with no child, adds nothing.
   */
  private void addDataAnchor(DataAnchor anchor) {
    if (anchor == null) return;

    DataValue value;
    
    // Only a child that is a DataLocation contributes strings; other DataValue kinds are ignored.
    if (((value = anchor.child) != null) && (value instanceof DataLocation)) {
      addDataLocation((DataLocation)value);
    }
  }
    
  private void addDataLocation(DataLocation loc) {
    if (loc == null) return;
    addString(loc.name);
    addString(loc.value);
  }
  
  private void addDataCollection(DataCollection comp) {
    if (comp == null) return;

    Vector vec = comp.items;
    DataRecord record;
    Vector vec2;
    
    // comp.items must be non-null, since it is read without a check.
    for (int i = 0; i < vec.size(); i++) {
      record = (DataRecord)vec.elementAt(i);
      addString(record.name);
      if ((vec2 = record.items) != null) {
        for (int j = 0; j < vec2.size(); j++) {
          addRecord((Record)vec2.elementAt(j));
        }
      }
    }
  } 
  
  private void addRecord(Record r) {
    if (r == null) return;

    addString(r.title);
    
    Vector vec;
    
    if ((vec = r.tags) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addString((String)vec.elementAt(i));
      }
    }
    addString(r.url);
    addIntToken(r.count);
    addString(r.description);
    
    if ((vec = r.items) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addField((Field)vec.elementAt(i));
      }
    }
  }
  
  /**
   * f must be non-null. Unlike the other helpers, there is no null check here.
   */
  private void addField(Field f) {
    
    addString(f.name);
    
    Vector vec;
    
    if ((vec = f.lines) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addString((String)vec.elementAt(i));
      }
    }
    addString(f.url);
    addIntToken(f.count);
    addString(f.description);
  }
  
  private void addPropertyList(PropertyList list) {
    if (list == null) return;
    
    addString(list.name);
    
    Vector vec;
    
    if ((vec = list.items) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addString((String)vec.elementAt(i));
      }
    }
  }
  
  private void addEntries(Vector entries) {
    if (entries == null) {
      return;
    }
    
    for (int i = 0; i < entries.size(); i++) {
      addEntry((Entry)entries.elementAt(i));
    }
    return;
  }

  private void addEntry(Entry entry) {
    if (entry == null) {
      return;
    }
    
    addString(entry.message);
    addMetaInfo(entry.table);
    
    Vector vec;
    
    if ((vec = entry.cells) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addStringPair((StringPair)vec.elementAt(i));
      }
    }
    
    addPairItem(entry.field);
    
    if ((vec = entry.rows) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addParamPair((ParamPair)vec.elementAt(i));
      }
    }
    addAbstractValue(entry.header);
    addLocalPair(entry.flagSet);
  }
  
  private void addBooleanFlags(BooleanFlags flags) {
    if (flags == null) {
      return;
    }
    
    boolean[] set = flags.flags;
    
    // Each set flag adds its index as a decimal string, for example "0" and "2" for {true, false,
    // true}.
    for (int i = 0; i < set.length; i++) {
      if (set[i]) {
        addString(String.valueOf(i));
      }
    }
  }
  
  private void addLocalPair(LocalPair pair) {
    if (pair == null) return;

    addIntToken(pair.pageSize);
    addIntToken(pair.pageNumber);
  }
  
  private void addStringPair(StringPair sp) {
    if (sp == null) {
      return;
    }
    
    addString(sp.title);
    addString(sp.summary);
    return;
  }

  private void addParamPair(ParamPair pp) {
    if (pp == null) {
      return;
    }
    
    addString(pp.title);
    addString(pp.value);
    return;
  }

  private void addPairItem(PairItem pi) {
    if (pi == null) {
      return;
    }
    
    addString(pi.name);
    addString(pi.value);
    return;
  }
  
  private void addSingleString(SingleString ss) {
    if (ss == null) return;
    addString(ss.title);
  }

  /**
   * Integers are counted as their decimal text, so the token 5 and a string field "5" share one
   * entry. Zero and negative tokens are never counted.
   */
  private void addIntToken(int token) {
    if (token <= 0) return;
    addString(String.valueOf(token)); 
  }
  
  private void addString(String s) {
    // Null and empty strings are never counted, so callers need no checks of their own.
    if ((s == null) || (s.length() == 0)) return;
    
    int index;
    int count;
    
    // strings and counts are parallel vectors. counts[i] is always the number of times strings[i]
    // was added, and is at least 1. indexOf is a linear scan, so counting n distinct strings costs
    // O(n^2) equals() calls.
    if ((index = strings.indexOf(s)) == -1) {
      // New strings are appended, and the table is built in index order. The order of the add*
      // calls therefore decides the order of entries in the table.
      strings.addElement(s);
      // The count starts at 1 on first sight. Later sightings replace the Integer with one holding
      // the count plus one.
      counts.addElement(new Integer(1));
    } else {
      count = ((Integer)counts.elementAt(index)).intValue();
      counts.setElementAt(new Integer(count + 1), index);
    }
  }
  
  /**
   * Entry point. It returns the table for the counted strings and uses up this builder.
   */
  public final StringTable build(String packageVersion) {
    return buildTable(null, packageVersion);
  }
  
  private StringTable buildTable(String tableId, String version) {
    StringTable table = new StringTable(version);
    int count;
    String s;
    
    // When disabled, the vectors were never allocated. The table then holds only the version, not
    // even tableId.
    if (!enabled) {
      return table;
    }
    // The only caller, build, passes null, so tableId is never added here.
    if (tableId != null) {
      table.addString(tableId);
    }
    for (int i = 0; i < strings.size(); i++) {
      s = (String)strings.elementAt(i);
      count = ((Integer)counts.elementAt(i)).intValue();
      // only table strings that are repeated and cheaper as references than inline
      if ((count != 1) && ((count * 3 + s.length() + 1) < (count * (s.length() + 1 + 1)))) {
        table.addString(s);
      }
    }
    // After building, both vectors are set to null. A second build on an enabled builder fails
    // with a NullPointerException at strings.size(), so build must be called at most once.
    counts.removeAllElements();
    strings.removeAllElements();
    strings = null;
    counts = null;
    return table;
  }
}
