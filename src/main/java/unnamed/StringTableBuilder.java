/*
 * Walks a parsed SyncML message, or a device-info tree, and tallies how often each non-empty
 * string in it occurs. It then builds a StringTable holding only the strings whose repetition
 * makes a table reference shorter than writing them inline. A constructor performs the whole walk.
 * It reads the static enabled setting and, if that is on, creates two parallel vectors and
 * descends through the header, body commands, items, meta and credentials, sending every value
 * into addString. Numbers are counted as their decimal text, and most numeric helpers first drop
 * zero or non-positive values. build must be called exactly once after construction, because it
 * empties the vectors and sets them to null.
 */
package unnamed;

import java.util.Vector;

/**
 * Collects the strings of a message and counts how often each occurs,
 * so that frequently repeated strings can be placed in a string table.
 */
public final class StringTableBuilder {
  
  /**
   * strings and counts are parallel: counts at index i holds, as an Integer, how many times
   * strings at index i was seen. Both stay null when the builder is disabled.
   */
  private Vector strings = null;
  private Vector counts = null;
  /**
   * When false, the vectors are never created and no add method runs, so buildTable returns a
   * table holding only its version.
   */
  private boolean enabled = true;
  
  /**
   * The enabled flag comes from SyncMLDocument's static setting. The message is fully walked
   * inside the constructor, so by the time build is called, counting is finished.
   */
  public StringTableBuilder(SyncMLDocument msg) {
    this.enabled = SyncMLDocument.isEnabled();
    if (this.enabled) {
      strings = new Vector();
      counts = new Vector();
      addSyncML(msg);
    }
  }
  
  public StringTableBuilder(DevInfNode msg) {
    // Same rule as the SyncMLDocument constructor, using DevInfNode's setting.
    this.enabled = DevInfNode.isSupported();
    if (this.enabled) {
      strings = new Vector();
      counts = new Vector();
      addDevInf(msg);
    }
  }

  /**
   * The header is walked before the body, so header strings are seen first and come first in the
   * table, which keeps first-seen order.
   */
  private void addSyncML(SyncMLDocument msg) {
    addSyncHdr(msg.content);
    addSyncBody(msg.detail);
  }
  
  private void addSyncHdr(ParsedElement info) {
    if (info == null) return;
    
    addString(info.name);
    addString(info.value);
    addString(info.type);
    addIntToken(info.count);
    addItemReference(info.sourceNode);
    addItemRef(info.extraNode);
    addString(info.label);
    addCred(info.childNode);
    addMeta(info.listNode);
  }

  /**
   * Each body element is a Paginated command whose getKind value selects its handler. Nested
   * containers reach the same handlers again through their own switches.
   */
  private void addSyncBody(ItemList cmdlist) {
    if (cmdlist == null) return;
    
    Vector cmds;
    Paginated cmd;
    
    if ((cmds = cmdlist.elements) != null) {
      for (int i = 0; i < cmds.size(); i++) {
        // Every element of elements is cast to Paginated. Any other object throws
        // ClassCastException.
        cmd = (Paginated)cmds.elementAt(i);
        // The value of getKind() decides which concrete type the element is cast to. A value
        // with no case contributes nothing. A value whose case does not match the element's class
        // throws ClassCastException.
        switch (cmd.getKind()) {
          case 38:
            addGet((GetElement)cmd);
            break;
          case 24:
            addExec((ExecElement)cmd);
            break;
          case 9:
            addCopy((CopyAction)cmd);
            break;
          case 94:
            addStatus((StatusNode)cmd);
            break;
          case 1:
            addAlert((AlertNode)cmd);
            break;
          case 4:
            addAtomic((AtomicContainer)cmd);
            break;
          case 80:
            addResults((ResultItem)cmd);
            break;
          case 0:
            addAdd((AddCommand)cmd);
            break;
          case 77:
            addReplace((ReplaceCommand)cmd);
            break;
          case 84:
            addSequence((SequenceNode)cmd);
            break;
          case 17:
            addDelete((DeleteCommand)cmd);
            break;
          case 46:
            addMap((MapElement)cmd);
            break;
          case 75:
            addPut((PutNode)cmd);
            break;
          case 61:
            addMove((MoveAction)cmd);
            break;
          case 83:
            addSearch((SearchNode)cmd);
            break;
          case 99:
            addSync((SyncNode)cmd);
            break;
        }
      }
    }
  }

  /**
   * Values go in a fixed order: count and pageSize only if positive, then name, path, the ref
   * lists, credentials, challenge, status code and items.
   */
  private void addStatus(StatusNode status) {
    Vector vec;
    
    addIntToken(status.count);
    addString(status.name);
    addIntToken(status.pageSize);
    addString(status.path);
    // TargetRefs are counted before SourceRefs. A ref in both lists is counted twice.
    if ((vec = status.targetRefs) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addString((String)vec.elementAt(i));
      }
    }
    if ((vec = status.sourceRefs) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addString((String)vec.elementAt(i));
      }
    }
    addCred(status.body);
    addChal(status.header);
    // The status code goes through addIntValue, so it is counted even when it is zero or negative,
    // unlike the fields passed to addIntToken.
    addIntValue(status.getStatusCode());
    addItems(status.items); 
  }

  /**
   * A challenge contributes only the strings of its meta element.
   */
  private void addChal(ElementLink chal) {
    if (chal == null) return;
    
    addMeta(chal.element);
  }

  /**
   * Counts any int, zero and negatives included, as its decimal text. For example, -3 adds "-3".
   */
  private void addInt(int i) {
    addString(String.valueOf(i)); 
    
    return;
  }

  private void addDelete(DeleteCommand c) {
    addIntToken(c.index);
    addCred(c.command);
    addMeta(c.style);
    addItems(c.children);
  }

  /**
   * The index and numberOfChanges fields count only when positive. Credentials, meta and both item
   * refs are added before the nested commands.
   */
  private void addSync(SyncNode sync) {
    Vector vec;
    Paginated cmd;
    
    addIntToken(sync.index);
    addCred(sync.command);
    addMeta(sync.style);
    addItemReference(sync.owner);
    addItemRef(sync.detail);  
    addIntToken(sync.numberOfChanges);
    
    // Each element must be a Paginated whose getKind value matches its class, as in addSyncBody.
    if ((vec = sync.syncCommands) != null) {
      for (int i = 0; i < vec.size(); i++) {
        cmd = (Paginated)vec.elementAt(i);
        // This list accepts fewer kinds than addSyncBody. Commands whose value has no case here
        // are skipped silently.
        switch (cmd.getKind()) {
          case 0:
            addAdd((AddCommand)cmd);
            break;
          case 9:
            addCopy((CopyAction)cmd);
            break;
          case 61:
            addMove((MoveAction)cmd);
            break;
          case 77:
            addReplace((ReplaceCommand)cmd);
            break;
          case 4:
            addAtomic((AtomicContainer)cmd);
            break;
          case 84:
            addSequence((SequenceNode)cmd);
            break;
          case 17:
            addDelete((DeleteCommand)cmd);
            break;
        }
      }
    }
  }

  private void addReplace(ReplaceCommand c) {
    addCred(c.command);
    addMeta(c.style);
    addItems(c.children);
  }

  /**
   * The sequence's meta is counted before its children. Its switch accepts nested Sync and Map
   * commands but not Status, Results, Put or Search.
   */
  private void addSequence(SequenceNode sequence) {
    addMeta(sequence.style);
    Vector vec;
    Paginated cmd;
    
    if ((vec = sequence.sequenceCommands) != null) {
      for (int i = 0; i < vec.size(); i++) {
        cmd = (Paginated)vec.elementAt(i);
        switch (cmd.getKind()) {
          case 38:
            addGet((GetElement)cmd);
            break;
          case 24:
            addExec((ExecElement)cmd);
            break;
          case 9:
            addCopy((CopyAction)cmd);
            break;
          case 1:
            addAlert((AlertNode)cmd);
            break;
          case 0:
            addAdd((AddCommand)cmd);
            break;
          case 77:
            addReplace((ReplaceCommand)cmd);
            break;
          case 4:
            addAtomic((AtomicContainer)cmd);
            break;
          case 17:
            addDelete((DeleteCommand)cmd);
            break;
          case 46:
            addMap((MapElement)cmd);
            break;
          case 61:
            addMove((MoveAction)cmd);
            break;
          case 99:
            addSync((SyncNode)cmd);
            break;
        }
      }
    }
  }

  /**
   * Each element of map.elements must be an ItemHolder. Its styleInfo is walked like a full item
   * reference, filter included, and its listInfo like a plain tag/value ref.
   */
  private void addMap(MapElement map) {
    Vector vec;
    
    addIntToken(map.index);
    addItemReference(map.legend);
    addMeta(map.style);
    addCred(map.command);
    addItemRef(map.scale);  
    
    if ((vec = map.elements) != null) {
      for (int i = 0; i < vec.size(); i++) {
        ItemHolder mapItem = (ItemHolder)vec.elementAt(i);
        addItemReference(mapItem.styleInfo);
        addItemRef(mapItem.listInfo);
      }
    }
    
    return;
  }

  /**
   * The search items are cast to ItemRef, so only their tag and value count. The keyword, the page
   * settings and the config data follow them.
   */
  private void addSearch(SearchNode search) {
    Vector vec;
    
    addIntToken(search.index);
    addMeta(search.style);
    addCred(search.command);
    
    // Every element of search.items must be an ItemRef, or the cast throws ClassCastException.
    if ((vec = search.items) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addItemRef((ItemRef)vec.elementAt(i));
      }
    }
    
    addString(search.keyword);
    addItemReference(search.pageSettings);
    addData(search.config);
  }

  private void addResults(ResultItem results) {
    addIntToken(results.code);
    addString(results.title);
    addIntToken(results.count);
    addMeta(results.style);
    addString(results.url);
    addString(results.label);
    addItems(results.children);
  }

  private void addPut(PutNode put) {
    addIntToken(put.index);
    addString(put.value);
    addMeta(put.style);
    addItems(put.children);
    addCred(put.command);
  }

  private void addGet(GetElement get) {
    addIntToken(get.index);
    addString(get.url);
    addItems(get.children);
    addMeta(get.style);
    addCred(get.command);
  }

  private void addExec(ExecElement exec) {
    addIntToken(exec.index);
    addCred(exec.command);
    addMeta(exec.style);  
    addString(exec.body);  
    addItems(exec.children);
  }

  private void addCopy(CopyAction copy) {
    addIntToken(copy.index);
    addCred(copy.command);
    addMeta(copy.style);  
    addItems(copy.children);
  }

  /**
   * An Atomic may hold another Atomic, so the recursion depth follows the nesting depth of the
   * message.
   */
  private void addAtomic(AtomicContainer atomic) {
    addIntToken(atomic.index);
    addMeta(atomic.style);
    
    Vector vec;
    Paginated cmd;
    
    if ((vec = atomic.items) != null) {
      for (int i = 0; i < vec.size(); i++) {
        cmd = (Paginated)vec.elementAt(i);
        switch (cmd.getKind()) {
          case 38:
            addGet((GetElement)cmd);
            break;
          case 24:
            addExec((ExecElement)cmd);
            break;
          case 9:
            addCopy((CopyAction)cmd);
            break;
          case 1:
            addAlert((AlertNode)cmd);
            break;
          case 4:
            addAtomic((AtomicContainer)cmd);
            break;
          case 0:
            addAdd((AddCommand)cmd);
            break;
          case 77:
            addReplace((ReplaceCommand)cmd);
            break;
          case 61:
            addMove((MoveAction)cmd);
            break;
          case 17:
            addDelete((DeleteCommand)cmd);
            break;
          case 46:
            addMap((MapElement)cmd);
            break;
          case 99:
            addSync((SyncNode)cmd);
            break;
          case 84:
            addSequence((SequenceNode)cmd);
            break;
        }
      }
    }
  }

  private void addMove(MoveAction move) {
    addIntToken(move.index);
    addMeta(move.style);
    addCred(move.command);  
    addItems(move.children);
  }
  
  private void addAdd(AddCommand cmd) {
    addIntToken(cmd.index);
    addCred(cmd.command);
    addMeta(cmd.style);  
    addItems(cmd.children);
  }
  
  /**
   * The alert's int value is always turned into text and counted, even when it is zero.
   */
  private void addAlert(AlertNode alert) {
    addIntToken(alert.index);
    addCred(alert.command);  
    addString(String.valueOf(alert.getIntValue()));
    addString(alert.label);
    addItems(alert.children);
  }
  
  /**
   * A null item is ignored. Otherwise the target and source references, both parent texts, meta
   * and data are added in that order.
   */
  private void addItem(ComponentHolder info) {
    if (info == null) return;
    
    addItemReference(info.itemTarget);
    addItemRef(info.itemSource);
    addSourceParent(info.sourceParent);
    addTargetParent(info.targetParent);
    addMeta(info.itemMeta);
    addData(info.tabBar);
  }
  
  private void addTargetParent(ValueHolder nonce) {
    if (nonce == null) return;
    
    addString(nonce.text);
  }

  private void addSourceParent(ValueHolder ref) {
    if (ref == null) return;
    
    addString(ref.text);
  }
  
  /**
   * items must hold only ComponentHolder elements. Null elements are allowed, because addItem ignores
   * them.
   */
  private void addItems(Vector items) {
    if (items == null) return;

    ComponentHolder item;
    
    for (int i = 0; i < items.size(); i++) {
      item = (ComponentHolder)items.elementAt(i);
      addItem(item);
    }
  }
  
  /**
   * Credentials add their meta and then their data, and the data counts only when its child is a
   * DataLocation.
   */
  private void addCred(SlotBinder cred) {
    if (cred == null) return;
    
    addMeta(cred.primary);
    addData(cred.secondary);    
  }
  
  /**
   * Each meta field has its own filter. Format and count are skipped at 0, size at 0 only, text
   * fields when null or empty, and both max sizes unless they are positive.
   */
  private void addMeta(DataHolder body) {
    if (body == null) return;
   
    addCodePageToken(body.getFormat());
    addContentType(body.getName());

    addTokenForCode(body.getCount());
    addNonZeroInt(body.getSize());
    addDataLocation(body.getAnchor());
    addOptionalText(body.getVersion());
    addOptionalName(body.getNextNonce());
    addPositiveLong(body.getMaxMsgSize());
    addPositiveLongValue(body.getMaxObjSize());
    
    Vector vec;
    
    // Each element of the emis vector must be a String. Null or empty entries are dropped before
    // counting.
    if ((vec = body.getEmis()) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addOptionalString((String)vec.elementAt(i));
      }
    }
    // The mem value is counted once as plain text, and once more when it is positive.
    addMem(body.getMem());
  }

  /**
   * Because intValue goes through both helpers, a positive value adds two occurrences while zero
   * or a negative value adds one. For example, 5 adds "5" twice and 0 adds "0" once.
   */
  private void addMem(ConfigNode info) {
    if (info == null) return;
    
    addIntValue(info.intValue);
    addPositiveInt(info.intValue);
  }

  private void addPositiveInt(int i) {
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

  /**
   * Only zero is dropped here, so a negative size is still counted.
   */
  private void addNonZeroInt(int i) {
    if (i == 0) return;
    addString(String.valueOf(i));      
  }
  
  private void addContentType(String str) {
    if (str == null) return;

    // The XML device-info content type is tallied under its WBXML spelling, so both spellings add
    // up to one string.
    if (str.equals("application/vnd.syncml-devinf+xml")) {
      str = "application/vnd.syncml-devinf+wbxml";
    }
    addString(str);
  }
  
  /**
   * A tag of 0 is skipped. Otherwise the text that EncodingTable.nameOf returns for the tag is
   * counted, and addString drops it if it is null or empty.
   */
  private void addCodePageToken(int tag) {
    
    if (tag == 0) return;
    addString(EncodingTable.nameOf(tag));
  }
  
  /**
   * A code of 0 is skipped. Otherwise the name that MessageStatus.nameOf returns is counted.
   */
  private void addTokenForCode(int code) {
    if (code == 0) return;
    addString(MessageStatus.nameOf(code));
  }
  
  private void addItemRef(ItemRef ref) {
    if (ref == null) {
      return;
    }
    
    addString(ref.tag);
    addString(ref.value);
  }
  
  /**
   * Unlike addItemRef, this also walks the attached filter, whose header and body lead back into
   * addItem.
   */
  private void addItemReference(ItemReference reference) {
    if (reference == null) return;
    
    addString(reference.tag);
    addString(reference.value);
    addFilter(reference.element);
  }
  
  private void addFilter(ResourceNode filter) {
    if (filter == null) return;
    
    addField(filter.header);
    addRecord(filter.body);
    addString(filter.label); 
  }
  
  private void addField(NodeLink locInfo) {
    if (locInfo == null) return;
    
    addItem(locInfo.child);
  }
  
  private void addRecord(HeadingHolder record) {
    if (record == null) return;
    addItem(record.heading); 
  }
  
  /**
   * The device-info walk counts the six top-level strings, then the data stores, then the content
   * capabilities from links, then the extensions from parts.
   */
  private void addDevInf(DevInfNode msg) {
    addString(msg.address);
    addString(msg.date);
    addString(msg.type);
    addString(msg.status);
    addString(msg.title);
    addString(msg.phone);
    addEntries(msg.attachments);
    
    Vector vec;
    
    // Elements of links must be DevInfCtCap and elements of parts must be ListNode, or the casts
    // throw ClassCastException.
    if ((vec = msg.links) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addCtCap((DevInfCtCap)vec.elementAt(i));
      }
    }
    
    if ((vec = msg.parts) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addExt((ListNode)vec.elementAt(i));
      }
    }
  }
  
  private void addData(NodeRef anchor) {
    if (anchor == null) return;

    WbxmlNode value;
    
    // Only a child that is a DataLocation contributes strings; other WbxmlNode kinds are ignored.
    if (((value = anchor.child) != null) && (value instanceof DataLocation)) {
      addDataLocation((DataLocation)value);
    }
  }
    
  private void addDataLocation(DataLocation loc) {
    if (loc == null) return;
    addString(loc.name);
    addString(loc.value);
  }
  
  /**
   * Each capability type adds its ctType and then every property, and each property in turn adds
   * its params.
   */
  private void addCtCap(DevInfCtCap ctCap) {
    if (ctCap == null) return;

    Vector vec = ctCap.items;
    CtCapType type;
    Vector properties;
    
    // ctCap.items must be non-null, since it is read without a check.
    for (int i = 0; i < vec.size(); i++) {
      type = (CtCapType)vec.elementAt(i);
      addString(type.ctType);
      if ((properties = type.properties) != null) {
        for (int j = 0; j < properties.size(); j++) {
          addCtCapProperty((CtCapProperty)properties.elementAt(j));
        }
      }
    }
  } 
  
  private void addCtCapProperty(CtCapProperty r) {
    if (r == null) return;

    addString(r.propName);
    
    Vector vec;
    
    if ((vec = r.valEnums) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addString((String)vec.elementAt(i));
      }
    }
    addString(r.dataType);
    addIntToken(r.size);
    addString(r.displayName);
    
    if ((vec = r.params) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addCtCapParam((CtCapParam)vec.elementAt(i));
      }
    }
  }
  
  /**
   * There is no null check here, so every element of a property's params vector must be a non-null
   * CtCapParam.
   */
  private void addCtCapParam(CtCapParam f) {
    
    addString(f.paramName);
    
    Vector vec;
    
    if ((vec = f.valEnums) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addString((String)vec.elementAt(i));
      }
    }
    addString(f.dataType);
    addIntToken(f.size);
    addString(f.displayName);
  }
  
  private void addExt(ListNode list) {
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
      addEntry((DataStoreNode)entries.elementAt(i));
    }
    return;
  }

  /**
   * A data store adds its message, its table title, the cell and row pairs, the field pair, its
   * page settings and its set flags, in that order.
   */
  private void addEntry(DataStoreNode entry) {
    if (entry == null) {
      return;
    }
    
    addString(entry.message);
    addSingleString(entry.table);
    
    Vector vec;
    
    if ((vec = entry.cells) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addStringPair((ListEntry)vec.elementAt(i));
      }
    }
    
    addPairItem(entry.field);
    
    if ((vec = entry.rows) != null) {
      for (int i = 0; i < vec.size(); i++) {
        addParamPair((TxContentType)vec.elementAt(i));
      }
    }
    addLocalPair(entry.header);
    addBooleanFlags(entry.flagSet);
  }
  
  /**
   * Each true position is counted as the text of its index. For example, flags {false, true, true}
   * add "1" and "2". flags.flags must be non-null.
   */
  private void addBooleanFlags(FlagNode flags) {
    if (flags == null) {
      return;
    }
    
    boolean[] set = flags.flags;
    
    for (int i = 0; i < set.length; i++) {
      if (set[i]) {
        addString(String.valueOf(i));
      }
    }
  }
  
  /**
   * Both values count only when positive.
   */
  private void addLocalPair(QueryParams pair) {
    if (pair == null) return;

    addIntToken(pair.pageSize);
    addIntToken(pair.pageNumber);
  }
  
  private void addStringPair(ListEntry rx) {
    if (rx == null) {
      return;
    }
    
    addString(rx.title);
    addString(rx.summary);
    return;
  }

  private void addParamPair(TxContentType tx) {
    if (tx == null) {
      return;
    }
    
    addString(tx.title);
    addString(tx.value);
    return;
  }

  private void addPairItem(FieldNode txPref) {
    if (txPref == null) {
      return;
    }
    
    addString(txPref.name);
    addString(txPref.value);
    return;
  }
  
  private void addSingleString(ProfileData rxPref) {
    if (rxPref == null) return;
    addString(rxPref.title);
  }

  /**
   * Only positive values are counted, so 0 and negatives add nothing. For example, 7 adds "7".
   */
  private void addIntToken(int token) {
    if (token <= 0) return;
    addString(String.valueOf(token)); 
  }
  
  /**
   * Null and empty strings are ignored. Lookup uses Vector.indexOf, so it matches by equals in a
   * linear scan, and a new string is appended with a count of 1.
   */
  private void addString(String s) {
    if ((s == null) || (s.length() == 0)) return;
    
    int index;
    int count;
    
    if ((index = strings.indexOf(s)) == -1) {
      strings.addElement(s);
      counts.addElement(new Integer(1));
    } else {
      count = ((Integer)counts.elementAt(index)).intValue();
      counts.setElementAt(new Integer(count + 1), index);
    }
  }
  
  /**
   * build passes no table id, so the table holds only the selected repeated strings, in first-seen
   * order.
   */
  public final StringTable build(String packageVersion) {
    return buildTable(null, packageVersion);
  }
  
  /**
   * A non-null tableId is placed first without regard to its count. A disabled builder returns the
   * table with just its version.
   */
  private StringTable buildTable(String tableId, String version) {
    StringTable table = new StringTable(version);
    int count;
    String s;
    
    if (!enabled) {
      return table;
    }
    if (tableId != null) {
      table.addString(tableId);
    }
    for (int i = 0; i < strings.size(); i++) {
      s = (String)strings.elementAt(i);
      // With L the string length, the test reduces to L + 1 < count * (L - 1). A one-character
      // string never qualifies. A two-character string needs count 4: 15 < 16. A four-character
      // string needs count 2: 11 < 12.
      count = ((Integer)counts.elementAt(i)).intValue();
      // only table strings that are repeated and cheaper as references than inline
      if ((count != 1) && ((count * 3 + s.length() + 1) < (count * (s.length() + 1 + 1)))) {
        table.addString(s);
      }
    }
    // Both vectors are emptied and set to null. Any later build on an enabled builder therefore
    // hits a null vector, so each builder serves a single build.
    counts.removeAllElements();
    strings.removeAllElements();
    strings = null;
    counts = null;
    return table;
  }
}
