/*
 * Maps numeric tag codes to StyleEntry constants for two code pages of tag names such as Add and
 * SyncHdr. Each entry is built with its name, its page, its code and one further number. Both
 * arrays hold each entry at the index equal to its code, so tokenAt answers with a single array
 * read. defaultEntry and RESERVED are left out of the arrays and are never returned by tokenAt.
 */
package unnamed;

/**
 * Lookup tables from tag code to StyleEntry for two code pages, served through tokenAt.
 */
public final class SyncMLTags implements TokenTable {
    /**
     * Constructor order is name, page, code, then a further number. Page 0 starts at code 5
     * because codes 0 to 4 hold no tag.
     */
    public static final StyleEntry ADD = new StyleEntry("Add", 0, 5, 0);
    public static final StyleEntry ALERT = new StyleEntry("Alert", 0, 6, 1);
    public static final StyleEntry ARCHIVE = new StyleEntry("Archive", 0, 7, 3);
    public static final StyleEntry ATOMIC = new StyleEntry("Atomic", 0, 8, 4);
    public static final StyleEntry CHAL = new StyleEntry("Chal", 0, 9, 5);
    public static final StyleEntry CMD = new StyleEntry("Cmd", 0, 10, 6);
    public static final StyleEntry CMD_ID = new StyleEntry("CmdID", 0, 11, 7);
    public static final StyleEntry CMD_REF = new StyleEntry("CmdRef", 0, 12, 8);
    public static final StyleEntry COPY = new StyleEntry("Copy", 0, 13, 9);
    public static final StyleEntry CRED = new StyleEntry("Cred", 0, 14, 11);
    public static final StyleEntry DATA = new StyleEntry("Data", 0, 15, 14);
    public static final StyleEntry DELETE = new StyleEntry("Delete", 0, 16, 17);
    public static final StyleEntry EXEC = new StyleEntry("Exec", 0, 17, 24);
    public static final StyleEntry FINAL = new StyleEntry("Final", 0, 18, 33);
    public static final StyleEntry GET = new StyleEntry("Get", 0, 19, 38);
    public static final StyleEntry ITEM = new StyleEntry("Item", 0, 20, 40);
    public static final StyleEntry LANG = new StyleEntry("Lang", 0, 21, 41);
    public static final StyleEntry LOC_NAME = new StyleEntry("LocName", 0, 22, 43);
    public static final StyleEntry LOC_URI = new StyleEntry("LocURI", 0, 23, 44);
    public static final StyleEntry MAP = new StyleEntry("Map", 0, 24, 46);
    public static final StyleEntry MAP_ITEM = new StyleEntry("MapItem", 0, 25, 47);
    public static final StyleEntry META = new StyleEntry("Meta", 0, 26, 57);
    public static final StyleEntry MSG_ID = new StyleEntry("MsgID", 0, 27, 62);
    public static final StyleEntry MSG_REF = new StyleEntry("MsgRef", 0, 28, 63);
    public static final StyleEntry NO_RESP = new StyleEntry("NoResp", 0, 29, 66);
    public static final StyleEntry NO_RESULTS = new StyleEntry("NoResults", 0, 30, 67);
    public static final StyleEntry PUT = new StyleEntry("Put", 0, 31, 75);
    public static final StyleEntry REPLACE = new StyleEntry("Replace", 0, 32, 77);
    public static final StyleEntry RESP_URI = new StyleEntry("RespURI", 0, 33, 79);
    public static final StyleEntry RESULTS = new StyleEntry("Results", 0, 34, 80);
    public static final StyleEntry SEARCH = new StyleEntry("Search", 0, 35, 83);
    public static final StyleEntry SEQUENCE = new StyleEntry("Sequence", 0, 36, 84);
    public static final StyleEntry SESSION_ID = new StyleEntry("SessionID", 0, 37, 85);
    public static final StyleEntry SFT_DEL = new StyleEntry("SftDel", 0, 38, 86);
    public static final StyleEntry SOURCE = new StyleEntry("Source", 0, 39, 91);
    public static final StyleEntry SOURCE_REF = new StyleEntry("SourceRef", 0, 40, 93);
    public static final StyleEntry STATUS = new StyleEntry("Status", 0, 41, 94);
    public static final StyleEntry SYNC = new StyleEntry("Sync", 0, 42, 99);
    public static final StyleEntry SYNC_BODY = new StyleEntry("SyncBody", 0, 43, 100);
    public static final StyleEntry SYNC_HDR = new StyleEntry("SyncHdr", 0, 44, 102);
    public static final StyleEntry SYNC_ML = new StyleEntry("SyncML", 0, 45, 103);
    public static final StyleEntry TARGET = new StyleEntry("Target", 0, 46, 105);
    /**
     * TARGET_REF is code 47, the last before the gap at 48.
     */
    public static final StyleEntry TARGET_REF = new StyleEntry("TargetRef", 0, 47, 107);
    // 字面标记和空位用的条目
    public static final StyleEntry defaultEntry = new StyleEntry("", 0, 0, -1);
    /**
     * Stored in neither table, so lookups never return it. Together with defaultEntry, it is one
     * of only two entries whose last argument is -1.
     */
    public static final StyleEntry RESERVED = new StyleEntry("Reserved for future use", 0, 48, -1);
    /**
     * Codes resume at 49, so from here on every table position sits one past the gap slot.
     */
    public static final StyleEntry VER_DTD = new StyleEntry("VerDTD", 0, 49, 114);
    public static final StyleEntry VER_PROTO = new StyleEntry("VerProto", 0, 50, 115);
    /**
     * The last constructor arguments do not follow code order, for example 69 here after 115. Only
     * the third argument decides the table position.
     */
    public static final StyleEntry NUMBER_OF_CHANGES = new StyleEntry("NumberOfChanges", 0, 51, 69);
    public static final StyleEntry MORE_DATA = new StyleEntry("MoreData", 0, 52, 60);
    public static final StyleEntry FIELD = new StyleEntry("Field", 0, 53, 26);
    public static final StyleEntry FILTER = new StyleEntry("Filter", 0, 54, 29);
    public static final StyleEntry RECORD = new StyleEntry("Record", 0, 55, 76);
    public static final StyleEntry FILTER_TYPE = new StyleEntry("FilterType", 0, 56, 32);
    public static final StyleEntry SOURCE_PARENT = new StyleEntry("SourceParent", 0, 57, 92);
    public static final StyleEntry TARGET_PARENT = new StyleEntry("TargetParent", 0, 58, 106);
    public static final StyleEntry MOVE = new StyleEntry("Move", 0, 59, 61);
    /**
     * CORRELATOR ends page 0 at code 60, so tagsByCode has 61 slots.
     */
    public static final StyleEntry CORRELATOR = new StyleEntry("Correlator", 0, 60, 10);
    /**
     * Page 1 restarts at code 5. Its codes overlap page 0 and are told apart only by the page
     * argument to tokenAt.
     */
    public static final StyleEntry ANCHOR = new StyleEntry("Anchor", 1, 5, 2);
    /**
     * Page 1 entries use the same argument layout, with 1 as the page.
     */
    public static final StyleEntry EMI = new StyleEntry("EMI", 1, 6, 23);
    public static final StyleEntry FORMAT = new StyleEntry("Format", 1, 7, 34);
    public static final StyleEntry FREE_ID = new StyleEntry("FreeID", 1, 8, 35);
    public static final StyleEntry FREE_MEM = new StyleEntry("FreeMem", 1, 9, 36);
    public static final StyleEntry LAST = new StyleEntry("Last", 1, 10, 42);
    public static final StyleEntry MARK = new StyleEntry("Mark", 1, 11, 48);
    public static final StyleEntry MAX_MSG_SIZE = new StyleEntry("MaxMsgSize", 1, 12, 52);
    public static final StyleEntry MEM = new StyleEntry("Mem", 1, 13, 56);
    public static final StyleEntry MET_INF = new StyleEntry("MetInf", 1, 14, 58);
    public static final StyleEntry NEXT = new StyleEntry("Next", 1, 15, 64);
    public static final StyleEntry NEXT_NONCE = new StyleEntry("NextNonce", 1, 16, 65);
    public static final StyleEntry SHARED_MEM = new StyleEntry("SharedMem", 1, 17, 87);
    public static final StyleEntry SIZE = new StyleEntry("Size", 1, 18, 90);
    public static final StyleEntry TYPE = new StyleEntry("Type", 1, 19, 110);
    public static final StyleEntry VERSION = new StyleEntry("Version", 1, 20, 116);
    public static final StyleEntry MAX_OBJ_SIZE = new StyleEntry("MaxObjSize", 1, 21, 53);
    /**
     * FIELD_LEVEL ends page 1 at code 22, so extTagsByCode has 23 slots.
     */
    public static final StyleEntry FIELD_LEVEL = new StyleEntry("FieldLevel", 1, 22, 27);
    // indexed by tag code; the reserved code 48 has no entry
    private static final StyleEntry[] tagsByCode = (new StyleEntry[] { null, null, null, null, null, ADD, ALERT, ARCHIVE,
						   ATOMIC, CHAL, CMD, CMD_ID, CMD_REF, COPY, CRED, DATA, DELETE, EXEC, FINAL, GET, ITEM,
						   LANG, LOC_NAME, LOC_URI, MAP, MAP_ITEM, META, MSG_ID, MSG_REF, NO_RESP, NO_RESULTS, PUT,
						   REPLACE, RESP_URI, RESULTS, SEARCH, SEQUENCE, SESSION_ID, SFT_DEL, SOURCE, SOURCE_REF,
						   STATUS, SYNC, SYNC_BODY, SYNC_HDR, SYNC_ML, TARGET, TARGET_REF, null, VER_DTD, VER_PROTO,
						   NUMBER_OF_CHANGES, MORE_DATA, FIELD, FILTER, RECORD, FILTER_TYPE, SOURCE_PARENT,
						   TARGET_PARENT, MOVE, CORRELATOR
						   });
    /**
     * As in tagsByCode, five leading nulls keep ANCHOR at index 5, matching its code. A new tag
     * must go at the index equal to its code, or every later lookup shifts.
     */
    private static final StyleEntry[] extTagsByCode = (new StyleEntry[] { null, null, null, null, null, ANCHOR, EMI, FORMAT,
						       FREE_ID, FREE_MEM, LAST, MARK, MAX_MSG_SIZE, MEM, MET_INF, NEXT, NEXT_NONCE, SHARED_MEM,
						       SIZE, TYPE, VERSION, MAX_OBJ_SIZE, FIELD_LEVEL });

    /**
     * A page of 1 selects the extension table and any other value selects the main table. Codes 0
     * to 4, and 48 on the main page, return null. A code past the array end throws
     * ArrayIndexOutOfBoundsException.
     */
    public final StyleEntry tokenAt(int code, int page) {
	// For example, code 5 gives ANCHOR on page 1 but ADD on page 0 or on any other page such as 2.
	// Code 20 gives VERSION on page 1 and ITEM on page 0. Negative codes throw as well.
	return page == 1 ? extTagsByCode[code] : tagsByCode[code];
    }
}
