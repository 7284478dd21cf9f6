package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

import dadi.aouu.MIDletAouu;

/** SyncTask/SyncEngine against the local server's SyncML side (kXML2): backup, restore, then two-way sync; names in Chinese. */
public class SyncServerRoundTripTest {
	private static final String BOOK = "BEGIN:VCARD\r\nN:王;芳\r\nTEL;CELL:13811110001\r\nEMAIL:fang@example.com\r\nEND:VCARD\r\n"
			+ "BEGIN:VCARD\r\nN:赵;磊\r\nTEL;WORK:01066660002\r\nEND:VCARD\r\n"
			+ "BEGIN:VCARD\r\nN:陈;静\r\nTEL;CELL:13911110003\r\nEND:VCARD\r\n";
	private Element demo;
	private List<Element> seed;

	@After
	public void cleanUp() throws Exception {
		for (Element c : Emu.server.store.contacts(demo))
			demo.removeChild(c);
		for (Element c : seed)
			demo.appendChild(c);
		demo.removeAttribute("anchor");
		UserSession.logout();
		for (String rs : new String[] { "cons.status", "aouu.anchor", "aouu.synclogs" })
			try {
				RecordStore.deleteRecordStore(rs);
			} catch (Exception e) {
			}
		System.setProperty("pim.contacts", File.createTempFile("empty", ".vcf").getPath());
		PIM.getInstance();
	}

	@Test
	public void backupRestoreAndTwoWaySync() throws Exception {
		Emu.start();
		demo = Emu.server.store.user("demo");
		seed = new ArrayList<Element>(Emu.server.store.contacts(demo));
		assertEquals(1, UserSession.login("demo", "demo123"));
		File f = File.createTempFile("book", ".vcf");
		FileOutputStream out = new FileOutputStream(f);
		out.write(BOOK.getBytes("UTF-8"));
		out.close();
		System.setProperty("pim.contacts", f.getPath());
		SyncScreen screen = new SyncScreen();

		assertEquals("备份成功!", run(screen, 0));
		List<String> phone = phone();
		assertEquals(3, phone.size());
		assertEquals(phone, server());
		assertEquals("备份成功!", run(screen, 0)); // again: no duplicates
		assertEquals(phone, server());

		ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
		list.removeContact((Contact) list.items().nextElement());
		assertEquals("还原成功!", run(screen, 1));
		assertEquals(phone, phone());

		Contact added = list.importContact((Contact) PIM.getInstance().fromSerialFormat(
				new ByteArrayInputStream("BEGIN:VCARD\r\nN:孙;丽\r\nTEL;CELL:13700000004\r\nEND:VCARD\r\n".getBytes("UTF-8")), "UTF-8")[0]);
		added.commit();
		Emu.server.store.add(demo, false, "contact", "BEGIN:VCARD\r\nN:刘;洋\r\nTEL;HOME:02155550005\r\nEND:VCARD\r\n");
		assertEquals("同步成功!", run(screen, 2));
		assertEquals(5, phone().size());
		assertEquals(phone(), server());

		Enumeration e = list.items();
		Contact edited = (Contact) e.nextElement();
		edited.setString(Contact.TEL, 0, Contact.ATTR_MOBILE, "13800009999");
		edited.commit();
		list.removeContact((Contact) e.nextElement());
		assertEquals("同步成功!", run(screen, 2));
		assertEquals(4, phone().size());
		assertEquals(phone(), server());
	}

	/** Runs one operation from the progress page; the message it ends with. */
	private static String run(SyncScreen screen, int mode) throws Exception {
		ProgressPage page = new ProgressPage(screen);
		page.start2((byte) mode);
		for (int i = 0; i < 200 && page.task != null; i++)
			Thread.sleep(50);
		return ((ConfirmScreen) MIDletAouu.screens.current).messageLabel.text;
	}

	private static List<String> phone() throws Exception {
		List<String> out = new ArrayList<String>();
		Enumeration e = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY).items();
		while (e.hasMoreElements()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			PIM.getInstance().toSerialFormat((Contact) e.nextElement(), b, "UTF-8", "VCARD/2.1");
			out.add(card(b.toString("UTF-8")));
		}
		Collections.sort(out);
		return out;
	}

	/** A card's name, numbers and e-mail. */
	private static String card(String vcard) {
		return vcard.replace("\r", "").replaceAll("(?m)^(BEGIN|VERSION|END).*\n?|;+$", "").replace("EMAIL;INTERNET:", "EMAIL:");
	}

	private List<String> server() {
		List<String> out = new ArrayList<String>();
		for (Element c : Emu.server.store.contacts(demo))
			out.add(card(c.getTextContent()));
		Collections.sort(out);
		return out;
	}
}
