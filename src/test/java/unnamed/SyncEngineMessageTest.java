/*
 * Checks a backup session at the message level: Emu is given a phone book with one vCard, a
 * SyncTask is wired with anchor, log, contact store and connector, and SyncEngine builds the first
 * client message. Each message passes through roundTrip, so the assertions see only what the wire
 * carries. The test then builds a server reply that grants alert 203, hands it to handleResponse,
 * and checks that the next message goes to the reply's RespURI and carries an Add of the phone's
 * contact.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;

/** A client message built by SyncEngine, written by SyncMlWriter and read back by WbxmlParser. */
public class SyncEngineMessageTest {
	/**
	 * The message is written as UTF-8 into memory and parsed back from those bytes, so a field the
	 * codec drops fails the assertions instead of passing through untouched.
	 */
	private static SyncMLDocument roundTrip(SyncMLDocument message) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new SyncMlWriter(out, message, "UTF-8").send();
		WbxmlParser parser = new WbxmlParser(out.toByteArray());
		SyncMLDocument read = (SyncMLDocument) parser.parse();
		parser.close();
		return read;
	}

	/**
	 * JUnit runs this after every test, including a failing one.
	 */
	@After
	public void cleanUp() throws Exception {
		Emu.cleanUp("cons.status", "aouu.anchor", "aouu.synclogs");
		Emu.book("");
	}

	@Test
	public void backupSendsAlertThenSyncWithAddOfThePhonesVCard() throws Exception {
		Emu.init();
		// The Chinese name is checked again in the second message, so the text must survive vCard
		// export and the UTF-8 codec in both directions.
		Emu.book("BEGIN:VCARD\r\nVERSION:2.1\r\nN:张;三\r\nFN:张三\r\nTEL;CELL:13800000001\r\nEND:VCARD\r\n");

		SyncTask task = new SyncTask(new ProgressPage(null), (byte) 0);
		task.syncData = new RmsAnchor((byte) 0);
		task.view = new SyncLog();
		// 203 is the value the first Alert must carry.
		task.status = 203;
		task.result = new ContactStore();
		task.connector = new ContactSyncStore(task);
		task.connector.sync();
		SyncEngine engine = new SyncEngine(task);
		engine.startSync();

		SyncMLDocument first = roundTrip(engine.takeResponse());
		AlertNode alert = (AlertNode) first.detail.elements.elementAt(0);
		ComponentHolder alertItem = (ComponentHolder) alert.children.elementAt(0);
		assertEquals(203, alert.getIntValue());
		assertEquals("./card", alertItem.itemTarget.value);
		assertEquals("./pb.cvf", alertItem.itemSource.value);
		assertEquals(task.syncData.getDeviceId(), alertItem.itemMeta.getAnchor().value);

		// the server grants the backup
		SyncMLDocument reply = new SyncMLDocument();
		// Fields follow the codec test's mapping: name is VerDTD, value VerProto, label RespURI,
		// count MsgID, sourceNode Target, extraNode Source; Target and Source are swapped from the
		// client's first message.
		reply.content = new ParsedElement();
		reply.content.name = "1.1";
		reply.content.value = "SyncML/1.1";
		reply.content.label = "http://sync.example/sync?s=1";
		reply.content.count = 1;
		reply.content.sourceNode = new ItemReference();
		reply.content.sourceNode.value = first.content.extraNode.value;
		reply.content.extraNode = new ItemRef();
		reply.content.extraNode.value = first.content.sourceNode.value;
		reply.detail = new ItemList();
		StatusNode status = new StatusNode();
		status.path = "SyncHdr";
		status.setStatusCode(212);
		reply.detail.addElement(status);
		AlertNode granted = new AlertNode();
		granted.setIntValue(203);
		ComponentHolder grantedItem = new ComponentHolder();
		grantedItem.itemMeta = new DataHolder();
		grantedItem.itemMeta.getData().header = new DataLocation();
		granted.addComponent(grantedItem);
		reply.detail.addElement(granted);
		engine.handleResponse(roundTrip(reply));

		SyncMLDocument second = roundTrip(engine.takeResponse());
		assertEquals("http://sync.example/sync?s=1", second.content.sourceNode.value);
		// The Sync is the last command in the body, after the Status and any other commands.
		SyncNode sync = (SyncNode) second.detail.elements.lastElement();
		AddCommand add = (AddCommand) sync.syncCommands.elementAt(0);
		ComponentHolder item = (ComponentHolder) add.children.elementAt(0);
		javax.microedition.pim.Contact contact = (javax.microedition.pim.Contact) ((javax.microedition.pim.PIMList) task.result.contactList).items().nextElement();
		assertEquals(contact.getString(javax.microedition.pim.Contact.UID, 0), item.itemSource.value);
		assertEquals("text/x-vcard", add.style.getName());
		// The vCard starts with BEGIN, so the match can never be at 0, and a failure prints the
		// whole text.
		assertTrue(item.tabBar.value, item.tabBar.value.indexOf("FN:张三\r\nTEL;CELL:13800000001") > 0);
	}
}
