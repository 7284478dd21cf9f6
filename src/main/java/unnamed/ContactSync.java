package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

/**
 * Drives one contact sync session. It builds outgoing bodies from the local PIM list in bounded
 * batches and applies incoming commands to the phone, counting results for both sides. After
 * close() the context is null, so the instance cannot be reused.
 */
public final class ContactSync {
	public SyncTask context = null;

	private int itemCount = 0;

	private int seqNo = 0;

	private int roundCount = 0;

	/**
	 * Command-count and character limits for one body. adjustMemoryLimits overwrites both at the
	 * start of every nextBatch, so these initial values never reach a batch.
	 */
	private int batchLimit = 50;

	private int sizeLimit = 100000;

	private int opCount = 0;

	private ContactSyncStore store = null;

	private ContactStore pimAccess = null;

	private UpdateStats phoneStats = null;

	private UpdateStats serverStats = null;

	/**
	 * The local enumeration is shared across rounds and set to null once exhausted. hasMore and
	 * nextBatch treat null as "no local items left".
	 */
	private Enumeration pendingItems = null;

	public MapElement outgoing = null;

	/**
	 * Checked between items in every loop and never cleared, not even by reset.
	 */
	private boolean cancelled = false;

	/**
	 * Create the synchronization engine bound to the given sync context.
	 */
	public ContactSync(SyncTask engine) {
		context = engine;
		opCount = 0;
		store = context.connector;
		pimAccess = context.result;
		reset();
	}

	/**
	 * Reset the per-session counters and statistics accumulators.
	 */
	public final void reset() {
		seqNo = 0;
		roundCount = 0;
		opCount = 0;
		phoneStats = new UpdateStats();
		serverStats = new UpdateStats();
	}

	/**
	 * Adjusts the target batch and size limits based on current heap pressure.
	 * When memory is plentiful, use larger batches for efficiency; when tight,
	 * shrink the batch and trigger a GC.
	 */
	private void adjustMemoryLimits() {
		long free = Runtime.getRuntime().freeMemory();
		// Tiers by free heap. For example, 300000 bytes free gives 30 commands and 30720
		// characters per body.
		if (free >= 512000L) {
			batchLimit = 50;
			sizeLimit = 30720;
		} else if (free >= 204800L) {
			batchLimit = 30;
			sizeLimit = 30720;
		} else if (free >= 51200L) {
			batchLimit = 20;
			sizeLimit = 20480;
		} else {
			// Below 51200 bytes a collection is requested and the smallest limits apply, whatever
			// it frees.
			System.gc();
			Runtime.getRuntime().freeMemory();
			batchLimit = 10;
			sizeLimit = 10240;
		}
	}

	/**
	 * Opens the PIM contact list for enumeration and initialises server-side
	 * progress tracking. Returns the number of contacts reported by the sync store.
	 */
	public final int openContacts() {
		// When the context reports success, the store is reset before its count is read.
		if (context.isSuccess()) {
			store.reset();
		}
		itemCount = store.getCount();
		serverStats.expectedUpdates = itemCount;
		// With no items the enumeration stays null, so only the first round sends a body.
		if (itemCount > 0) {
			context.callback.setTotal(itemCount);
			context.view.serverTotal = itemCount;
			context.callback.setServerProgress(0);
			// A failure to open the list is swallowed. pendingItems stays null and no local items
			// are sent.
			try {
				pendingItems = ((PIMList) pimAccess.contactList).items();
			} catch (Exception ignored) {
			}
		}
		return itemCount;
	}

	/**
	 * Returns true while the local contact enumeration still has elements and,
	 * unless the context reports success, the store still has changed records.
	 * Once the enumeration is exhausted or was never opened, true only while
	 * deletes beyond the last batch are still pending in the store.
	 */
	public final boolean hasMore() {
		boolean deletesLeft = !context.isFailed() && store.pendingItems != null && store.pendingItems.size() > 0;
		if (pendingItems == null) {
			return deletesLeft;
		}
		if (!pendingItems.hasMoreElements()) {
			return deletesLeft;
		}
		// Outside the success state, local items matter only while the store still has changed
		// records.
		if (!context.isSuccess()) {
			if (store.countChanges() > 0) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Builds Add commands for every local contact, enforcing size and count
	 * limits per batch.
	 */
	private void readContacts(SyncNode body, DataHolder meta) {
		if (pendingItems == null) {
			return;
		}
		String uid = null;
		String data = null;
		int size = 0;
		int count = 0;
		Contact contact = null;
		AddCommand cmd = null;
		ComponentHolder holder = null;
		ItemRef idBox = null;
		NodeRef dataBox = null;
		SortKey entry = null;
		SyncLog log = null;
		while (pendingItems.hasMoreElements()) {
			if (cancelled) {
				return;
			}
			// Limits are checked before each contact, so a body can overshoot sizeLimit by one
			// contact. For example, 30000 characters already queued plus a 5000-character contact
			// gives 35000 against a limit of 30720.
			if (size < sizeLimit && count < batchLimit) {
				uid = (contact = (Contact) pendingItems.nextElement()).getString(117, 0);
				// A contact that does not serialize is only logged. It counts toward neither
				// limit.
				if ((data = pimAccess.toSerial(contact)) == null) {
					try {
						context.view.appendReason(new StringBuffer("\u7a7a\u5185\u5bb9:").append(uid).append(" ").append(contact.getString(105, 0)).toString());
					} catch (Exception ignored) {
						context.view.appendReason(new StringBuffer("\u7a7a\u5185\u5bb9:").append(uid).toString());
					}
				} else {
					size += data.length();
					count++;
					cmd = new AddCommand();
					holder = new ComponentHolder();
					idBox = new ItemRef();
					idBox.value = uid;
					dataBox = new NodeRef();
					dataBox.value = data;
					holder.itemSource = idBox;
					holder.tabBar = dataBox;
					cmd.addComponent(holder);
					cmd.style = meta;
					body.addChild((Paginated) cmd);
					// Without revision support, the data hash is kept as the change marker;
					// otherwise 0 is stored.
					if (!pimAccess.revSupported) {
						entry = new SortKey(-1, uid, data.hashCode());
					} else {
						entry = new SortKey(-1, uid, 0);
					}
					// A true result is only reported to the view; the Add command is already
					// queued either way.
					if (store.addNew(entry)) {
						log = context.view;
						try {
							log.appendReason(new StringBuffer("UID\u5df2\u7ecf\u5b58\u5728:").append(uid).append(" ").append(contact.getString(105, 0)).toString());
						} catch (Exception ignored) {
							log.appendReason(new StringBuffer("UID\u5df2\u7ecf\u5b58\u5728:").append(uid).toString());
						}
					}
				}
			} else {
				break;
			}
		}
		if (!pendingItems.hasMoreElements()) {
			pendingItems = null;
		}
		// The size hint is attached only when at least one command went in. Commands keep the
		// content-type holder passed in.
		if (count > 0) {
			meta = new DataHolder();
			meta.getData().startTime = SyncTask.getMaxSize();
			body.style = meta;
		}
	}

	/**
	 * Builds the next outgoing sync body. Deletes are sent first (bounded by
	 * batchLimit), followed by Add/Replace commands for modified contacts.
	 * Returns null when there is nothing left to transmit or on cancellation.
	 */
	public final SyncNode nextBatch() {
		// The roundCount check guarantees the first call always returns a body, even with nothing
		// to send.
		if (!hasMore() && roundCount > 0) {
			return null;
		}
		adjustMemoryLimits();
		roundCount++;
		SyncNode body = new SyncNode();
		ItemRef pbPath = new ItemRef();
		pbPath.value = "./pb.cvf";
		ItemReference cardPath = new ItemReference();
		cardPath.value = "./card";
		body.detail = pbPath;
		body.owner = cardPath;
		// A failed context still gets a body carrying only the two paths and no commands.
		if (context.isFailed()) {
			return body;
		}
		DataHolder meta = new DataHolder();
		meta.getData().text = "text/x-vcard";
		// Only the first body carries the total item count.
		if (roundCount == 1) {
			body.numberOfChanges = itemCount;
		}
		// In the done state every local contact goes out as Add, with no deletes or change lookup.
		if (context.isDone()) {
			readContacts(body, meta);
			return body;
		}
		int size = 0;
		DeleteCommand cmd = null;
		ItemRef idBox = null;
		NodeRef dataBox = null;
		String uid = null;
		ComponentHolder holder = null;
		String data = null;
		AddCommand addCmd = null;
		Contact contact = null;
		ReplaceCommand replaceCmd = null;
		SortKey entry = null;
		Vector toDelete;
		// Deletes are sent before any local contact is read. Iterating a copy keeps the loop
		// independent of what markDeleted does to the vector.
		if ((toDelete = store.pendingItems) != null && toDelete.size() > 0) {
			SortKey[] deleteArray = new SortKey[toDelete.size()];
			toDelete.copyInto(deleteArray);
			for (int i = 0; i < deleteArray.length; i++) {
				if (cancelled) {
					return null;
				}
				entry = deleteArray[i];
				size++;
				cmd = new DeleteCommand();
				idBox = new ItemRef();
				idBox.value = entry.name;
				holder = new ComponentHolder();
				holder.itemSource = idBox;
				cmd.addComponent(holder);
				cmd.style = meta;
				body.addChild((Paginated) cmd);
				store.markDeleted(entry);
				// When deletes alone fill the batch, the body returns before reading any local
				// contact.
				if (size >= batchLimit) {
					return body;
				}
			}
		}
		if (pendingItems == null) {
			return body;
		}
		// Outside the success state, no changed records means there is nothing to compare
		// against, so the enumeration is dropped.
		if (!context.isSuccess() && store.countChanges() == 0) {
			pendingItems = null;
			return body;
		}
		// size continues from the delete count, so deletes and changes share batchLimit. For
		// example, 12 deletes with a limit of 20 leave room for 8 changes. chars counts
		// serialized characters.
		for (int chars = 0; pendingItems.hasMoreElements(); ) {
			if (cancelled) {
				return null;
			}
			if (chars >= sizeLimit) {
				break;
			}
			if (size >= batchLimit) {
				break;
			}
			contact = (Contact) pendingItems.nextElement();
			uid = contact.getString(117, 0);
			// Store-new contacts go as Add, store-updated ones as Replace. Any other contact is
			// consumed from the enumeration without a command.
			if ((entry = store.findNew(uid)) != null) {
				if ((data = pimAccess.toSerial(contact)) == null) {
					continue;
				}
				chars += data.length();
				addCmd = new AddCommand();
				idBox = new ItemRef();
				idBox.value = uid;
				dataBox = new NodeRef();
				dataBox.value = data;
				holder = new ComponentHolder();
				holder.itemSource = idBox;
				holder.tabBar = dataBox;
				addCmd.addComponent(holder);
				addCmd.style = meta;
				body.addChild((Paginated) addCmd);
				if (!pimAccess.revSupported) {
					entry.hash = data.hashCode();
				}
				size++;
			} else if ((entry = store.findUpdated(uid)) != null) {
				if ((data = pimAccess.toSerial(contact)) == null) {
					continue;
				}
				chars += data.length();
				replaceCmd = new ReplaceCommand();
				idBox = new ItemRef();
				idBox.value = uid;
				dataBox = new NodeRef();
				dataBox.value = data;
				holder = new ComponentHolder();
				holder.itemSource = idBox;
				holder.tabBar = dataBox;
				replaceCmd.addComponent(holder);
				replaceCmd.style = meta;
				body.addChild((Paginated) replaceCmd);
				size++;
			}
		}
		if (!pendingItems.hasMoreElements()) {
			pendingItems = null;
		}
		if (size > 0) {
			meta = new DataHolder();
			meta.getData().startTime = SyncTask.getMaxSize();
			body.style = meta;
		}
		return body;
	}

	/**
	 * Handles the server's response status for a previously sent contact
	 * operation (add, replace, or delete) and updates statistics accordingly.
	 */
	public final void onResult(String uid, String op, int code) {
		// Every status advances progress, including failures and unrecognised op names.
		seqNo++;
		context.callback.setServerProgress(seqNo);
		context.view.serverUpdates = seqNo;
		serverStats.actualUpdates++;
		// The store entry is removed whatever the code. Replace and Delete expect 200, Add expects
		// 201; any other code is logged and counted as an error.
		if (op.equals("Replace")) {
			store.removeUpdated(uid);
			if (code != 200) {
				context.view.appendReason(new StringBuffer("\u95ee\u9898:replace ").append(uid).append(" \u5931\u8d25,\u670d\u52a1\u7aef\u8fd4\u56de").append(code).toString());
				serverStats.errorReplaced++;
			} else {
				serverStats.replacedCount++;
			}
		} else if (op.equals("Add")) {
			store.removeNew(uid);
			if (code != 201) {
				context.view.appendReason(new StringBuffer("\u95ee\u9898:add ").append(uid).append(" \u5931\u8d25,\u670d\u52a1\u7aef\u8fd4\u56de").append(code).toString());
				serverStats.errorAdded++;
			} else {
				serverStats.addedCount++;
			}
		} else if (op.equals("Delete")) {
			store.removeDeleted(uid);
			if (code != 200) {
				context.view.appendReason(new StringBuffer("\u95ee\u9898:delete ").append(uid).append(" \u5931\u8d25,\u670d\u52a1\u7aef\u8fd4\u56de").append(code).toString());
				serverStats.errorDeleted++;
			} else {
				serverStats.deletedCount++;
			}
		}
	}

	/**
	 * Applies a serialized update to the local contact record identified by key,
	 * then refreshes the hash on non-rev-supported devices.
	 */
	private void applyUpdate(Contact contact, SortKey key) {
		// key.data holds the serialized data queued by applyReplace.
		if (pimAccess.importSerialized(contact, key.data)) {
			phoneStats.replacedCount++;
		} else {
			phoneStats.errorReplaced++;
		}
		int hash = 0;
		// Without revision support the stored hash is refreshed from the updated contact. A failed
		// write is ignored.
		if (!pimAccess.revSupported) {
			hash = pimAccess.hashOf(contact);
			try {
				store.updateRecord(key.recordId, key.name, hash);
			} catch (Exception ignored) {
			}
		}
		bumpProgress();
	}

	/**
	 * Removes the local contact record identified by key from the phone
	 * database and from the sync store.
	 */
	private void applyDelete(Contact contact, SortKey key) {
		if (pimAccess.removeContact(contact)) {
			phoneStats.deletedCount++;
		} else {
			phoneStats.errorDeleted++;
		}
		// The store record is deleted even when the phone removal failed.
		try {
			store.deleteRecord(key.recordId);
		} catch (Exception ignored) {
		}
		bumpProgress();
	}

	/**
	 * Single-pass merge: walks all PIM contacts once, matching each against
	 * the pending update and deletion lists. Applies updates and removals in
	 * place, shrinking the lists as entries are consumed, which allows early
	 * termination when both lists are empty.
	 */
	private void syncRemaining(SortedItemList updates, SortedItemList deletes)
			throws Exception {
		// One pass over the PIM list. A contact matched in updates is not also checked against
		// deletes. Entries with no local contact stay in the lists unapplied.
		Enumeration enumeration = null;
		if ((enumeration = ((PIMList) pimAccess.contactList).items()) == null) {
			return;
		}
		while (enumeration.hasMoreElements()) {
			if (updates.isEmpty() && deletes.isEmpty()) {
				return;
			}
			Contact contact = (Contact) enumeration.nextElement();
			String uid = contact.getString(117, 0);
			SortKey entry;
			if (!updates.isEmpty()
					&& (entry = (SortKey) updates.find(uid)) != null) {
				applyUpdate(contact, entry);
				updates.removeElement((Object) entry);
			} else if (!deletes.isEmpty()
					&& (entry = (SortKey) deletes.find(uid)) != null) {
				applyDelete(contact, entry);
				deletes.removeElement((Object) entry);
			}
		}
	}

	/**
	 * Processes an incoming sync body. Applies Add/Replace/Delete commands to
	 * the local contact database, collects updates and deletes, then does a
	 * single pass to write back changes and build a response body.
	 */
	public final void processBatch(SyncNode body) {
		// The total is set only when the incoming body carries one.
		if (body.numberOfChanges > 0) {
			phoneStats.expectedUpdates = body.numberOfChanges;
			context.view.phoneUpdates = body.numberOfChanges;
			context.callback.setTotal(body.numberOfChanges);
		}
		// Collects UID mappings for contacts added from this body; it is set to null at the end if
		// nothing was added.
		outgoing = new MapElement();
		SyncTask.collectGarbageIfLow();
		try {
			SortedItemList deleteKeys = new SortedItemList();
			SortedItemList updateKeys = new SortedItemList();
			Vector operations = body.syncCommands;
			Paginated currentOp = null;
			try {
				if (operations != null) {
					int i = 0;
					while (i < operations.size()) {
						if (cancelled) {
							return;
						}
						currentOp = (Paginated) operations.elementAt(i);
						currentOp.setPage(200);
						// The type tag selects the command class; unlisted tags are skipped.
						switch (currentOp.getKind()) {
							case 0:
								applyAdd((AddCommand) currentOp);
								break;
							case 77:
								applyReplace((ReplaceCommand) currentOp,
										updateKeys);
								break;
							case 17:
								queueDeletes((DeleteCommand) currentOp, deleteKeys);
								break;
							case 9:
								applyCopy((CopyAction) currentOp);
								break;
							default:
								break;
						}
						i++;
					}
				}
			} catch (Exception e) {
				// An exception stops the remaining commands, but updates and deletes collected so
				// far are still applied below.
				body.width = 512;
			}
			// Updates and deletes are deferred so that one enumeration of the PIM list serves all
			// of them.
			if (!updateKeys.isEmpty() || !deleteKeys.isEmpty()) {
				syncRemaining(updateKeys, deleteKeys);
			}
			if (outgoing.elements == null || outgoing.elements.size() == 0) {
				outgoing = null;
			} else {
				ItemRef scaleNode = new ItemRef();
				scaleNode.value = body.owner.value;
				ItemReference legendNode = new ItemReference();
				legendNode.value = body.detail.value;
				outgoing.scale = scaleNode;
				outgoing.legend = legendNode;
			}
		} catch (Exception e) {
			// Updates and deletes left unapplied fail the session.
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Applies a Replace command: queues an update for the local contact if the
	 * sync store knows it, or adds it as new if the store has no record for it.
	 */
	private void applyReplace(ReplaceCommand cmd, SortedItemList updateKeys) {
		Vector entries = cmd.children;
		ComponentHolder pair = null;
		boolean allOk = true;
		String uid = null;
		SortKey key = null;
		if (entries != null) {
			for (int eIdx = 0; eIdx < entries.size(); eIdx++) {
				pair = (ComponentHolder) entries.elementAt(eIdx);
				phoneStats.actualUpdates++;
				try {
					uid = pair.itemTarget.value;
					// A Replace for a UID the store does not list as unchanged is added as a new
					// contact.
					if ((key = store.findUnchanged(uid)) == null) {
						addContact(pair);
					} else {
						key.data = pair.tabBar.value;
						updateKeys.insertSorted(key);
						pair.clearAll();
					}
				} catch (Exception e) {
					// The first failure stops the remaining entries and marks the whole command
					// 500. Entries already handled stay applied.
					allOk = false;
					break;
				}
			}
		}
		cmd.width = allOk ? 200 : 500;
		if (entries != null) {
			entries.removeAllElements();
		}
	}

	/**
	 * Applies an Add command: writes each contact item to the local PIM database.
	 */
	private void applyAdd(AddCommand cmd) {
		Vector entries = cmd.children;
		ComponentHolder pair = null;
		boolean allOk = true;
		if (entries != null) {
			for (int eIdx = 0; eIdx < entries.size(); eIdx++) {
				pair = (ComponentHolder) entries.elementAt(eIdx);
				phoneStats.actualUpdates++;
				try {
					addContact(pair);
					pair.clearAll();
				} catch (Exception e) {
					allOk = false;
					e.printStackTrace();
					break;
				}
			}
		}
		cmd.width = allOk ? 201 : 500;
		if (entries != null) {
			entries.removeAllElements();
		}
	}

	/**
	 * Applies a Delete command: records the items into the deleteKeys
	 * list for the subsequent merge/delete pass.
	 */
	private void queueDeletes(DeleteCommand cmd, SortedItemList deleteKeys) {
		Vector entries = cmd.children;
		ComponentHolder pair = null;
		boolean allOk = true;
		String uid = null;
		SortKey key = null;
		if (entries != null) {
			for (int eIdx = 0; eIdx < entries.size(); eIdx++) {
				pair = (ComponentHolder) entries.elementAt(eIdx);
				phoneStats.actualUpdates++;
				try {
					uid = pair.itemTarget.value;
					if ((key = store.findUnchanged(uid)) != null) {
						deleteKeys.insertSorted(key);
					}
				} catch (Exception e) {
					allOk = false;
					e.printStackTrace();
					break;
				}
			}
		}
		cmd.width = allOk ? 200 : 211;
	}

	/**
	 * Handles a Copy command by reporting each item as unsupported.
	 */
	private void applyCopy(CopyAction cmd) {
		Vector entries = cmd.children;
		ComponentHolder pair = null;
		if (entries != null) {
			for (int eIdx = 0; eIdx < entries.size(); eIdx++) {
				pair = (ComponentHolder) entries.elementAt(eIdx);
				reportUnsupportedCopy(pair);
			}
		}
		cmd.width = 200;
	}

	/**
	 * Appends a contact item to the outgoing MapElement for the response body.
	 */
	private void addMapItem(ItemHolder filter) {
		if (outgoing != null) {
			outgoing.addItem(filter);
		}
	}

	/**
	 * Increments the operation counter and updates the progress bar.
	 */
	private void bumpProgress() {
		opCount++;
		context.callback.setPhoneProgress(opCount);
	}

	/**
	 * Logs that a COPY operation is not supported.
	 */
	private void reportUnsupportedCopy(ComponentHolder pair) {
		context.view.appendReason(new StringBuffer("\u4e0d\u652f\u6301COPY:").append(pair.itemSource.value).toString());
	}

	/**
	 * Parses a vCard string into a Contact and inserts it into the local PIM
	 * database, registering the UID in the sync store.
	 */
	private void addContact(ComponentHolder pair) {
		String idTag = pair.itemSource.value;
		String data = pair.tabBar.value;
		Contact obj = null;
		// A parse failure is logged and counted without throwing, so the caller still reports
		// success for the command.
		if ((obj = pimAccess.parseContact(data)) == null) {
			context.view.appendReason(new StringBuffer("\u6dfb\u52a0\u5931\u8d25:").append(idTag).toString());
			phoneStats.errorAdded++;
			return;
		}
		phoneStats.addedCount++;
		String uid = obj.getString(117, 0);
		// The store keeps 0 with revision support and the content hash otherwise. Write failures
		// are ignored.
		if (pimAccess.revSupported) {
			try {
				store.addRecord(uid, 0);
			} catch (Exception ignored) {
			}
		} else {
			try {
				store.addRecord(uid, pimAccess.hashOf(obj));
			} catch (Exception ignored) {
			}
		}
		// Pairs the UID read from the saved contact with the id that came with the command.
		ItemHolder filter = new ItemHolder();
		ItemRef nameInfo = new ItemRef();
		nameInfo.value = uid;
		ItemReference styleInfo = new ItemReference();
		styleInfo.value = idTag;
		filter.listInfo = nameInfo;
		filter.styleInfo = styleInfo;
		addMapItem(filter);
		bumpProgress();
	}

	/**
	 * Releases all resources held by this synchronization session, closes
	 * the sync store, and logs final statistics before dereferencing the
	 * parent context.
	 */
	public final void close() {
		pendingItems = null;
		if (phoneStats != null) {
			context.view.appendReason(phoneStats.describe("手机"));
		}
		phoneStats = null;
		if (serverStats != null) {
			context.view.appendReason(serverStats.describe("服务器"));
		}
		serverStats = null;
		if (store != null) {
			store.close();
		}
		store = null;
		// Cleared last, so most methods called after close throw NullPointerException.
		context = null;
	}

	public final void cancel() {
		cancelled = true;
	}
}
