/*
 * Keeps the one logged-in account in a static instance that only a successful login() creates and
 * logout() clears. The static getters read it and return "" when there is no session or no value.
 * Separately, the login name and password are kept in the "aouu.login" record store as one
 * "name:password" UTF-8 record. saveCredentials writes it, loadSavedCredentials reads it and
 * clearSavedCredentials removes it.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * UserSession - Holds the logged-in account, its profile fields and the saved
 * login record. Only one session is active at a time.
 */
public final class UserSession {
    private static UserSession instance = null;
    /**
     * Set to true by a login whose reply has cmserviceflag 1; logout leaves it as it is.
     */
    public static boolean cmServiceFlag = false;
    // profile data
    private String userName = "";
    public String password = "";
    private String userDeviceType = null;
    private String userPhoneNumber = null;
    public String userAlias = null;
    private String userBalance = null;
    private boolean bound = false;

    public static UserSession getInstance() {
        return instance;
    }
    public static String getAccount() {
        return instance != null ? instance.userName : "";
    }
    public static String getPassword() {
        return instance != null ? instance.password : "";
    }
    public static String getMobileTypeName() {
        if (instance != null && instance.userDeviceType != null) {
            int separatorPos = instance.userDeviceType.indexOf("_");
            // Returns the part after the first underscore, e.g. "abc_X1" gives "X1", or the whole
            // type if it has no underscore.
            return separatorPos != -1 ? instance.userDeviceType.substring(separatorPos + 1) : instance.userDeviceType;
        } else return "";
    }
    public static String getMobile() {
        return instance != null ? (instance.userPhoneNumber != null ? instance.userPhoneNumber : "") : "";
    }
    public static String getAlias() {
        return instance != null ? (instance.userAlias != null ? instance.userAlias : "") : "";
    }
    public static String getBalance() {
        return instance != null ? (instance.userBalance != null ? instance.userBalance : "") : "";
    }
    public static String getMobileType() {
        // Unlike the other getters, a logged-out state yields the platform name rather than "",
        // while a session without a type still gives "".
        return instance != null ? (instance.userDeviceType != null ? instance.userDeviceType : "") : DeviceInfo.getPlatform();
    }
    public static boolean isLoggedIn() {
        return instance != null;
    }
    public static void logout() {
        if (instance != null) {
            instance.userAlias = null;
            instance.userPhoneNumber = null;
            instance.password = null;
            instance.userName = null;
            instance.userDeviceType = null;
        }
        instance = null;
    }
    public static boolean isBound() {
        return instance == null ? false : instance.bound;
    }
    /**
     * Only a bind value of 1 marks the account as bound.
     */
    private void setBound(int i) {
        bound = i == 1;
    }
    public static int login(String userName, String password) {
        final TreeNode result = ServerApi.requestClient(XmlRequestBuilder.buildLoginXml(userName, password));
        // On failure the previous session, if any, stays in place; the result code is returned
        // either way.
        if (ServerApi.isSuccess(result)) {
            instance = new UserSession();
            instance.userName = userName;
            instance.password = password;
            instance.userDeviceType = result.getChildValue("mobiletype");
            instance.userAlias = result.getChildValue("alias");
            instance.userBalance = result.getChildValue("balance");
            instance.userPhoneNumber = result.getChildValue("mobile");
            instance.setBound(ServerApi.getIntField(result, "bind"));
            if ("1".equals(result.getChildValue("cmserviceflag"))) {
                cmServiceFlag = true;
            }
        }
        return ServerApi.getResultCode(result);
    }

    public static void saveCredentials(String userName, String password) {
        RecordStore storage = null;
        try {
            storage = RecordStore.openRecordStore("aouu.login", true);
        } catch (Exception e) {
            return;
        }
        try {
            String credentials = userName + ":" + password;
            byte[] data = credentials.getBytes("UTF-8");
            // Record 1 is overwritten when the store already has a record; otherwise the first
            // record added to a fresh store gets ID 1, which is the record the loader reads.
            if (storage.getNumRecords() > 0) {
                storage.setRecord(1, data, 0, data.length);
            } else {
                storage.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            // Write errors are ignored, but the store is still closed.
            try {
                if (storage != null) {
                    storage.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void clearSavedCredentials() {
        try {
            RecordStore.deleteRecordStore("aouu.login");
        } catch (Exception e) {
            // Deleting a store that does not exist throws, so clearing twice just prints a stack
            // trace.
            e.printStackTrace();
        }
    }

    public static String[] loadSavedCredentials() {
        RecordStore storage = null;
        String[] empty = new String[0];

        try {
            // Opening with create set makes an empty store if none exists, so a missing store is
            // created and then yields the empty array.
            storage = RecordStore.openRecordStore("aouu.login", true);
        } catch (Exception e) {
            return empty;
        }

        String credentials = null;

        try {
            if (storage.getNumRecords() > 0) {
                credentials = new String(storage.getRecord(1), "UTF-8");
            }

            if (credentials == null) {
                return empty;
            }
            // The name ends at the first colon; the password may hold more.
            int sep = credentials.indexOf(':');
            // For "user:a:b" this gives "user" and "a:b"; a record without a colon makes
            // substring(0, -1) throw, which the catch turns into the empty array.
            return new String[] { credentials.substring(0, sep), credentials.substring(sep + 1) };
        } catch (Exception e) {
            return empty;
        } finally {
            try {
                if (storage != null) {
                    storage.closeRecordStore();
                }
            } catch (Exception e) {
            }

        }
    }

    public final String toString() {
        return userName + " : " + userPhoneNumber + " : " + userDeviceType + " : " + userAlias;
    }
}
