/*
 * Encodes a SyncML message tree as WBXML in two stages. The constructor picks a header identifier
 * from the protocol version and builds a string table from the whole message. It then walks header
 * and body depth-first, appending tag tokens, code-page switches, strings and end markers to an
 * in-memory buffer. Container commands (Atomic, Sequence, Sync and the body) dispatch on getKind()
 * and recurse into the same writers. send() comes after construction: it writes the fixed header
 * bytes, the string table length and bytes, then the buffered body to the output stream, and
 * releases buffer and table.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public final class SyncMlWriter {
	/**
	 * Receives every encoded element during construction; send copies it to the output after the
	 * string table, so nothing reaches the output before send.
	 */
	private ByteArrayOutputStream buffer = null;
	private String charset = "UTF-8";
	/**
	 * Code page of the last tag written. It starts at 0, so a first tag on page 0 needs no switch;
	 * writeCodeTag compares each tag's page against it.
	 */
	private int codePage = 0;
	private SyncMLDocument document;
	private ParsedElement header;
	private ItemList body;
	/**
	 * 0x1201 is 4609, the same value the constructor picks for unlisted versions; it is what send
	 * writes when the message has no header.
	 */
	private int wbxmlVersion = 0x1201;
	/**
	 * Stays null when the constructor returns early on a missing header.
	 */
	private StringTable stringTable = null;
	private OutputStream output = null;

	public SyncMlWriter(OutputStream out, SyncMLDocument message, String encoding) throws Exception {
		this.output = out;
		this.buffer = new ByteArrayOutputStream();
		this.charset = encoding;
		this.document = message;
		this.header = message.content;
		this.body = message.detail;
		// Returning here also skips writeEnvelope, so not even the outer SYNC_ML element is
		// encoded.
		if (this.header == null) {
			return;
		}

		// the public identifier written to the WBXML header follows the protocol version
		SyncMlWriter writer;
		int version;
		// Exact double comparison: only values equal to 1.0D or 1.1D select the first two
		// identifiers, and every other value, such as 1.2, gets 4609.
		if (this.header.asDouble() == 1.0D) {
			writer = this;
			version = 4049;
		} else if (this.header.asDouble() == 1.1D) {
			writer = this;
			version = 4051;
		} else {
			writer = this;
			version = 4609;
		}

		writer.wbxmlVersion = version;
		// The table must exist before writeEnvelope runs, because writeStr looks each string up in
		// it.
		StringTableBuilder builder = new StringTableBuilder(message);
		this.stringTable = builder.build(encoding);

		try {
			// Encoding runs inside the constructor, so a malformed tree (a null command entry, a
			// class that does not match its kind code) throws from construction and no writer is
			// returned.
			this.writeEnvelope();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The final writeEnd closes SYNC_ML after header and body, so every nested writer must close
	 * exactly what it opens or the element nesting shifts.
	 */
	private void writeEnvelope() throws Exception {
		this.writeTag(SyncMLTags.SYNC_ML);
		this.writeHeader();
		this.writeSyncBody();
		this.writeEnd();
	}

	/**
	 * The header's sourceNode fills TARGET and extraNode fills SOURCE. A count of 0 or below drops
	 * MSG_ID, and null or empty strings drop their elements.
	 */
	private void writeHeader() throws Exception {
		this.writeTag(SyncMLTags.SYNC_HDR);
		this.writeTaggedString(SyncMLTags.VER_DTD, this.header.name);
		this.writeTaggedString(SyncMLTags.VER_PROTO, this.header.value);
		this.writeTaggedString(SyncMLTags.SESSION_ID, this.header.type);
		this.writeTaggedInt(SyncMLTags.MSG_ID, this.header.count);
		this.writeTarget(this.header.sourceNode);
		this.writeSource(this.header.extraNode);
		this.writeTaggedString(SyncMLTags.RESP_URI, this.header.label);
		this.writeFlag(this.header.flagged);
		this.writeCred(this.header.childNode);
		this.writeMeta(this.header.listNode);
		this.writeEnd();
	}

	private void writeSyncBody() throws Exception {
		// A null body omits SYNC_BODY entirely, FINAL included; writeEnvelope still closes the
		// outer element.
		if (this.body == null) {
			return;
		}

		this.writeTag(SyncMLTags.SYNC_BODY);
		Vector commands;
		if ((commands = this.body.elements) != null) {
			// A null entry throws NullPointerException at getKind(), and an entry whose class does
			// not match its code throws ClassCastException; neither is caught here.
			for (int i = 0; i < commands.size(); i++) {
				Paginated command;
				// getKind() selects the command kind. Codes not listed are skipped without
				// output, and each container method accepts its own subset.
				switch ((command = (Paginated) commands.elementAt(i)).getKind()) {
					case 0:
						this.writeAdd((AddCommand) command);
						break;
					case 1:
						this.writeAlert((AlertNode) command);
						break;
					case 4:
						this.writeAtomic((AtomicContainer) command);
						break;
					case 9:
						this.writeCopy((CopyAction) command);
						break;
					case 17:
						this.writeDelete((DeleteCommand) command);
						break;
					case 24:
						this.writeExec((ExecElement) command);
						break;
					case 38:
						this.writeGet((GetElement) command);
						break;
					case 46:
						this.writeMap((MapElement) command);
						break;
					case 61:
						this.writeMove((MoveAction) command);
						break;
					case 75:
						this.writePut((PutNode) command);
						break;
					case 77:
						this.writeReplace((ReplaceCommand) command);
						break;
					case 80:
						this.writeResults((ResultItem) command);
						break;
					case 83:
						this.writeSearch((SearchNode) command);
						break;
					case 84:
						this.writeSequence((SequenceNode) command);
						break;
					case 94:
						this.writeStatus((StatusNode) command);
						break;
					case 99:
						this.writeSync((SyncNode) command);
				}
			}
		}

		// FINAL is an empty element placed after all commands, present only when body.loaded is
		// true.
		this.writeTaggedFlag(SyncMLTags.FINAL, this.body.loaded);
		this.writeEnd();
	}

	/**
	 * Writes a STATUS element. Every targetRefs entry becomes a TARGET_REF, then every sourceRefs
	 * entry becomes a SOURCE_REF, in list order.
	 */
	private void writeStatus(StatusNode status) throws Exception {
		this.writeTag(SyncMLTags.STATUS);
		// status.count becomes CMD_ID and status.pageSize becomes CMD_REF.
		this.writeCmdId(status.count);
		this.writeTaggedString(SyncMLTags.MSG_REF, status.name);
		this.writeCmdRef(status.pageSize);
		this.writeTaggedString(SyncMLTags.CMD, status.path);
		Vector refs;
		if ((refs = status.targetRefs) != null) {
			for (int i = 0; i < refs.size(); i++) {
				this.writeTaggedString(SyncMLTags.TARGET_REF, (String) refs.elementAt(i));
			}
		}

		if ((refs = status.sourceRefs) != null) {
			for (int i = 0; i < refs.size(); i++) {
				this.writeTaggedString(SyncMLTags.SOURCE_REF, (String) refs.elementAt(i));
			}
		}

		this.writeCred(status.body);
		this.writeChal(status.header);
		// The status code goes through writeIntValue, so DATA is written even for 0 or negative
		// codes, unlike the alert code in writeAlert.
		this.writeIntValue(status.getStatusCode());
		this.writeList(status.items);
		this.writeEnd();
	}

	/**
	 * A non-null auth whose element is null still writes an empty CHAL, because writeMeta skips
	 * null.
	 */
	private void writeChal(ElementLink auth) throws Exception {
		if (auth == null) {
			return;
		}

		this.writeTag(SyncMLTags.CHAL);
		this.writeMeta(auth.element);
		this.writeEnd();
	}

	private void writeIntValue(int value) throws Exception {
		this.writeTag(SyncMLTags.DATA);
		this.writeStr(Integer.toString(value));
		this.writeEnd();
	}

	/**
	 * ARCHIVE and SFT_DEL are empty flag elements, present only when their booleans are true.
	 */
	private void writeDelete(DeleteCommand delete) throws Exception {
		this.writeTag(SyncMLTags.DELETE);
		this.writeCmdId(delete.index);
		this.writeFlag(delete.enabled);
		this.writeTaggedFlag(SyncMLTags.ARCHIVE, delete.archive);
		this.writeTaggedFlag(SyncMLTags.SFT_DEL, delete.softDelete);
		this.writeCred(delete.command);
		this.writeMeta(delete.style);
		this.writeList(delete.children);
		this.writeEnd();
	}

	/**
	 * sync.owner fills TARGET and sync.detail fills SOURCE; nested commands come last, after
	 * NUMBER_OF_CHANGES.
	 */
	private void writeSync(SyncNode sync) throws Exception {
		this.writeTag(SyncMLTags.SYNC);
		this.writeCmdId(sync.index);
		this.writeFlag(sync.enabled);
		this.writeCred(sync.command);
		this.writeTarget(sync.owner);
		this.writeSource(sync.detail);
		this.writeMeta(sync.style);
		// Omitted when numberOfChanges is zero or negative.
		this.writeTaggedInt(SyncMLTags.NUMBER_OF_CHANGES, sync.numberOfChanges);
		Vector commands;
		// A Sync accepts only 7 codes, those for Add, Atomic, Copy, Delete, Move, Replace and
		// Sequence; an Alert, Get or nested Sync placed here is dropped without output.
		if ((commands = sync.syncCommands) != null) {
			for (int i = 0; i < commands.size(); i++) {
				Paginated command;
				switch ((command = (Paginated) commands.elementAt(i)).getKind()) {
					case 0:
						this.writeAdd((AddCommand) command);
						break;
					case 4:
						this.writeAtomic((AtomicContainer) command);
						break;
					case 9:
						this.writeCopy((CopyAction) command);
						break;
					case 17:
						this.writeDelete((DeleteCommand) command);
						break;
					case 61:
						this.writeMove((MoveAction) command);
						break;
					case 77:
						this.writeReplace((ReplaceCommand) command);
						break;
					case 84:
						this.writeSequence((SequenceNode) command);
				}
			}
		}

		this.writeEnd();
	}

	/**
	 * Replace, Copy, Move and Add share one layout: CMD_ID, NO_RESP, CRED, META, then the items.
	 */
	private void writeReplace(ReplaceCommand replace) throws Exception {
		this.writeTag(SyncMLTags.REPLACE);
		this.writeCmdId(replace.index);
		this.writeFlag(replace.enabled);
		this.writeCred(replace.command);
		this.writeMeta(replace.style);
		this.writeList(replace.children);
		this.writeEnd();
	}

	private void writeSequence(SequenceNode sequence) throws Exception {
		this.writeTag(SyncMLTags.SEQUENCE);
		this.writeCmdId(sequence.index);
		this.writeFlag(sequence.enabled);
		this.writeMeta(sequence.style);
		Vector commands;
		// Unlike Atomic, a Sequence skips a nested Sequence (code 84), while still accepting
		// Atomic and Sync.
		if ((commands = sequence.sequenceCommands) != null) {
			for (int i = 0; i < commands.size(); i++) {
				Paginated command;
				switch ((command = (Paginated) commands.elementAt(i)).getKind()) {
					case 0:
						this.writeAdd((AddCommand) command);
						break;
					case 1:
						this.writeAlert((AlertNode) command);
						break;
					case 4:
						this.writeAtomic((AtomicContainer) command);
						break;
					case 9:
						this.writeCopy((CopyAction) command);
						break;
					case 17:
						this.writeDelete((DeleteCommand) command);
						break;
					case 24:
						this.writeExec((ExecElement) command);
						break;
					case 38:
						this.writeGet((GetElement) command);
						break;
					case 46:
						this.writeMap((MapElement) command);
						break;
					case 61:
						this.writeMove((MoveAction) command);
						break;
					case 77:
						this.writeReplace((ReplaceCommand) command);
						break;
					case 99:
						this.writeSync((SyncNode) command);
				}
			}
		}

		this.writeEnd();
	}

	/**
	 * map.legend fills TARGET and map.scale SOURCE, and here CRED and META follow them rather than
	 * preceding them as in writeSync.
	 */
	private void writeMap(MapElement map) throws Exception {
		this.writeTag(SyncMLTags.MAP);
		this.writeCmdId(map.index);
		this.writeTarget(map.legend);
		this.writeSource(map.scale);
		this.writeCred(map.command);
		this.writeMeta(map.style);
		Vector mapItems;
		if ((mapItems = map.elements) != null) {
			// Each entry goes to writeMapItem, which skips nulls, so a null in the list writes
			// nothing.
			for (int i = 0; i < mapItems.size(); i++) {
				this.writeMapItem((ItemHolder) mapItems.elementAt(i));
			}
		}

		this.writeEnd();
	}

	/**
	 * styleInfo fills TARGET and listInfo SOURCE; with both null the MAP_ITEM is written empty.
	 */
	private void writeMapItem(ItemHolder mapItem) throws Exception {
		if (mapItem == null) {
			return;
		}

		this.writeTag(SyncMLTags.MAP_ITEM);
		this.writeTarget(mapItem.styleInfo);
		this.writeSource(mapItem.listInfo);
		this.writeEnd();
	}

	/**
	 * search.pageSettings is the single TARGET, while every items entry becomes its own SOURCE;
	 * keyword fills LANG and config fills DATA.
	 */
	private void writeSearch(SearchNode search) throws Exception {
		this.writeTag(SyncMLTags.SEARCH);
		this.writeCmdId(search.index);
		this.writeFlag(search.enabled);
		this.writeTaggedFlag(SyncMLTags.NO_RESULTS, search.noResults);
		this.writeCred(search.command);
		this.writeTarget(search.pageSettings);
		Vector sources;
		if ((sources = search.items) != null) {
			for (int i = 0; i < sources.size(); i++) {
				this.writeSource((ItemRef) sources.elementAt(i));
			}
		}

		this.writeTaggedString(SyncMLTags.LANG, search.keyword);
		this.writeMeta(search.style);
		this.writeData(search.config);
		this.writeEnd();
	}

	/**
	 * results.code is written as CMD_ID and results.count as CMD_REF, so a count of 0 is kept
	 * while a code of 0 is dropped.
	 */
	private void writeResults(ResultItem results) throws Exception {
		this.writeTag(SyncMLTags.RESULTS);
		this.writeCmdId(results.code);
		this.writeTaggedString(SyncMLTags.MSG_REF, results.title);
		this.writeCmdRef(results.count);
		this.writeMeta(results.style);
		this.writeTaggedString(SyncMLTags.TARGET_REF, results.url);
		this.writeTaggedString(SyncMLTags.SOURCE_REF, results.label);
		this.writeList(results.children);
		this.writeEnd();
	}

	/**
	 * Only negative values are omitted, so 0 is written as "0". This differs from writeCmdId,
	 * which also omits 0.
	 */
	private void writeCmdRef(int cmdRef) throws Exception {
		if (cmdRef < 0) {
			return;
		}

		this.writeTag(SyncMLTags.CMD_REF);
		this.writeStr(Integer.toString(cmdRef));
		this.writeEnd();
	}

	/**
	 * put.value fills LANG, between NO_RESP and CRED.
	 */
	private void writePut(PutNode put) throws Exception {
		this.writeTag(SyncMLTags.PUT);
		this.writeCmdId(put.index);
		this.writeFlag(put.enabled);
		this.writeTaggedString(SyncMLTags.LANG, put.value);
		this.writeCred(put.command);
		this.writeMeta(put.style);
		this.writeList(put.children);
		this.writeEnd();
	}

	/**
	 * Same layout as writePut, with get.url as LANG.
	 */
	private void writeGet(GetElement get) throws Exception {
		this.writeTag(SyncMLTags.GET);
		this.writeCmdId(get.index);
		this.writeFlag(get.enabled);
		this.writeTaggedString(SyncMLTags.LANG, get.url);
		this.writeCred(get.command);
		this.writeMeta(get.style);
		this.writeList(get.children);
		this.writeEnd();
	}

	/**
	 * CORRELATOR, from exec.body, comes after META and before the items.
	 */
	private void writeExec(ExecElement exec) throws Exception {
		this.writeTag(SyncMLTags.EXEC);
		this.writeCmdId(exec.index);
		this.writeFlag(exec.enabled);
		this.writeCred(exec.command);
		this.writeMeta(exec.style);
		this.writeTaggedString(SyncMLTags.CORRELATOR, exec.body);
		this.writeList(exec.children);
		this.writeEnd();
	}

	private void writeCopy(CopyAction copy) throws Exception {
		this.writeTag(SyncMLTags.COPY);
		this.writeCmdId(copy.index);
		this.writeFlag(copy.enabled);
		this.writeCred(copy.command);
		this.writeMeta(copy.style);
		this.writeList(copy.children);
		this.writeEnd();
	}

	/**
	 * Atomic accepts every command code the body does except Put, Results, Search and Status,
	 * including another Atomic; nesting recurses with no depth limit.
	 */
	private void writeAtomic(AtomicContainer atomic) throws Exception {
		this.writeTag(SyncMLTags.ATOMIC);
		this.writeCmdId(atomic.index);
		this.writeFlag(atomic.enabled);
		this.writeMeta(atomic.style);
		Vector commands;
		if ((commands = atomic.items) != null) {
			for (int i = 0; i < commands.size(); i++) {
				Paginated command;
				switch ((command = (Paginated) commands.elementAt(i)).getKind()) {
					case 0:
						this.writeAdd((AddCommand) command);
						break;
					case 1:
						this.writeAlert((AlertNode) command);
						break;
					case 4:
						this.writeAtomic((AtomicContainer) command);
						break;
					case 9:
						this.writeCopy((CopyAction) command);
						break;
					case 17:
						this.writeDelete((DeleteCommand) command);
						break;
					case 24:
						this.writeExec((ExecElement) command);
						break;
					case 38:
						this.writeGet((GetElement) command);
						break;
					case 46:
						this.writeMap((MapElement) command);
						break;
					case 61:
						this.writeMove((MoveAction) command);
						break;
					case 77:
						this.writeReplace((ReplaceCommand) command);
						break;
					case 84:
						this.writeSequence((SequenceNode) command);
						break;
					case 99:
						this.writeSync((SyncNode) command);
				}
			}
		}

		this.writeEnd();
	}

	private void writeMove(MoveAction move) throws Exception {
		this.writeTag(SyncMLTags.MOVE);
		this.writeCmdId(move.index);
		this.writeFlag(move.enabled);
		this.writeCred(move.command);
		this.writeMeta(move.style);
		this.writeList(move.children);
		this.writeEnd();
	}

	private void writeAdd(AddCommand add) throws Exception {
		this.writeTag(SyncMLTags.ADD);
		this.writeCmdId(add.index);
		this.writeFlag(add.enabled);
		this.writeCred(add.command);
		this.writeMeta(add.style);
		this.writeList(add.children);
		this.writeEnd();
	}

	/**
	 * The alert code goes through writeTaggedInt, so a code of 0 or below writes no DATA;
	 * alert.label fills CORRELATOR.
	 */
	private void writeAlert(AlertNode alert) throws Exception {
		this.writeTag(SyncMLTags.ALERT);
		this.writeCmdId(alert.index);
		this.writeFlag(alert.enabled);
		this.writeCred(alert.command);
		this.writeTaggedInt(SyncMLTags.DATA, alert.getIntValue());
		this.writeTaggedString(SyncMLTags.CORRELATOR, alert.label);
		this.writeList(alert.children);
		this.writeEnd();
	}

	/**
	 * SOURCE_PARENT precedes TARGET_PARENT here, the reverse of TARGET and SOURCE; MORE_DATA
	 * appears as an empty flag only when item.cancelled is true.
	 */
	private void writeItem(ComponentHolder item) throws Exception {
		if (item == null) {
			return;
		}

		this.writeTag(SyncMLTags.ITEM);
		this.writeTarget(item.itemTarget);
		this.writeSource(item.itemSource);
		this.writeSourceParent(item.sourceParent);
		this.writeTargetParent(item.targetParent);
		this.writeMeta(item.itemMeta);
		this.writeData(item.tabBar);
		this.writeTaggedFlag(SyncMLTags.MORE_DATA, item.cancelled);
		this.writeEnd();
	}

	/**
	 * A non-null parent with null or empty text still writes an empty TARGET_PARENT.
	 */
	private void writeTargetParent(ValueHolder parent) throws Exception {
		if (parent == null) {
			return;
		}

		this.writeTag(SyncMLTags.TARGET_PARENT);
		this.writeTaggedString(SyncMLTags.LOC_URI, parent.text);
		this.writeEnd();
	}

	private void writeSourceParent(ValueHolder parent) throws Exception {
		if (parent == null) {
			return;
		}

		this.writeTag(SyncMLTags.SOURCE_PARENT);
		this.writeTaggedString(SyncMLTags.LOC_URI, parent.text);
		this.writeEnd();
	}

	/**
	 * Null entries are skipped inside writeItem, so a list may contain nulls.
	 */
	private void writeList(Vector items) throws Exception {
		// Null and empty lists both write nothing, and there is no wrapping element, so items sit
		// directly inside the command.
		if (items == null) {
			return;
		} else if (items.size() == 0) {
			return;
		}

		for (int i = 0; i < items.size(); i++) {
			this.writeItem((ComponentHolder) items.elementAt(i));
		}
	}

	/**
	 * Zero and negative ids are omitted entirely; 1 is the smallest id written.
	 */
	private void writeCmdId(int cmdId) throws Exception {
		if (cmdId <= 0) {
			return;
		}

		this.writeTag(SyncMLTags.CMD_ID);
		this.writeStr(Integer.toString(cmdId));
		this.writeEnd();
	}

	/**
	 * cred.primary fills META and cred.secondary DATA; a non-null cred with both null still writes
	 * an empty CRED.
	 */
	private void writeCred(SlotBinder cred) throws Exception {
		if (cred == null) {
			return;
		}

		this.writeTag(SyncMLTags.CRED);
		this.writeMeta(cred.primary);
		this.writeData(cred.secondary);
		this.writeEnd();
	}

	/**
	 * META children are written in a fixed order, and each one is omitted when its value is null,
	 * empty or zero.
	 */
	private void writeMeta(DataHolder meta) throws Exception {
		if (meta == null) {
			return;
		}

		this.writeTag(SyncMLTags.META);
		this.writeFormat(meta.getFormat());
		this.writeType(meta.getName());
		this.writeMark(meta.getCount());
		this.writeSize(meta.getSize());
		this.writeAnchor(meta.getAnchor());
		this.writeVersion(meta.getVersion());
		this.writeNextNonce(meta.getNextNonce());
		this.writeMaxMsgSize(meta.getMaxMsgSize());
		this.writeMaxObjSize(meta.getMaxObjSize());
		Vector emis;
		// Each EMI string becomes its own element, in list order.
		if ((emis = meta.getEmis()) != null) {
			for (int i = 0; i < emis.size(); i++) {
				this.writeEmi((String) emis.elementAt(i));
			}
		}

		this.writeMem(meta.getMem());
		this.writeEnd();
	}

	/**
	 * The same intValue feeds both FREE_MEM and FREE_ID, so the two appear or are omitted
	 * together; SHARED_MEM is written only when mem.enabled is true.
	 */
	private void writeMem(ConfigNode mem) throws Exception {
		if (mem == null) {
			return;
		}

		this.writeTag(SyncMLTags.MEM);
		this.writeTaggedFlag(SyncMLTags.SHARED_MEM, mem.enabled);
		this.writeFreeMem(mem.intValue);
		this.writeFreeId(mem.intValue);
		this.writeEnd();
	}

	private void writeFreeId(int freeId) throws Exception {
		if (freeId <= 0) {
			return;
		}

		this.writeTag(SyncMLTags.FREE_ID);
		this.writeStr(Integer.toString(freeId));
		this.writeEnd();
	}

	private void writeFreeMem(int freeMem) throws Exception {
		if (freeMem <= 0) {
			return;
		}

		this.writeTag(SyncMLTags.FREE_MEM);
		this.writeStr(Integer.toString(freeMem));
		this.writeEnd();
	}

	private void writeEmi(String emi) throws Exception {
		if (emi == null) {
			return;
		} else if (emi.length() == 0) {
			return;
		}

		this.writeTag(SyncMLTags.EMI);
		this.writeStr(emi);
		this.writeEnd();
	}

	/**
	 * Zero and negatives are omitted; the text is Long.toString, so 10000 is written as "10000".
	 */
	private void writeMaxObjSize(long size) throws Exception {
		if (size <= 0L) {
			return;
		}

		this.writeTag(SyncMLTags.MAX_OBJ_SIZE);
		this.writeStr(Long.toString(size));
		this.writeEnd();
	}

	private void writeMaxMsgSize(long size) throws Exception {
		if (size <= 0L) {
			return;
		}

		this.writeTag(SyncMLTags.MAX_MSG_SIZE);
		this.writeStr(Long.toString(size));
		this.writeEnd();
	}

	private void writeNextNonce(String nonce) throws Exception {
		if (nonce == null) {
			return;
		} else if (nonce.length() == 0) {
			return;
		}

		this.writeTag(SyncMLTags.NEXT_NONCE);
		this.writeStr(nonce);
		this.writeEnd();
	}

	private void writeVersion(String version) throws Exception {
		if (version == null) {
			return;
		} else if (version.length() == 0) {
			return;
		}

		this.writeTag(SyncMLTags.VERSION);
		this.writeStr(version);
		this.writeEnd();
	}

	/**
	 * Only 0 is omitted, so a size of -1 is written as "-1", unlike the max-size fields, which
	 * drop negatives.
	 */
	private void writeSize(int size) throws Exception {
		if (size == 0) {
			return;
		}

		this.writeTag(SyncMLTags.SIZE);
		this.writeStr(Integer.toString(size));
		this.writeEnd();
	}

	/**
	 * Null is omitted, but an empty string is still written, unlike writeTaggedString. Only the
	 * exact devinf XML type string is swapped for its WBXML form; any difference in case or extra
	 * parameters prevents the match.
	 */
	private void writeType(String type) throws Exception {
		if (type == null) {
			return;
		}

		this.writeTag(SyncMLTags.TYPE);
		if (type.equals("application/vnd.syncml-devinf+xml")) {
			type = "application/vnd.syncml-devinf+wbxml";
		}

		this.writeStr(type);
		this.writeEnd();
	}

	/**
	 * 0 omits FORMAT; any other code is written as the name EncodingTable.nameOf returns for it.
	 */
	private void writeFormat(int format) throws Exception {
		if (format == 0) {
			return;
		}

		this.writeTag(SyncMLTags.FORMAT);
		this.writeStr(EncodingTable.nameOf(format));
		this.writeEnd();
	}

	/**
	 * Works like writeFormat, with the name from MessageStatus.nameOf.
	 */
	private void writeMark(int mark) throws Exception {
		if (mark == 0) {
			return;
		}

		this.writeTag(SyncMLTags.MARK);
		this.writeStr(MessageStatus.nameOf(mark));
		this.writeEnd();
	}

	/**
	 * value takes precedence over child: when value is non-null the child is ignored. The value is
	 * always written inline, never as a string-table reference as writeStr would choose.
	 */
	private void writeData(NodeRef data) throws Exception {
		if (data == null) {
			return;
		}

		this.writeTag(SyncMLTags.DATA);
		WbxmlEncoder encoder;
		if (data.value != null) {
			this.writeInlineString(data.value);
		} else if (data.child != null) {
			// A DevInfNode child is encoded by a nested encoder straight into this writer's
			// buffer. A child of any other type leaves DATA empty.
			if (data.child instanceof DevInfNode) {
				DevInfNode item = (DevInfNode) data.child;
				encoder = new WbxmlEncoder(this.buffer, item, this.charset);
				encoder.finish();
			} else if (data.child instanceof DataLocation) {
				this.writeAnchor((DataLocation) data.child);
			}
		}

		this.writeEnd();
	}

	private void writeAnchor(DataLocation anchor) throws Exception {
		if (anchor == null) {
			return;
		}

		this.writeTag(SyncMLTags.ANCHOR);
		this.writeTaggedString(SyncMLTags.LAST, anchor.name);
		this.writeTaggedString(SyncMLTags.NEXT, anchor.value);
		this.writeEnd();
	}

	/**
	 * NO_RESP is an empty flag element, written only when noResp is true.
	 */
	private void writeFlag(boolean noResp) throws Exception {
		this.writeTaggedFlag(SyncMLTags.NO_RESP, noResp);
	}

	/**
	 * Unlike TARGET, SOURCE has no FILTER child; a source with null or empty tag and value writes
	 * an empty SOURCE.
	 */
	private void writeSource(ItemRef source) throws Exception {
		if (source == null) {
			return;
		}

		this.writeTag(SyncMLTags.SOURCE);
		this.writeTaggedString(SyncMLTags.LOC_NAME, source.tag);
		this.writeTaggedString(SyncMLTags.LOC_URI, source.value);
		this.writeEnd();
	}

	private void writeTarget(ItemReference target) throws Exception {
		if (target == null) {
			return;
		}

		this.writeTag(SyncMLTags.TARGET);
		this.writeTaggedString(SyncMLTags.LOC_NAME, target.tag);
		this.writeTaggedString(SyncMLTags.LOC_URI, target.value);
		this.writeFilter(target.element);
		this.writeEnd();
	}

	/**
	 * FIELD and RECORD each wrap one item through writeItem, and FILTER_TYPE comes last.
	 */
	private void writeFilter(ResourceNode filter) throws Exception {
		if (filter == null) {
			return;
		}

		this.writeTag(SyncMLTags.FILTER);
		this.writeField(filter.header);
		this.writeRecord(filter.body);
		this.writeTaggedString(SyncMLTags.FILTER_TYPE, filter.label);
		this.writeEnd();
	}

	private void writeField(NodeLink field) throws Exception {
		if (field == null) {
			return;
		}

		this.writeTag(SyncMLTags.FIELD);
		this.writeItem(field.child);
		this.writeEnd();
	}

	private void writeRecord(HeadingHolder record) throws Exception {
		if (record == null) {
			return;
		}

		this.writeTag(SyncMLTags.RECORD);
		this.writeItem(record.heading);
		this.writeEnd();
	}

	/**
	 * Zero and negatives are omitted, so a header count of 0 drops MSG_ID.
	 */
	private void writeTaggedInt(StyleEntry tag, int value) throws Exception {
		if (value <= 0) {
			return;
		}

		this.writeTag(tag);
		this.writeStr(Integer.toString(value));
		this.writeEnd();
	}

	/**
	 * Null and empty strings both omit the whole element, not just its content.
	 */
	private void writeTaggedString(StyleEntry tag, String value) throws Exception {
		if (value == null) {
			return;
		} else if (value.length() == 0) {
			return;
		}

		this.writeTag(tag);
		this.writeStr(value);
		this.writeEnd();
	}

	// empty element: written only when the flag is set
	private void writeTaggedFlag(StyleEntry tag, boolean set) throws Exception {
		if (!set) {
			return;
		}

		this.writeCodeTag(tag.code, tag.page);
	}

	/**
	 * writeTag uses codeWithContent(), the form used for elements that writeEnd later closes.
	 * writeTaggedFlag uses code and writes no END.
	 */
	private void writeTag(StyleEntry tag) throws Exception {
		this.writeCodeTag(tag.codeWithContent(), tag.page);
	}

	/**
	 * Example: with codePage 0, a tag on page 1 emits 0, 1, token and sets codePage to 1; the next
	 * page-1 tag emits only its token. END does not reset the page, so the state carries across
	 * elements.
	 */
	private void writeCodeTag(byte token, byte page) throws Exception {
		if (this.codePage != page) {
			this.writeSwitchPage(page);
		}

		this.writeByte(token);
	}

	/**
	 * 0 is the switch marker. codePage must be updated here, or every later tag on this page would
	 * repeat the switch.
	 */
	private void writeSwitchPage(int page) throws Exception {
		this.writeByte(0);
		this.writeByte(page);
		this.codePage = page;
	}

	// uses a string table reference when the text is in the table, else writes it inline
	private void writeStr(String text) throws Exception {
		// findString returns -1 when the text is absent. Any exception is swallowed, which leaves
		// the element the caller opened with no content before its END.
		try {
			int offset;
			if ((offset = this.stringTable.findString(text)) != -1) {
				this.writeLiteral(offset);
			} else {
				this.writeInlineString(text);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Closes the innermost open element, so each call pairs with a writeTag, never with
	 * writeTaggedFlag.
	 */
	private void writeEnd() throws Exception {
		this.writeByte(1);
	}

	private void writeByte(int value) throws Exception {
		this.buffer.write(value);
	}

	// multi-byte unsigned integer, most significant 7-bit group first
	private void writeMbUint(int value) throws Exception {
		// Example: 300 splits into groups 44 and 2, and the loop writes 2|128 = 130, then 44. Five
		// slots fit any non-negative int, but a negative value never shifts down to 0 and runs
		// past the array.
		byte[] groups = new byte[5];
		int count = 0;

		do {
			groups[count++] = (byte) (value & 127);
		} while ((value >>= 7) != 0);

		while (count > 1) {
			this.buffer.write(groups[--count] | 128);
		}

		this.buffer.write(groups[0]);
	}

	/**
	 * Writes marker 3, the bytes in the writer's charset, then a 0 terminator; an unsupported
	 * charset falls back to the platform default encoding.
	 */
	private void writeInlineString(String text) throws IOException {
		this.buffer.write(3);

		byte[] bytes;
		try {
			bytes = text.getBytes(this.charset);
		} catch (Exception e) {
			bytes = text.getBytes();
		}

		this.buffer.write(bytes);
		this.buffer.write(0);
	}

	/**
	 * 131 marks a table reference, and the offset follows as a multi-byte integer, so offset 5
	 * gives 131, 5.
	 */
	private void writeLiteral(int offset) throws Exception {
		this.buffer.write(131);
		this.writeMbUint(offset);
	}

	/**
	 * Cleanup errors are swallowed: with a null table, clear() throws and document and buffer keep
	 * their values. After a normal send the buffer is null, so a second send writes the header
	 * bytes and a zero table length, then fails at the body write.
	 */
	public final void send() throws IOException {
		this.writeHeaderBytes();
		// With no header no table was built: an empty one is written, and the body is empty.
		WbxmlUtil.writeMbUint(this.output, this.stringTable == null ? 0 : this.stringTable.getSize());
		if (this.stringTable != null) {
			this.output.write(this.stringTable.toBytes());
		}
		this.output.write(this.buffer.toByteArray());
		this.output.flush();

		try {
			this.buffer.close();
			this.stringTable.clear();
			this.document = null;
			this.buffer = null;
			this.stringTable = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Writes a fixed first byte, then wbxmlVersion and the code WbxmlUtil.charsetCode gives for
	 * the charset, each as a multi-byte integer.
	 */
	private void writeHeaderBytes() throws IOException {
		this.output.write(2);
		WbxmlUtil.writeMbUint(this.output, this.wbxmlVersion);
		WbxmlUtil.writeMbUint(this.output, WbxmlUtil.charsetCode(this.charset));
	}
}
