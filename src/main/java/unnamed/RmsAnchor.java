/*
 * Keeps a sync anchor in a record store: one record holding the account, the save time and an
 * anchor string. The constructor loads that record and flags a change when the stored account
 * differs from the current one or nothing is stored. needsFullSync combines that flag with the
 * mode. save writes the anchor from getDeviceId, and the next load reads it back as lastAnchor.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public final class RmsAnchor {
	public long timestamp = 0;
	public String lastAnchor = null;
	private String nextAnchor = null;
	private String account = null;
	private boolean changed = false;
	private byte mode = 2;

	public RmsAnchor(byte mode) {
		this.account = UserSession.getAccount();
		this.mode = mode;
		load();
	}

	public final boolean needsFullSync() {
		if (!this.changed) {
			// With the same account, modes 0 and 1 ask for a full sync and other modes do not; a
			// changed account always does.
			return this.mode == 0 || this.mode == 1;
		} else {
			return this.changed;
		}
	}

	public final boolean isEmpty() {
		if (this.timestamp != 0) {
			return false;
		}
		return true;
	}

	public final String getDeviceId() {
		if (this.nextAnchor == null) {
			// Built once from the current clock and then reused, so repeated calls return the same
			// value.
			this.nextAnchor = String.valueOf(new Date().getTime());
		}
		return this.nextAnchor;
	}

	// record layout: account, save time, next anchor
	public final void save() throws Exception {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("aouu.anchor", true);
		} catch (RecordStoreFullException e) {
			throw new Exception("没有存储空间!");
		} catch (Exception e) {
			return;
		}
		try {
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bas);
			output.writeUTF(this.account);
			output.writeLong(System.currentTimeMillis());
			output.writeUTF(this.getDeviceId());
			output.flush();
			byte[] bs = bas.toByteArray();
			// Record 1 is overwritten when it exists, so the store holds a single record.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, bs, 0, bs.length);
			} else {
				rs.addRecord(bs, 0, bs.length);
			}
			bas.close();
			output.close();
		} catch (Exception e1) {
			throw e1;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	private void load() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("aouu.anchor", true);
		} catch (Exception e) {
			// If the store cannot be opened, timestamp stays 0 and changed stays false.
			return;
		}
		try {
			if (rs.getNumRecords() > 0) {
				byte[] bs = rs.getRecord(1);
				ByteArrayInputStream bis = new ByteArrayInputStream(bs);
				DataInputStream input = new DataInputStream(bis);
				String storedAccount = input.readUTF();
				// The account match ignores case.
				this.changed = !(storedAccount != null && storedAccount.equalsIgnoreCase(this.account));
				this.timestamp = input.readLong();
				this.lastAnchor = input.readUTF();
				try {
					bis.close();
					input.close();
				} catch (Exception e2) {
				}
			} else {
				this.timestamp = 0;
				this.lastAnchor = "";
				this.changed = true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
	}
}
