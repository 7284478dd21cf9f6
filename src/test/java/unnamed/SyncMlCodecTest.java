/*
 * Checks the WBXML codec in both directions. One test builds a server message with kXML2's SyncML
 * serializer, rewrites its header to declare SyncML 1.1, and checks that WbxmlParser puts each
 * header and body element into the expected model field. The other tests build documents from the
 * model with message, write them with SyncMlWriter and parse them back, including input cut off at
 * several points. The helpers leaf, loc, message, write and parse exist only to build these
 * inputs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.kxml2.wap.WbxmlSerializer;
import org.kxml2.wap.syncml.SyncML;

/** The SyncML model and WBXML codec: a server message written by kXML2, an independent codec, read into the model. */
public class SyncMlCodecTest {

	/**
	 * Writes one element holding only text.
	 */
	private static void leaf(WbxmlSerializer w, String tag, String text) throws Exception {
		w.startTag(null, tag).text(text).endTag(null, tag);
	}

	/**
	 * Target and Source hold their URI in a single LocURI child, which this writes.
	 */
	private static void loc(WbxmlSerializer w, String tag, String uri) throws Exception {
		w.startTag(null, tag);
		leaf(w, "LocURI", uri);
		w.endTag(null, tag);
	}

	@Test
	public void serverMessageWrittenByKxmlIsReadIntoTheModel() throws Exception {
		ByteArrayOutputStream kxml = new ByteArrayOutputStream();
		// kXML2's serializer with the SyncML tag tables, so the tags above become WBXML tokens.
		WbxmlSerializer w = SyncML.createSerializer();
		w.setOutput(kxml, "UTF-8");
		w.startDocument("UTF-8", null);
		w.startTag(null, "SyncML").startTag(null, "SyncHdr");
		leaf(w, "VerDTD", "1.1");
		leaf(w, "VerProto", "SyncML/1.1");
		leaf(w, "SessionID", "1");
		leaf(w, "MsgID", "2");
		loc(w, "Target", "IMEI-张三");
		loc(w, "Source", "http://sync.example/sync");
		leaf(w, "RespURI", "http://sync.example/sync?s=9");
		w.endTag(null, "SyncHdr").startTag(null, "SyncBody").startTag(null, "Status");
		leaf(w, "CmdID", "1");
		leaf(w, "MsgRef", "1");
		leaf(w, "CmdRef", "0");
		leaf(w, "Cmd", "SyncHdr");
		leaf(w, "Data", "212");
		w.endTag(null, "Status").startTag(null, "Alert");
		leaf(w, "CmdID", "2");
		leaf(w, "Data", "201");
		w.startTag(null, "Item");
		loc(w, "Target", "./pb.cvf");
		loc(w, "Source", "./card");
		w.startTag(null, "Meta").startTag(null, "Anchor");
		leaf(w, "Next", "42");
		w.endTag(null, "Anchor").endTag(null, "Meta").endTag(null, "Item").endTag(null, "Alert");
		w.startTag(null, "Final").endTag(null, "Final");
		w.endTag(null, "SyncBody").endTag(null, "SyncML");
		w.endDocument();
		// kXML2 writes WBXML 1.3 with public id 1 (unknown); the server puts SyncML 1.1 (0xFD3) in its place.
		byte[] raw = kxml.toByteArray();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// 0x9F has the continuation bit set, so the two bytes form one multi-byte integer: 0x1F *
		// 128 + 0x53 = 3968 + 83 = 0xFD3. A version byte of 2 goes first.
		wire.write(new byte[] { 2, (byte) 0x9F, 0x53 });
		// Index 2 skips kXML2's version byte and its one-byte public id 1, keeping the charset,
		// string table and body unchanged.
		wire.write(raw, 2, raw.length - 2);

		SyncMLDocument msg = (SyncMLDocument) new WbxmlParser(wire.toByteArray()).parse();
		// RespURI lands in label, MsgID 2 in count, Target in sourceNode and Source in extraNode.
		assertEquals("http://sync.example/sync?s=9", msg.content.label);
		assertEquals(2, msg.content.count);
		assertEquals("IMEI-张三", msg.content.sourceNode.value);
		assertEquals("http://sync.example/sync", msg.content.extraNode.value);
		assertTrue(msg.detail.loaded);
		StatusNode status = (StatusNode) msg.detail.elements.elementAt(0);
		assertEquals("SyncHdr", status.path);
		assertEquals(212, status.getStatusCode());
		AlertNode alert = (AlertNode) msg.detail.elements.elementAt(1);
		assertEquals(201, alert.getIntValue());
		ComponentHolder item = (ComponentHolder) alert.children.elementAt(0);
		assertEquals("./pb.cvf", item.itemTarget.value);
		assertEquals("./card", item.itemSource.value);
		// The Anchor's Next comes back as the string "42", not a number.
		assertEquals("42", item.itemMeta.getAnchor().value);
	}

	/**
	 * Only VerDTD and RespURI are set in the header, and the commands are added in the order
	 * given.
	 */
	private static SyncMLDocument message(Paginated... commands) {
		SyncMLDocument msg = new SyncMLDocument();
		msg.content = new ParsedElement();
		msg.content.name = "1.1";
		msg.content.label = "http://sync.example/sync?s=1";
		msg.detail = new ItemList();
		for (Paginated c : commands)
			msg.detail.addElement(c);
		return msg;
	}

	private static byte[] write(SyncMLDocument msg) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new SyncMlWriter(out, msg, "UTF-8").send();
		return out.toByteArray();
	}

	/**
	 * Body bytes are taken as ints and cast, so tokens above 0x7F such as 0xED need no cast at the
	 * call site.
	 */
	private static WbxmlNode parse(byte[] head, int... body) throws Exception {
		byte[] in = new byte[head.length + body.length];
		System.arraycopy(head, 0, in, 0, head.length);
		for (int i = 0; i < body.length; i++)
			in[head.length + i] = (byte) body[i];
		return new WbxmlParser(in).parse();
	}

	@Test
	public void execAndSearchAreWrittenWithTheirOwnTags() throws Exception {
		// Each command must come back as its own class, in the order written.
		SyncMLDocument read = (SyncMLDocument) new WbxmlParser(write(message(new ExecElement(), new SearchNode()))).parse();
		assertTrue(read.detail.elements.elementAt(0) instanceof ExecElement);
		assertTrue(read.detail.elements.elementAt(1) instanceof SearchNode);
	}

	/** Input cut short ends the parse with what came before the cut. */
	@Test(timeout = 10000)
	public void inputCutShortEndsTheParse() throws Exception {
		// The test's 10 s timeout makes a parser that loops on a cut stream fail instead of
		// hanging the build.
		byte[] whole = write(message());
		byte[] noEnd = new byte[whole.length - 1]; // without SyncML's END
		System.arraycopy(whole, 0, noEnd, 0, noEnd.length);
		assertEquals("http://sync.example/sync?s=1", ((SyncMLDocument) parse(noEnd)).content.label);
		byte[] head = { 2, (byte) 0x9F, 0x53, 0x6A, 0 }; // SyncML 1.1, UTF-8, no string table
		// Byte 0 is a page switch whose page index is missing; nothing has been read yet, so parse
		// returns null.
		assertNull(parse(head, 0)); // ends after a page switch
		// 0xED is 0x2D plus 0x80 (has attributes) and 0x40 (has content); one attribute byte, 5,
		// follows and then the input ends, yet a SyncMLDocument still comes back.
		assertTrue(parse(head, 0xED, 5) instanceof SyncMLDocument); // SyncML's attribute list cut short
	}
}
