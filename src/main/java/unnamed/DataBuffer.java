/*
 * Collects ints and writeUTF strings in memory through a DataOutputStream over a byte array
 * buffer, so the written bytes can be taken out together with toByteArray.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataBuffer {
	private DataOutputStream out = null;
	private ByteArrayOutputStream buffer = null;

	public DataBuffer() {
		this.buffer = new ByteArrayOutputStream();
		this.out = new DataOutputStream(this.buffer);
	}

	public final void writeInt(int value) throws IOException {
		this.out.writeInt(value);
	}

	public final void writeUtf(String text) throws IOException {
		this.out.writeUTF(text);
	}

	public final void flush() throws IOException {
		this.out.flush();
	}

	public final void reset() {
		this.buffer.reset();
	}

	public final byte[] toByteArray() {
		return this.buffer.toByteArray();
	}

	/**
	 * Both fields are null afterwards, so any later call on this instance throws
	 * NullPointerException.
	 */
	public final void close() throws IOException {
		this.buffer.close();
		this.out.close();
		this.out = null;
		this.buffer = null;
	}
}
