/*
 * Maps numeric tag codes to shared StyleEntry constants for device-information elements. Each
 * constant is built with a display string, a constant 0, a slot number and a second code.
 * fieldTable holds each constant at the index equal to its slot number, so tokenAt is one array
 * read. The column argument plays no part in the lookup. Callers get the same static instances
 * each time and can compare them by reference.
 */
package unnamed;

/**
 * Every entry's slot matches its array index, from ctCap at 5 up to supportHierarchicalSync at 52,
 * so the table has 53 positions. Position 47 also holds null, between noTruncate at 46 and
 * filterRx at 48.
 */
public final class DevInfoFields implements TokenTable {

	/**
	 * Returns the entry stored at position offset in fieldTable; column is ignored. Offsets 0 to 4
	 * return null, and offsets below 0 or above 52 throw ArrayIndexOutOfBoundsException.
	 */
	public final StyleEntry tokenAt(int offset, int column) {
		// Example: tokenAt(28, 7) returns size, because the lookup uses only the slot. tokenAt(47,
		// 0) returns null. No code can reach maxSize through this method, even though maxSize also
		// carries 28 as its slot.
		return fieldTable[offset];
	}
	/**
	 * size and maxSize share the third constructor argument 28, but only size is placed in
	 * fieldTable. maxSize can be reached only through this field, never through tokenAt.
	 */
	public static final StyleEntry ctCap = new StyleEntry("CTCap", 0, 5, 12),
	    ctType = new StyleEntry("CTType", 0, 6, 13),
	    dataStore = new StyleEntry("DataStore", 0, 7, 15),
	    dataType = new StyleEntry("DataType", 0, 8, 16), devId = new StyleEntry(
	        "DevID", 0, 9, 18), devInf = new StyleEntry("DevInf", 0, 10, 19),
	    devTyp = new StyleEntry("DevTyp", 0, 11, 20), displayName = new StyleEntry(
	        "DisplayName", 0, 12, 21), dsMem = new StyleEntry("DSMem", 0, 13, 22),
	    ext = new StyleEntry("Ext", 0, 14, 25), fwV = new StyleEntry("FwV", 0, 15,
	        37), hwV = new StyleEntry("HwV", 0, 16, 39), man = new StyleEntry("Man",
	        0, 17, 45),
	    maxGuidSize = new StyleEntry("MaxGUIDSize", 0, 18, 49),
	    maxId = new StyleEntry("MaxID", 0, 19, 50), maxMem = new StyleEntry(
	        "MaxMem", 0, 20, 51), mod = new StyleEntry("Mod", 0, 21, 59),
	    oem = new StyleEntry("OEM", 0, 22, 70), paramName = new StyleEntry(
	        "ParamName", 0, 23, 71), propName = new StyleEntry("PropName", 0, 24,
	        73), rx = new StyleEntry("Rx", 0, 25, 82), rxPref = new StyleEntry(
	        "Rx-Pref", 0, 26, 81), sharedMem = new StyleEntry("SharedMem", 0, 27,
	        87), size = new StyleEntry("Size", 0, 28, 90), maxSize = new StyleEntry(
	        "MaxSize", 0, 28, 55), sourceRef = new StyleEntry("SourceRef", 0, 29,
	        93), swV = new StyleEntry("SwV", 0, 30, 98), syncCap = new StyleEntry(
	        "SyncCap", 0, 31, 101), syncType = new StyleEntry("SyncType", 0, 32,
	        104), tx = new StyleEntry("Tx", 0, 33, 109), txPref = new StyleEntry(
	        "Tx-Pref", 0, 34, 108), valEnum = new StyleEntry("ValEnum", 0, 35, 112),
	    verCt = new StyleEntry("VerCT", 0, 36, 113), verDtd = new StyleEntry(
	        "VerDTD", 0, 37, 114), xNam = new StyleEntry("XNam", 0, 38, 117),
	    xVal = new StyleEntry("XVal", 0, 39, 118), utc = new StyleEntry("UTC", 0,
	        40, 111),
	    supportNumberOfChanges = new StyleEntry("SupportNumberOfChanges", 0, 41,
	        97),
	    supportLargeObjs = new StyleEntry("SupportLargeObjs", 0, 42, 96),
	    property = new StyleEntry("Property", 0, 43, 72), propParam = new StyleEntry(
	        "PropParam", 0, 44, 74), maxOccur = new StyleEntry("MaxOccur", 0, 45,
	        54), noTruncate = new StyleEntry("NoTruncate", 0, 46, 68),
	    filterRx = new StyleEntry("Filter-Rx", 0, 48, 28), filterCap = new StyleEntry(
	        "FilterCap", 0, 49, 30), filterKeyword = new StyleEntry("FilterKeyword",
	        0, 50, 31), fieldLevel = new StyleEntry("FieldLevel", 0, 51, 27),
	    supportHierarchicalSync = new StyleEntry("SupportHierarchicalSync", 0, 52,
	        95);
	// indices 0-4 are unused; maxSize has no slot in the table
	private static final StyleEntry[] fieldTable = {
	    null,
	    null,
	    null,
	    null,
	    null,
	    ctCap, ctType, dataStore, dataType, devId, devInf, devTyp,
	    displayName, dsMem, ext,
	    fwV, hwV, man, maxGuidSize, maxId, maxMem, mod,
	    oem, paramName, propName,
	    rx, rxPref, sharedMem, size,
	    sourceRef, swV, syncCap, syncType, tx, txPref, valEnum,
	    verCt, verDtd, xNam,
	    xVal, utc, supportNumberOfChanges, supportLargeObjs,
	    property, propParam, maxOccur, noTruncate,
	    null,
	    filterRx, filterCap, filterKeyword, fieldLevel,
	    supportHierarchicalSync};

}
