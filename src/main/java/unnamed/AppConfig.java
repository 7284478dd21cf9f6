/*
 * Holds mutable static settings: a debug switch, device profile, version strings, the
 * MIDlet-Version value read once at class initialization, and integer key codes for soft keys,
 * arrows and fire.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

public final class AppConfig {
	public static boolean debugMode = false;
	public static String deviceProfile = "j2me_240*320_MIDP2.0/CLDC1.1";
	public static String versionCode = "A";
	public static String revision = "1";
	public static final String midletVersion = MIDletAouu.getProperty("MIDlet-Version");
	public static int keyLeftSoft = -6;
	public static int keyRightSoft = -7;
	public static int keyLeft = -3;
	public static int keyRight = -4;
	public static int keyUp = -1;
	public static int keyDown = -2;
	public static int keyFire = -5;
}
