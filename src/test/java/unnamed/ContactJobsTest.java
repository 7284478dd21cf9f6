/*
 * Tests tab 0 of the main menu: contact counts, backup, restore, two-way sync, cancelling and the
 * sync log. The phone book is a vCard file read through the PIM API; the server's copy is the
 * contact elements under user demo in the local server's store. Each test starts from BOOK's four
 * contacts on the phone and demo's stored contacts on the server: the instance initializer copies
 * those, and cleanUp puts them back, clears the anchor, resets the password, deletes the sync
 * record stores and empties the phone book. Both sides are compared as sorted lists of vCards
 * normalized by card.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emu.key;
import static unnamed.Emu.options;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

import dadi.aouu.MIDletAouu;

/** Jobs 33-37: tab 0 号码管家 (SyncScreen) against the PIM stand-in's book and the local server's SyncML store. */
public class ContactJobsTest {
	/**
	 * Four contacts, so the phone count starts at 4; the third has two numbers and only the first
	 * has an e-mail.
	 */
	private static final String BOOK = "BEGIN:VCARD\r\nN:王;芳\r\nTEL;CELL:13811110001\r\nEMAIL:fang@example.com\r\nEND:VCARD\r\n"
			+ "BEGIN:VCARD\r\nN:赵;磊\r\nTEL;WORK:01066660002\r\nEND:VCARD\r\n"
			+ "BEGIN:VCARD\r\nN:陈;静\r\nTEL;CELL:13911110003\r\nTEL;HOME:02188880003\r\nEND:VCARD\r\n"
			+ "BEGIN:VCARD\r\nN:周;杰\r\nTEL;CELL:13611110004\r\nEND:VCARD\r\n";
	/**
	 * Calls Emu.init first because the server, and so its store, exists only after init.
	 */
	private final Element demo = demo();
	private final List<Element> seed = new ArrayList<Element>(); // copies of demo's stored contacts

	private static Element demo() {
		Emu.init();
		return Emu.server.store.user("demo");
	}

	{
		// Deep copies taken before the test runs, since tests add, edit and delete the live
		// elements.
		for (Element c : Emu.server.store.contacts(demo))
			seed.add((Element) c.cloneNode(true));
	}

	@After
	public void cleanUp() throws Exception {
		for (Element c : Emu.server.store.contacts(demo))
			demo.removeChild(c);
		for (Element c : seed)
			demo.appendChild(c);
		// Without the anchor the next sync starts as a first sync; the password is reset because
		// two tests change it.
		demo.removeAttribute("anchor");
		demo.setAttribute("ps", "demo123");
		// Deletes these record stores so counts, anchors and logs start empty in the next test.
		Emu.cleanUp("cons.status", "aouu.anchor", "aouu.synclogs");
		Emu.book("");
	}

	/** The phone holding BOOK, from the start command (logged in as demo by auto-login) to tab 0 opened. */
	private static SyncScreen open() throws Exception {
		// The book file is set before launch so the PIM list opened later reads it.
		Emu.book(BOOK);
		Emu.menu("demo", "demo123");
		// Two steps left from the community tab, which the menu opens on, to tab 0.
		key(AppConfig.keyLeft); // from 星聚社区 to 号码管家
		key(AppConfig.keyLeft);
		key(AppConfig.keyFire);
		return (SyncScreen) Emu.await(SyncScreen.class);
	}

	/** Options > item, OK on its prompt when it asks; the message it ends with, then OK on it. */
	private static String run(String item, boolean confirm) throws Exception {
		options(item);
		if (confirm) {
			// With confirm, the first message is the prompt, accepted by left soft; the next
			// message is the result.
			Emu.message();
			key(AppConfig.keyLeftSoft);
		}
		String text = Emu.message();
		ok();
		return text;
	}

	/** OK on the message, then waits for the count refresh it starts: that thread reads the screen's last message, as a user waits. */
	private static void ok() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		key(AppConfig.keyLeftSoft);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(5000);
	}

	private static ContactList phoneBook() throws Exception {
		return (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
	}

	private static void addToPhone(String vcard) throws Exception {
		phoneBook().importContact((Contact) PIM.getInstance().fromSerialFormat(
				new ByteArrayInputStream(vcard.getBytes("UTF-8")), "UTF-8")[0]).commit();
	}

	/** Each contact on the phone as name, numbers and e-mail lines; sorted. */
	private static List<String> phone() throws Exception {
		List<String> out = new ArrayList<String>();
		for (Enumeration e = phoneBook().items(); e.hasMoreElements();) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// Serialized as vCard 2.1 so phone contacts and server text compare in one form.
			PIM.getInstance().toSerialFormat((Contact) e.nextElement(), b, "UTF-8", "VCARD/2.1");
			out.add(card(b.toString("UTF-8")));
		}
		Collections.sort(out);
		return out;
	}

	private List<String> server() {
		List<String> out = new ArrayList<String>();
		for (Element c : Emu.server.store.contacts(demo))
			out.add(card(c.getTextContent()));
		Collections.sort(out);
		return out;
	}

	private static String card(String vcard) {
		// Strips carriage returns, the BEGIN, VERSION and END lines and trailing semicolons per
		// line, and writes EMAIL;INTERNET as EMAIL; so N:A;B;;; becomes N:A;B.
		return vcard.replace("\r", "").replaceAll("(?m)^(BEGIN|VERSION|END).*\n?|;+$", "").replace("EMAIL;INTERNET:", "EMAIL:");
	}

	@Test
	public void countsComeFromThePhoneAndTheServerAndNeedALogin() throws Exception {
		SyncScreen screen = open();
		assertEquals("4", screen.localCountText.text);
		// 4 from BOOK, 2 from demo's stored contacts.
		assertEquals("2", screen.netCountText.text);
		addToPhone("BEGIN:VCARD\r\nN:孙;丽\r\nTEL;CELL:13700000005\r\nEND:VCARD\r\n");
		Emu.server.store.add(demo, false, "contact", "BEGIN:VCARD\r\nN:刘;洋\r\nTEL;HOME:02155550006\r\nEND:VCARD\r\n");
		options("refresha"); // 刷新
		// Waits for the refresh's progress to give the canvas back to this screen.
		Emu.until(() -> MIDletAouu.screens.current == screen);
		assertEquals("5", screen.localCountText.text);
		assertEquals("3", screen.netCountText.text);

		// After logout, tab 0 shows 未登录 for the network count.
		key(AppConfig.keyRightSoft); // 返回, then 注销登录 and tab 0 again
		options("logout");
		key(AppConfig.keyFire);
		assertEquals("未登录", ((SyncScreen) Emu.await(SyncScreen.class)).netCountText.text);
	}

	@Test
	public void backupLeavesExactlyThePhonesContactsOnTheServer() throws Exception {
		SyncScreen screen = open();
		options("backup");
		assertEquals("提示：将删除网络通讯录2条记录， 并将手机通讯录4条记录备份到网络，继续？", Emu.message());
		key(AppConfig.keyLeftSoft);
		assertEquals("备份成功!", Emu.message());
		ok();
		// The count comes from the refresh that ok waited for.
		assertEquals("4", screen.netCountText.text);
		assertEquals(4, server().size());
		assertEquals(phone(), server());
		assertTrue(server().contains("N:王;芳\nTEL;CELL:13811110001\nEMAIL:fang@example.com\n"));

		// A second backup replaces the server's contacts rather than adding to them.
		assertEquals("备份成功!", run("backup", true)); // again: nothing doubled
		assertEquals(phone(), server());
	}

	@Test
	public void restoreLeavesExactlyTheServersContactsOnThePhone() throws Exception {
		SyncScreen screen = open();
		List<String> stored = server();
		assertEquals("还原成功!", run("restore", true));
		assertEquals(stored, phone());
		assertEquals(stored, server());
		// The phone now holds only the server's 2 contacts.
		assertEquals("2", screen.localCountText.text);
	}

	@Test
	public void twoWaySyncCarriesAddsEditsAndDeletesBothWays() throws Exception {
		open();
		// The first sync joins both sides: 4 + 2 = 6.
		assertEquals("同步成功!", run("sync", false)); // the first: the phone's 4 and the server's 2 joined
		assertEquals(6, phone().size());
		assertEquals(phone(), server());

		addToPhone("BEGIN:VCARD\r\nN:孙;丽\r\nTEL;CELL:13700000005\r\nEND:VCARD\r\n");
		Emu.server.store.add(demo, false, "contact", "BEGIN:VCARD\r\nN:刘;洋\r\nTEL;HOME:02155550006\r\nEND:VCARD\r\n");
		assertEquals("同步成功!", run("sync", false));
		// One new contact on each side: 6 + 2 = 8.
		assertEquals(8, phone().size());
		assertEquals(phone(), server());

		Enumeration e = phoneBook().items();
		Contact edited = (Contact) e.nextElement();
		edited.setString(Contact.TEL, 0, Contact.ATTR_MOBILE, "13800009999");
		edited.commit();
		// Edits the first contact's number and deletes the second, so the server goes from 8 to 7.
		phoneBook().removeContact((Contact) e.nextElement());
		assertEquals("同步成功!", run("sync", false));
		assertEquals(7, server().size());
		assertEquals(phone(), server());
		assertTrue(server().toString().contains("TEL;CELL:13800009999"));
	}

	@Test
	public void deletesBeyondABatchAndAnAddAfterTheBooksEmptyAllReachTheServer() throws Exception {
		open();
		// Numbers run from 13700001010 to 13700001069; with the first sync's 6 the server holds
		// 66.
		for (int i = 0; i < 60; i++)
			addToPhone("BEGIN:VCARD\r\nN:吴;" + i + "\r\nTEL;CELL:137000010" + (10 + i) + "\r\nEND:VCARD\r\n");
		assertEquals("同步成功!", run("sync", false));
		assertEquals(66, server().size());
		for (Enumeration e = phoneBook().items(); e.hasMoreElements();)
			phoneBook().removeContact((Contact) e.nextElement());
		assertEquals("同步成功!", run("sync", false)); // 66 deletes: more than one batch
		assertEquals(0, server().size());

		// Everything synced has just been deleted, so this add follows an empty record.
		addToPhone("BEGIN:VCARD\r\nN:孙;丽\r\nTEL;CELL:13700000005\r\nEND:VCARD\r\n"); // the record of synced contacts is empty now
		assertEquals("同步成功!", run("sync", false));
		assertEquals(1, server().size());
		assertEquals(phone(), server());
	}

	@Test
	public void aFailedNetworkCountShowsUnknownAndBackupStillWarns() throws Exception {
		SyncScreen screen = open();
		// The stored password no longer matches, so the network count fails and shows 未知.
		demo.setAttribute("ps", "other99");
		options("refresha");
		Emu.until(() -> MIDletAouu.screens.current == screen);
		assertEquals("未知", screen.netCountText.text);
		options("backup");
		// The backup prompt still opens, with 未知 in place of the count.
		assertEquals("提示：将删除网络通讯录未知条记录， 并将手机通讯录4条记录备份到网络，继续？", Emu.message());
	}

	@Test
	public void aPasswordChangedElsewhereEndsWithTheCodesText() throws Exception {
		open();
		demo.setAttribute("ps", "other99");
		assertEquals("非法的用户名和密码demo", run("sync", false));
		// The failed sync leaves the server's 2 contacts unchanged.
		assertEquals(2, server().size());
	}

	@Test
	public void theCancelKeyEndsARunningSyncAndTheLogShowsIt() throws Exception {
		SyncScreen screen = open();
		synchronized (Emu.server.store) { // the server answers only after the key
			options("sync");
			Emu.await(ProgressPage.class);
			key(AppConfig.keyRightSoft);
		}
		assertEquals("用户终止运行!", Emu.message());
		ok();
		options("log"); // 查看日志
		String log = ((TextLabel) ((SyncLogPage) Emu.await(SyncLogPage.class)).fields.elementAt(0)).text;
		// The log entry names the operation, a failed status and the cancel message.
		assertTrue(log, log.contains(" 操作: 双向同步\n") && log.contains(" 状态: 失败\n") && log.contains("用户终止运行!"));
		key(AppConfig.keyRightSoft);
		// Back from the log shows the sync screen again.
		assertSame(screen, MIDletAouu.screens.current);
	}
}
