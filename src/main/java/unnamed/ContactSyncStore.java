/*
 * Tracks which device contacts changed since the last sync by keeping, in the record store
 * "cons.status", one record per contact that holds its UID and a content hash. sync() loads every
 * record into pendingItems, then walks the contact list. Each matched key moves into
 * unchangedItems or updatedItems, and contacts with no record go into newItems; keys left in
 * pendingItems belong to records whose UID no contact matched. The remove* methods then add,
 * rewrite or delete the matching record and drop the key from its list, so the store becomes the
 * next baseline. The owner SyncTask supplies the contact store, the progress callback, the last
 * sync timestamp and the full-sync flag.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIMItem;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public final class ContactSyncStore {
   private RecordStore store = null;
   private ContactStore contactStore = null;
   /**
    * Supplies the state flags, the progress callback and syncData; close() sets it to null, so no
    * sync or count call may follow close().
    */
   private SyncTask owner = null;
   /**
    * Builds the bytes of one record; it is created on first use and reused for every write.
    */
   private DataBuffer indexWriter;
   /**
    * Holds the bytes of one stored record while loadRecords reads it; it is created on first use
    * and reused.
    */
   private ByteReader recordBuffer;
   public SortedItemList unchangedItems = null;
   /**
    * Holds contacts that have no stored record; syncContacts adds them with record id -1 and hash
    * 0 because no record exists yet.
    */
   public SortedItemList newItems = null;
   public SortedItemList updatedItems = null;
   /**
    * Holds the keys loaded from the store; syncContacts removes each one whose UID it meets, so
    * whatever remains after a pass matched no contact.
    */
   public SortedItemList pendingItems = null;
   /**
    * This list is filled only through markDeleted.
    */
   public SortedItemList deletedItems = null;
   /**
    * The flag is checked at the top of each loop iteration in loadRecords and syncContacts; only
    * the constructor clears it, so once set it stays set.
    */
   private boolean cancelled = false;

   public ContactSyncStore(SyncTask task) {
      this.owner = task;
      this.contactStore = task.result;
      this.store = null;
      this.cancelled = false;
   }

   private void addPending(SortKey key) {
      if(this.pendingItems == null) {
         this.pendingItems = new SortedItemList();
      }

      this.pendingItems.insertSorted(key);
   }

   private void removePending(SortKey key) {
      if(this.pendingItems != null) {
         this.pendingItems.removeElement(key);
      }
   }

   private boolean markUnchanged(SortKey key) {
      if(this.unchangedItems == null) {
         this.unchangedItems = new SortedItemList();
      }

      return this.unchangedItems.insertSorted(key);
   }

   public final boolean addNew(SortKey key) {
      if(this.newItems == null) {
         this.newItems = new SortedItemList();
      }

      return this.newItems.insertSorted(key);
   }

   private boolean markUpdated(SortKey key) {
      if(this.updatedItems == null) {
         this.updatedItems = new SortedItemList();
      }

      return this.updatedItems.insertSorted(key);
   }

   public final SortKey findNew(String uid) {
      return this.newItems == null?null:(SortKey)this.newItems.find(uid);
   }

   public final SortKey findUpdated(String uid) {
      return this.updatedItems == null?null:(SortKey)this.updatedItems.find(uid);
   }

   public final SortKey findUnchanged(String uid) {
      return this.unchangedItems == null?null:(SortKey)this.unchangedItems.find(uid);
   }

   /**
    * The key must come from pendingItems, which must already exist, as it does after loadRecords
    * found at least one record.
    */
   public final void markDeleted(SortKey key) {
      if(this.deletedItems == null) {
         this.deletedItems = new SortedItemList();
      }

      this.deletedItems.insertSorted(key);
      this.pendingItems.removeElement(key);
   }

   /**
    * Writes the key's current hash over its stored record and then drops the key; a failed write
    * is ignored and the key is dropped anyway.
    */
   public final void removeUpdated(String uid) {
      if(this.updatedItems != null) {
         SortKey key;
         if((key = (SortKey)this.updatedItems.find(uid)) != null) {
            try {
               this.updateRecord(key.recordId, uid, key.hash);
            } catch (Exception e) {
               ;
            }
         }

         this.updatedItems.removeElement(key);
      }
   }

   /**
    * Appends a fresh record for uid with the key's hash; the record id the store assigns is not
    * kept in the key.
    */
   public final void removeNew(String uid) {
      if(this.newItems != null) {
         SortKey key;
         if((key = (SortKey)this.newItems.find(uid)) != null) {
            try {
               this.addRecord(uid, key.hash);
            } catch (Exception e) {
               ;
            }
         }

         this.newItems.removeElement(key);
      }
   }

   /**
    * The key's recordId holds the record id read in loadRecords.
    */
   public final void removeDeleted(String uid) {
      if(this.deletedItems != null) {
         SortKey key;
         if((key = (SortKey)this.deletedItems.find(uid)) != null) {
            try {
               // Any failure here is ignored, and the key is removed from deletedItems whether or
               // not the record went away.
               this.deleteRecord(key.recordId);
            } catch (Exception e) {
               ;
            }
         }

         this.deletedItems.removeElement(key);
      }
   }

   /**
    * While the owner has not succeeded, this counts new, still-pending and updated keys; after
    * success it reports 0. Unchanged keys never count.
    */
   public final int countChanges() {
      if(!this.owner.isSuccess()) {
         int total = 0;
         if(this.newItems != null) {
            total = 0 + this.newItems.size();
         }

         if(this.pendingItems != null) {
            total += this.pendingItems.size();
         }

         return this.updatedItems != null?total + this.updatedItems.size():total;
      } else {
         return 0;
      }
   }

   /**
    * A finished task reports the contact count saved by syncContacts and a failed one reports 0;
    * while running, this returns the same sum as countChanges.
    */
   public final int getCount() {
      if(this.owner.isDone()) {
         return this.contactStore.count;
      } else if(this.owner.isFailed()) {
         return 0;
      } else {
         int total = 0;
         if(this.newItems != null) {
            total = 0 + this.newItems.size();
         }

         if(this.pendingItems != null) {
            total += this.pendingItems.size();
         }

         return this.updatedItems != null?total + this.updatedItems.size():total;
      }
   }

   private void resetWriter() {
      if(this.indexWriter == null) {
         this.indexWriter = new DataBuffer();
      }

      this.indexWriter.reset();
   }

   private void resetReader() {
      if(this.recordBuffer == null) {
         this.recordBuffer = new ByteReader();
      }

      try {
         this.recordBuffer.reset();
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Visits each device contact once, stepping the progress callback per contact, and sorts it
    * against the keys that loadRecords put in pendingItems.
    */
   private void syncContacts() throws Exception {
      Enumeration contacts = this.contactStore.contactList.items();
      int seen = 0;
      // Both flags are read once, before the walk, so a change on the owner during the loop is not
      // seen.
      boolean failed = this.owner.isFailed();
      boolean fullSync = this.owner.syncData.needsFullSync();
      long lastSyncTime = this.owner.syncData.timestamp;

      try {
         if(contacts != null) {
            while(contacts.hasMoreElements()) {
               if(this.cancelled) {
                  break;
               }

               Contact contact = (Contact)contacts.nextElement();
               ++seen;
               this.owner.callback.step();
               // After a failure every contact is removed from the contact store and not counted,
               // so the saved count stays 0 unless the pass is cancelled.
               if(failed) {
                  --seen;
                  this.contactStore.removeContact(contact);
                  continue;
               }

               // A full sync only counts contacts; sync() rebuilds the store afterwards.
               if(fullSync) {
                  continue;
               }

               SyncTask.collectGarbageIfLow();
               // 117 is Contact.UID
               String uid = ((PIMItem)contact).getString(117, 0);
               SortKey key;
               if((key = this.findPending(uid)) == null) {
                  // The record id is -1 because no record exists yet; removeNew adds a new record
                  // instead of overwriting one.
                  this.addNew(new SortKey(-1, uid, 0));
                  continue;
               }

               if(this.contactStore.revSupported) {
                  // 114 is Contact.REVISION
                  if(lastSyncTime < ((PIMItem)contact).getDate(114, 0)) {
                     this.markUpdated(key);
                  } else {
                     this.markUnchanged(key);
                  }
               } else {
                  int hash;
                  if((hash = this.contactStore.hashOf(contact)) != key.hash) {
                     // The new hash is kept in the key so that removeUpdated later writes it into
                     // the record.
                     key.hash = hash;
                     this.markUpdated(key);
                  } else {
                     this.markUnchanged(key);
                  }
               }

               // Matched keys leave pending here, so after the walk only keys with no matching
               // contact remain.
               this.removePending(key);
            }
         }
      } catch (Exception e) {
         // Any exception fails the sync, as keys not yet visited would look like deleted contacts.
         // The count goes back to -1, unknown.
         seen = -1;
         throw e;
      } finally {
         // A cancelled pass leaves the previous count untouched.
         if(!this.cancelled) {
            this.contactStore.count = seen;
         }
      }
   }

   private SortKey findPending(String uid) {
      return this.pendingItems == null?null:(SortKey)this.pendingItems.find(uid);
   }

   private void openStore() throws Exception {
      try {
         // The store is created if it does not exist.
         this.store = RecordStore.openRecordStore("cons.status", true);
      } catch (RecordStoreFullException e) {
         throw new Exception("没有空闲存储空间!");
      }
   }

   /**
    * Releases the store, both buffers and all key lists; owner becomes null, so the object cannot
    * be used for another sync.
    */
   public final void close() {
      if(this.store != null) {
         try {
            this.store.closeRecordStore();
         } catch (Exception e) {
            ;
         }
      }

      this.owner = null;
      this.store = null;
      if(this.unchangedItems != null) {
         this.unchangedItems.removeAllElements();
      }

      this.unchangedItems = null;

      try {
         if(this.recordBuffer != null) {
            this.recordBuffer.close();
         }

         if(this.indexWriter != null) {
            this.indexWriter.close();
         }
      } catch (Exception e) {
         ;
      }

      this.indexWriter = null;
      this.recordBuffer = null;
      if(this.unchangedItems != null) {
         this.unchangedItems.removeAllElements();
      }

      if(this.newItems != null) {
         this.newItems.removeAllElements();
      }

      this.newItems = null;
      if(this.updatedItems != null) {
         this.updatedItems.removeAllElements();
      }

      this.updatedItems = null;
      if(this.pendingItems != null) {
         this.pendingItems.removeAllElements();
      }

      this.pendingItems = null;
      if(this.deletedItems != null) {
         this.deletedItems.removeAllElements();
      }

      this.deletedItems = null;
   }

   /**
    * Loads every stored record into pending, keyed by record id, with the stored UID and hash.
    * Progress total equals the record count. The enumeration is destroyed on every way out.
    */
   private void loadRecords() throws Exception {
      if(this.store != null) {
         if(this.store.getNumRecords() > 0) {
            this.owner.callback.setTotal(this.store.getNumRecords());
            RecordEnumeration records;
            if((records = this.store.enumerateRecords(null, null, false)) != null) {
               try {
                  while(records.hasNextElement()) {
                     if(this.cancelled) {
                        break;
                     }

                     this.owner.callback.step();
                     int recordId = records.nextRecordId();
                     this.resetReader();
                     // The record is read into offset 0 of the reader's buffer; its layout is the
                     // UTF UID followed by the int hash, as addRecord and updateRecord write them.
                     this.store.getRecord(recordId, this.recordBuffer.buffer, 0);
                     String uid = this.recordBuffer.readUTF();
                     int hash = this.recordBuffer.readInt();
                     this.addPending(new SortKey(recordId, uid, hash));
                  }
               } finally {
                  records.destroy();
               }
            }
         }

      }
   }

   /**
    * Deletes the store and recreates it empty, then empties every key list; unchangedItems is
    * emptied but the list object stays. If reopening fails, store stays null until addRecord,
    * updateRecord or deleteRecord opens it.
    */
   public final void reset() {
      if(this.store != null) {
         try {
            this.store.closeRecordStore();
         } catch (Exception e) {
            ;
         }

         this.store = null;
      }

      try {
         RecordStore.deleteRecordStore("cons.status");
      } catch (Exception e) {
         ;
      }

      try {
         this.openStore();
      } catch (Exception e) {
         ;
      }

      if(this.unchangedItems != null) {
         this.unchangedItems.removeAllElements();
      }

      if(this.newItems != null) {
         this.newItems.removeAllElements();
      }

      this.newItems = null;
      if(this.updatedItems != null) {
         this.updatedItems.removeAllElements();
      }

      this.updatedItems = null;
      if(this.pendingItems != null) {
         this.pendingItems.removeAllElements();
      }

      this.pendingItems = null;
      if(this.deletedItems != null) {
         this.deletedItems.removeAllElements();
      }

      this.deletedItems = null;
   }

   /**
    * An incremental sync loads the stored baseline first. A full sync skips that step, walks the
    * contacts only to count them, then deletes the store and recreates it empty, so records
    * written afterwards form a new baseline.
    */
   public final void sync() throws Exception {
      if(!this.owner.syncData.needsFullSync()) {
         this.openStore();
         this.loadRecords();
      }

      if(!this.cancelled) {
         this.syncContacts();
         if(this.owner.syncData.needsFullSync()) {
            // On the full-sync path the store was never opened in sync(), so it may be null here.
            if(this.store != null) {
               try {
                  this.store.closeRecordStore();
               } catch (Exception e) {
                  ;
               }

               this.store = null;
            }

            try {
               RecordStore.deleteRecordStore("cons.status");
            } catch (Exception e) {
               ;
            }

            this.openStore();
         }

         System.gc();
      }
   }

   /**
    * Stops loadRecords and syncContacts at their next iteration; if the flag is set before the
    * contact walk, sync() skips the walk.
    */
   public final void cancel() {
      this.cancelled = true;
   }

   /**
    * Opens the store on demand; the record is the UID as UTF followed by the int hash, the order
    * that loadRecords reads them in.
    */
   public final void addRecord(String uid, int hash) throws Exception {
      if(this.store == null) {
         this.openStore();
      }

      this.resetWriter();
      this.indexWriter.writeUtf(uid);
      this.indexWriter.writeInt(hash);
      this.indexWriter.flush();
      byte[] bytes = this.indexWriter.toByteArray();
      this.store.addRecord(bytes, 0, bytes.length);
   }

   /**
    * Uses the same layout as addRecord, written over an existing record id.
    */
   public final void updateRecord(int recordId, String uid, int hash) throws Exception {
      if(this.store == null) {
         this.openStore();
      }

      this.resetWriter();
      this.indexWriter.writeUtf(uid);
      this.indexWriter.writeInt(hash);
      this.indexWriter.flush();
      byte[] bytes = this.indexWriter.toByteArray();
      this.store.setRecord(recordId, bytes, 0, bytes.length);
   }

   /**
    * Errors from the delete itself, such as an id that is no longer present, are ignored; only
    * opening the store can throw.
    */
   public final void deleteRecord(int recordId) throws Exception {
      if(this.store == null) {
         this.openStore();
      }

      try {
         this.store.deleteRecord(recordId);
      } catch (Exception e) {
         ;
      }
   }
}
