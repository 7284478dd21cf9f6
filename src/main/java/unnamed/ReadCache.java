/*
 * Keeps an in-memory copy of the server's system message list and tracks which messages have been
 * read. Each message gets a hash of its s_t, s_c and s_d attributes. Hashes of opened messages are
 * saved in the "aouu.ntc" record store, and reload compares them to set the read flags. While any
 * message is unread, a single background thread refreshes the current screen once a second.
 * openFirstUnread opens one message at a time, marks it read and saves its hash.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ReadCache implements Runnable {
	private static TreeNode cachedRoot = null;
	private static Vector readHashes = new Vector();
	private static Thread refresher = null;

	public static void reload(int state) {
		// State 0 deletes the saved read history and does not fetch anything.
		if (state == 0) {
			deleteStore();
		} else {
			loadHashes();
			cachedRoot = ServerApi.requestApp(XmlRequestBuilder
			    .buildSysMessXml(-1, ""));
			if (ServerApi.isSuccess(cachedRoot)) {
				int num = TextUtil.parseIntSafe(cachedRoot.getAttribute("num"));
				// A count of 0 empties the cache, so getCached returns null.
				if (num == 0) {
					cachedRoot = null;
					return;
				}

				TreeNode list = cachedRoot.findChild("list");
				if (list != null) {
					Vector vec = list.children;
					if (vec == null) {
						return;
					}

					for (int i = 0; i < vec.size(); ++i) {
						TreeNode node = (TreeNode) vec.elementAt(i);
						// A missing attribute appends the text "null". Example: "a", "b", "c"
						// gives the key "abc", which hashes to "96354".
						String key = new StringBuffer(String.valueOf(node
						    .getAttribute("s_t"))).append(node.getAttribute("s_c"))
						    .append(node.getAttribute("s_d")).toString();
						String hashcode = new StringBuffer().append(key.hashCode())
						    .toString();
						node.putAttribute("_hashcode", hashcode);
						if (readHashes.contains(hashcode)) {
							node.putAttribute("read", "1");
						}
					}
				}

				// One refresh thread at a time; a running one also sees the new cache.
				if (refresher == null || !refresher.isAlive()) {
					ReadCache r = new ReadCache();
					(refresher = new Thread(r)).start();
				}
			} else {
				cachedRoot = null;
			}

		}
	}

	public static TreeNode getCached() {
		return cachedRoot;
	}

	private static TreeNode firstUnread() {
		if (cachedRoot == null)
			return null;
		TreeNode list = cachedRoot.findChild("list");
		if (list == null)
			return null;
		Vector vec = list.children;
		if (vec == null)
			return null;
		// The scan runs from the end, so the last unread message in list order is returned.
		for (int i = vec.size() - 1; i >= 0; i--) {
			TreeNode node = (TreeNode) vec.elementAt(i);
			if (node.getAttribute("read") == null) {
				return node;
			}
		}
		return null;
	}

	public static boolean hasUnread() {
		if (cachedRoot == null)
			return false;
		TreeNode list = cachedRoot.findChild("list");
		if (list == null)
			return false;
		Vector vec = list.children;
		if (vec == null)
			return false;
		for (int i = 0; i < vec.size(); i++) {
			TreeNode node = (TreeNode) vec.elementAt(i);
			if (node.getAttribute("read") == null) {
				return true;
			}
		}
		return false;
	}

	public final void run() {
		while (hasUnread()) {
			AppUtils.sleep(1000L);
			MIDletAouu.refreshCurrent();
		}
	}

	public static void openFirstUnread(BaseScreen parent) {
		TreeNode node = firstUnread();
		if (node == null)
			return;
		// The message is marked read before hasUnread runs, so hasNext counts only the remaining
		// messages. The page gets 2 when more remain and 0 otherwise.
		markAsRead(node);
		boolean hasNext = false;
		if (hasUnread())
			hasNext = true;
		NoticeDetailPage page = new NoticeDetailPage(node, hasNext ? 2 : 0);
		page.parent = parent;
		MIDletAouu.setScreen(page);
	}

	public static void markAsRead(TreeNode node) {
		node.putAttribute("read", "1");

		// Hashes loaded from the store at reload are not written again.
		if (readHashes.contains(node.getAttribute("_hashcode"))) {
			return;
		}

		RecordStore store = null;
		byte[] data = node.getAttribute("_hashcode").getBytes();

		try {
			store = RecordStore.openRecordStore("aouu.ntc", true);
			// Each record holds one hash string as bytes. loadHashes turns them back into strings.
			store.addRecord(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private static void deleteStore() {
		try {
			RecordStore.deleteRecordStore("aouu.ntc");
		} catch (Throwable e) {
		}

	}

	private static void loadHashes() {
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore("aouu.ntc", true);
			if (store.getNumRecords() > 0) {
				RecordEnumeration records = store.enumerateRecords(null, null, false);

				while (records.hasNextElement()) {
					int id = records.nextRecordId();
					readHashes.addElement(new String(store.getRecord(id)));
				}
				if (records != null) {
					records.destroy();
				}

				// The finally block still closes the store after this return.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
