package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Two flags are persisted as one two-byte record with id 1. Byte 0 holds the enabled flag and byte
 * 1 the sound flag, and 1 means true.
 */
public final class Settings {
	private static boolean soundOn = true;
	private static boolean enabledFlag = true;

	public static boolean isSoundOn() {
		return soundOn;
	}

	public static void toggleSound() {
		soundOn = !soundOn;
	}

	public static boolean isEnabled() {
		return enabledFlag;
	}

	/**
	 * Returns one of two fixed strings. setEnabledFromText treats only the first string as true,
	 * so any other text clears the flag.
	 */
	public static String getYesNo() {
		return enabledFlag ? "\u662f" : "\u5426";
	}

	private static void setEnabledFromText(String text) {
		enabledFlag = text.equals("\u662f");
	}

	/**
	 * Returns true when the flag the text denotes differs from the current flag.
	 */
	public static boolean toggledFlag(String text) {
		boolean matches = text.equals("\u662f");
		return enabledFlag ^ matches;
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
						enabledFlag = true;
						soundOn = true;
					} else {
						enabledFlag = record[0] == 1;
						soundOn = record[1] == 1;
					}
				} else {
					enabledFlag = true;
					soundOn = true;
				}
			} catch (Exception e) {
				enabledFlag = true;
				soundOn = true;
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
		// value. A later saveSettings would persist the forced sound-off.
		if ("SunMicrosystems*wtk".equals(DeviceInfo.getPlatform())) {
			soundOn = false;
			DeviceInfo.platform = "NokiaN73-2";
			AppConfig.debugMode = true;
		}

	}

	public static void setEnabled(String text) {
		setEnabledFromText(text);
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
				(record = new byte[2])[0] = (byte) (enabledFlag ? 1 : 0);
				record[1] = (byte) (soundOn ? 1 : 0);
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
