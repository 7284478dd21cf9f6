package unnamed;

import dadi.aouu.MIDletAouu;

public final class AppConfig {
	public static boolean debugMode = false;
	public static String deviceProfile = "j2me_240*320_MIDP2.0/CLDC1.1";
	public static String versionCode = "A";
	public static String revision = "1";
	/**
	 * Read once, when the class loads, from the MIDlet attributes.
	 */
	public static final String midletVersion = MIDletAouu.getProperty("MIDlet-Version");
	public static int codeFailed = -6;
	public static int codeCancelled = -7;
	public static int codeBusy = -3;
	public static int codeTimeout = -4;
	public static int codeUnknown = -1;
	public static int codeInvalid = -2;
	public static int codeAborted = -5;
}
