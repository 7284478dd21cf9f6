/*
 * Static helpers for a MIDP application: loading bundled or downloaded PNG images, formatting the
 * clock, saving string arrays in a record store, opening HTTP connections, optionally through a
 * WAP gateway, and sending SMS. fetchImage opens its connection through openConnection and reads
 * the body with readAll. Most methods swallow failures and report them as null or false, so
 * callers must check the result.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class AppUtils {

	/**
	 * Looks up the name under the /l/ resource folder with a .png suffix. A missing resource
	 * prints the name and returns null.
	 */
	public static Image loadImage(String fileName) {
		Image img = null;
		try {
			img = Image.createImage("/l/" + fileName + ".png");
		} catch (IOException e) {
			System.out.println(fileName + ".png--");
		}
		return img;
	}

	/**
	 * Hours and minutes are padded with a leading zero when below 10.
	 * @return string of system current time format: HH:mm
	 */
	public static String currentTime() {
		
		Calendar cal = Calendar.getInstance();
		String time = "";
		final String sep = ":";
		// Worked example: at 9:05, time goes from "9:" to "09:", then "09:0", and finally "09:05".
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		time += hour + sep;
		if(hour < 10)
			time = "0" + time;
		int min = cal.get(Calendar.MINUTE);
		if(min < 10)
			time += "0";
		
		
		time += min;
		
		return time;
	}

	public static void sleep(long millisec) {
		try {
			// An interrupt ends the wait early, is ignored, and the interrupt flag is not
			// restored.
			Thread.sleep(millisec);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Returns null when the store does not exist, is empty, or any read fails. Otherwise it
	 * returns one UTF-8 string per record.
	 */
	public static String[] loadRecords(String name) {
		RecordStore recordStore = null;
		String[] lines = null;

		try {
			recordStore = RecordStore.openRecordStore(name, false);
			int count = recordStore.getNumRecords();
			if (count == 0) return null;

			lines = new String[count];
			// Record IDs are assumed to run from 1 to count without gaps, so a deleted record
			// makes getRecord throw and the whole load returns null.
			for (int i = 0; i < count; i++) {
				lines[i] = new String(recordStore.getRecord(i + 1), "UTF-8");
			}
			return lines;
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on the early returns too, so the store is closed on every exit path.
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Stores each line in order as one UTF-8 record. Errors, including a null array, are dropped
	 * silently and may leave the store partly written.
	 */
	public static void saveRecords(String name, String[] lines) {
		RecordStore recordStore = null;
		
		try {
			recordStore = RecordStore.openRecordStore(name, true);
			// an empty store gets new records, otherwise existing ones are overwritten and lines past
			// them are added
			int count = recordStore.getNumRecords();
			if (count == 0) {
				for (int i = 0; i < lines.length; i++) {
					byte[] data = lines[i].getBytes("UTF-8");
					recordStore.addRecord(data, 0, data.length);
				}
			} else {
				// Records numbered above lines.length are left as they are, so saving fewer lines
				// than before keeps the old trailing records.
				for (int i = 0; i < lines.length; i++) {
					byte[] data = lines[i].getBytes("UTF-8");
					if (i < count)
						recordStore.setRecord(i + 1, data, 0, data.length);
					else
						recordStore.addRecord(data, 0, data.length);
				}
			}
		} catch (Exception e) {
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns null for an empty URL, a reply other than 200, an empty body, or any failure,
	 * including openConnection returning null.
	 */
	public static Image fetchImage(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		// A leading double quote is taken to wrap the whole URL, so one character is cut from each
		// end.
		if (url.startsWith("\"")) {
			url = url.substring(1, url.length() - 1);
		}

		InputStream input = null;
		Image image = null;
		HttpConnection conn = null;

		try {
			conn = openConnection(url);
			conn.setRequestMethod(HttpConnection.GET);

			if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			input = conn.openInputStream();
			try {
				conn.getEncoding();
				
				byte [] bytes = readAll(input);
				if(bytes == null || bytes.length==0){
					return null;
				}
				image = Image.createImage(bytes, 0, bytes.length);
			} catch (Exception e) {
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			// Clean up resources
			if (input != null) {
				try {
					input.close();
				} catch (Exception e1) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e1) {
				}
			}
		}

		return image;
	}


	/**
	 * Returns null instead of throwing when the connection cannot be opened.
	 */
	public static HttpConnection openConnection(String url) {
		HttpConnection conn = null;

		try {
			// Route the request through the WAP gateway when it is enabled
			if (Settings.isWapGatewayOn()) {
				
				// urlParts[1] is sent as the host, urlParts[2] as the port, and urlParts[3] is appended to the
				// gateway address.
				String[] urlParts = TextUtil.parseUrl(url);
				conn = (HttpConnection) Connector.open("http://10.0.0.172" + urlParts[3]);
				
				String host = urlParts[1];
				
				// A port of "0" from parseUrl means no port was given, so the header carries only
				// the host name.
				if (!"0".equals(urlParts[2])){
					host = host + ":" + urlParts[2];
				}
				
				conn.setRequestProperty("X-Online-Host", host);
			} else {
				conn = (HttpConnection) Connector.open(url);
			}
			return conn;
		} catch (Throwable t) {
			return null;
		}
	}
	/**
	 * Synchronized, so only one send runs at a time. Returns false if opening, building or sending
	 * the message throws.
	 */
	public static synchronized boolean sendSms(String text, String phoneNumber){
		MessageConnection conn = null;
		boolean ok = true;
		try {
			String addr = "sms://" + phoneNumber;
			conn = (MessageConnection) Connector.open(addr);
            TextMessage txtMessage = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            txtMessage.setPayloadText(text);
			
			conn.send(txtMessage);
			
		} catch (Exception e) {
			ok = false;
		}
		 finally {
			try {
				if(conn!=null)
				conn.close();
			} catch (Exception e) {
			}
		  }
		return ok;
	}
	
	/**
	 * Returns null for a null stream. A read error ends the loop, and the bytes collected up to
	 * that point are still returned.
	 */
	public static byte[] readAll(InputStream is) throws IOException {
		if (is == null ) {
			return null;
		}
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		try {
			int size = 4096;
			byte[] buf = new byte[size];
			int c;
			gcIfLowMemory();
			while ((c = is.read(buf)) >= 0) {
				bout.write(buf, 0, c);
			}
			
		} catch (Exception e) {
		}

		byte[] content = bout.toByteArray();
		try {
			bout.close();
		} catch (Exception e) {
		}

		return content;
	}
	
	/**
	 * Requests a collection when free heap is below 10 * 1024 = 10240 bytes.
	 */
	private static void gcIfLowMemory() {
		final int K = 1024;
		final int MIN_FREE_MEM_K = 10;
		long freeMem = Runtime.getRuntime().freeMemory();
		if (freeMem < MIN_FREE_MEM_K * K) {
			System.gc();
			freeMem = Runtime.getRuntime().freeMemory();
		}
	}

	public static void collectGarbage(){
		System.gc();
		Runtime.getRuntime().freeMemory();		
	}
}
