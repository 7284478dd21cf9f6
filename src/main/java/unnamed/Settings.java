package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Two flags are persisted as one two-byte record with id 1. Byte 0 holds the auto-login flag and
 * byte 1 the WAP gateway flag, and 1 means true.
 */
public final class Settings {
	private static boolean wapGatewayOn = true;
	private static boolean autoLoginOn = true;

	public static boolean isWapGatewayOn() {
		return wapGatewayOn;
	}

	public static void toggleWapGateway() {
		wapGatewayOn = !wapGatewayOn;
	}

	public static boolean isEnabled() {
		return autoLoginOn;
	}

	/**
	 * Returns one of two fixed strings. setAutoLoginFromText treats only the first string as true,
	 * so any other text clears the flag.
	 */
	public static String getYesNo() {
		return autoLoginOn ? "\u662f" : "\u5426";
	}

	private static void setAutoLoginFromText(String text) {
		autoLoginOn = text.equals("\u662f");
	}

	/**
	 * Returns true when the flag the text denotes differs from the current flag.
	 */
	public static boolean toggledFlag(String text) {
		boolean matches = text.equals("\u662f");
		return autoLoginOn ^ matches;
	}

	/**
	 * A missing store, a missing record or any read error resets both flags to true. A record
	 * shorter than two bytes also lands in the catch.
	 */
	public static void loadSettings() {
		RecordStore store;
		try {
			store = RecordStore.openRecordStore("aouu.setting", true);
		} catch (Exception e) {
			return;
		}

		try {
			try {
				if (store.getNumRecords() > 0) {
					byte[] record;
					if ((record = store.getRecord(1)) == null) {
						autoLoginOn = true;
						wapGatewayOn = true;
					} else {
						autoLoginOn = record[0] == 1;
						wapGatewayOn = record[1] == 1;
					}
				} else {
					autoLoginOn = true;
					wapGatewayOn = true;
				}
			} catch (Exception e) {
				autoLoginOn = true;
				wapGatewayOn = true;
			}
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}

		// This runs after the stored values are read, so it overrides them for that platform
		// value. A later saveSettings would persist the forced gateway-off.
		if ("SunMicrosystems*wtk".equals(DeviceInfo.getPlatform())) {
			wapGatewayOn = false;
			DeviceInfo.platform = "NokiaN73-2";
			AppConfig.debugMode = true;
		}

	}

	public static void setEnabled(String text) {
		setAutoLoginFromText(text);
		saveSettings();
	}

	/**
	 * The first save adds the record, which becomes id 1 in an empty store, and later saves
	 * overwrite id 1. Failures are silent and leave the store unchanged.
	 */
	public static void saveSettings() {
		RecordStore store;
		try {
			store = RecordStore.openRecordStore("aouu.setting", true);
		} catch (Exception e) {
			return;
		}

		try {
			try {
				byte[] record;
				(record = new byte[2])[0] = (byte) (autoLoginOn ? 1 : 0);
				record[1] = (byte) (wapGatewayOn ? 1 : 0);
				if (store.getNumRecords() > 0) {
					store.setRecord(1, record, 0, record.length);
				} else {
					store.addRecord(record, 0, record.length);
				}
			} catch (Exception e) {
				return;
			}
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}

	}
}
