/*
 * Records the outcome of one backup, restore or two-way sync: update counts, success, times and
 * failure reasons. It keeps one record per account in the record store aouu.synclogs. A run
 * creates a log, which stamps the start time, then calls finish and save; load rebuilds the
 * current account's log from its record, and toString formats it for display. save and load must
 * write and read the fields in the same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SyncLog {
   /**
    * 0 backup, 1 restore, 2 two-way sync, as toString labels them.
    */
   public byte opType;
   public int serverUpdates;
   /**
    * Total server items; after a successful run, the excess over serverUpdates is shown as
    * abandoned.
    */
   public int serverTotal;
   public int phoneUpdates;
   /**
    * Set by finish or load; toString treats 0 as no log.
    */
   private long operationTime;
   private boolean success;
   private long startTime;
   /**
    * Filled only by load; save writes the save time in its place.
    */
   private long endTime;
   private StringBuffer reason;

   public SyncLog() {
      this.opType = 0;
      this.serverUpdates = 0;
      this.serverTotal = 0;
      this.phoneUpdates = 0;
      this.operationTime = 0L;
      this.startTime = 0L;
      this.endTime = 0L;
      this.reason = new StringBuffer();
      this.startTime = System.currentTimeMillis();
   }

   public final void finish(boolean success) {
      this.success = success;
      this.operationTime = System.currentTimeMillis();
   }

   public final void appendReason(String line) {
      if(line != null) {
         // Each reason line is indented six spaces and ends with a newline; null is ignored.
         this.reason.append("      ").append(line).append("\n");
      }
   }

   public final void save() {
      RecordStore store;
      try {
         // If the store can't be opened, the log is silently not saved.
         store = RecordStore.openRecordStore("aouu.synclogs", true);
      } catch (Exception e) {
         return;
      }

      try {
         // Layout: account, opType, serverUpdates, phoneUpdates, success, operationTime, start
         // time, save time as end time, reasons, serverTotal.
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out;
         (out = new DataOutputStream(bytes)).writeUTF(UserSession.getAccount());
         out.writeByte(this.opType);
         out.writeInt(this.serverUpdates);
         out.writeInt(this.phoneUpdates);
         out.writeBoolean(this.success);
         out.writeLong(this.operationTime);
         out.writeLong(this.startTime);
         out.writeLong(System.currentTimeMillis());
         out.writeUTF(this.reason.toString());
         // Last, so a record saved without it still loads.
         out.writeInt(this.serverTotal);
         out.flush();
         byte[] data = bytes.toByteArray();
         int recordId = -1;
         // Only the first record accepted by RecordNameFilter for the current account is
         // overwritten; with none, a new record is added. Errors are swallowed and the store is
         // closed in finally.
         if(store.getNumRecords() > 0) {
            RecordEnumeration records;
            // reuse the record of the current account if there is one
            if((records = store.enumerateRecords(new RecordNameFilter(UserSession.getAccount()),
                  null, false)) != null && records.hasNextElement()) {
               recordId = records.nextRecordId();
            }

            if(recordId >= 0) {
               store.setRecord(recordId, data, 0, data.length);
            } else {
               store.addRecord(data, 0, data.length);
            }

            if(records != null) {
               records.destroy();
            }
         } else {
            store.addRecord(data, 0, data.length);
         }
      } catch (Exception e) {
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (Exception e) {
         }

      }
   }

   public final String toString() {
      StringBuffer text = new StringBuffer();
      // Full details need a signed-in user and a finished or loaded log; otherwise every label is
      // printed with no value.
      if(UserSession.isLoggedIn() && this.operationTime != 0L) {
         text.append("最后一次操作记录：\n");
         text.append(" 操作: ");
         if(this.opType == 2) {
            text.append("双向同步\n");
         } else if(this.opType == 0) {
            text.append("备份\n");
         } else if(this.opType == 1) {
            text.append("还原\n");
         }

         text.append(" 服务器更新: ").append(this.serverUpdates).append("条\n");
         // A serverTotal of 12 with 10 updates, for example, shows 2 abandoned.
         if(this.success && this.serverTotal > this.serverUpdates) {
            text.append(" 服务器放弃: ").append(this.serverTotal - this.serverUpdates).append("条\n");
         }

         text.append(" 手机更新: ").append(this.phoneUpdates).append("条\n");
         text.append(" 状态: ");
         if(this.success) {
            text.append("完成\n");
         } else {
            text.append("失败\n");
         }

         text.append(" 开始: ").append(DeviceInfo.formatTime(this.startTime));
         text.append("\n");
         text.append(" 结束: ").append(DeviceInfo.formatTime(this.endTime));
         text.append("\n");
         // Whole seconds: a 61,500 ms run shows 61.
         text.append(" 用时: ").append((this.endTime - this.startTime) / 1000L).append("(秒)");
         text.append("\n");
         text.append(" 原因:\n").append(this.reason);
         return text.toString();
      } else {
         text.append("最后一次操作记录：\n");
         text.append(" 操作: \n");
         text.append(" 服务器更新: \n");
         text.append(" 手机更新: \n");
         text.append(" 状态: \n");
         text.append(" 开始: \n");
         text.append(" 结束: \n");
         text.append(" 用时: \n");
         text.append(" 原因: \n");
         return text.toString();
      }
   }

   public static SyncLog load() {
      // Returned as is when the store can't be opened or holds no matching record, so its
      // operationTime stays 0 and toString shows the empty template.
      SyncLog log = new SyncLog();

      RecordStore store;
      try {
         store = RecordStore.openRecordStore("aouu.synclogs", true);
      } catch (Exception e) {
         return log;
      }

      try {
         if(store.getNumRecords() > 0) {
            RecordEnumeration records;
            if((records = store.enumerateRecords(new RecordNameFilter(UserSession.getAccount()),
                  null, false)) != null && records.hasNextElement()) {
               byte[] record = store.getRecord(records.nextRecordId());
               ByteArrayInputStream bytes = new ByteArrayInputStream(record);
               // The stored account is read only to skip it, since the filter already chose this
               // account's record.
               DataInputStream in;
               (in = new DataInputStream(bytes)).readUTF();
               log.opType = in.readByte();
               log.serverUpdates = in.readInt();
               log.phoneUpdates = in.readInt();
               log.success = in.readBoolean();
               log.operationTime = in.readLong();
               log.startTime = in.readLong();
               log.endTime = in.readLong();
               log.reason.append(in.readUTF());
               // If reading stops early, the fields read before the failure keep their values.
               log.serverTotal = in.readInt();

               try {
                  bytes.close();
                  in.close();
               } catch (Exception e) {
               }
            }

            if(records != null) {
               records.destroy();
            }
         }
      } catch (Exception e) {
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (Exception e) {
         }

      }

      return log;
   }
}
