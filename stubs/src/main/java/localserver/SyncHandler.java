// Stand-in for the app's three hosts (client.service.example, app.partner.example, sync.example):
// the SyncML part (POST http://sync.example/sync, then each reply's RespURI). WBXML SyncML 1.1 both
// ways, read and written with kXML2. Basic auth against the Store's users; per user the contacts
// (<contact id= uid= sum=>vCard</contact>: server id, the phone's UID, hash of the text the phone has)
// and the anchor (<user anchor=>). 203 backup, 205 restore, 200/201 two-way.
package localserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kxml2.wap.Wbxml;
import org.kxml2.wap.WbxmlParser;
import org.kxml2.wap.WbxmlSerializer;
import org.kxml2.wap.syncml.SyncML;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class SyncHandler implements HttpHandler {
	private static final String URL = "http://sync.example/sync";
	private static final List<String> CMDS = Arrays.asList("Status", "Alert", "Sync", "Add", "Replace", "Delete");
	private final Store store;
	private final Map<String, Sess> sessions = new HashMap<String, Sess>();
	private int seq; // session and contact ids

	/** One sync session: its user, the granted mode, the client's Next anchor. */
	private static final class Sess {
		Element user;
		int mode, msg;
		String next;
		boolean cleared, synced;
		final Set<Element> seen = new HashSet<Element>(); // contacts the phone sent in a slow sync
	}

	SyncHandler(Store store) {
		this.store = store;
	}

	public void handle(HttpExchange ex) throws IOException {
		byte[] out;
		try {
			N in = parse(ex.getRequestBody().readAllBytes());
			synchronized (store) {
				out = write(answer(in, ex.getRequestURI().toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Main.send(ex, 400, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			return;
		}
		Main.send(ex, 200, "application/vnd.syncml+wbxml", out);
	}

	private N answer(N in, String uri) {
		N hdr = in.get("SyncHdr"), body = in.get("SyncBody"), rb = new N("SyncBody");
		Matcher m = Pattern.compile("jsessionid=(\\w+)").matcher(uri);
		String sid = m.find() ? m.group(1) : null;
		Sess s = sid == null ? null : sessions.get(sid);
		int code = s == null ? 407 : 200;
		if (hdr.get("Cred") != null) {
			Element u = null;
			try {
				String[] ac = new String(Base64.getDecoder().decode(hdr.s("Cred/Data").trim()), "UTF-8").split(":", 2);
				u = store.user(ac[0]);
				u = u != null && ac.length == 2 && u.getAttribute("ps").equals(ac[1]) ? u : null;
			} catch (Exception e) { // not base64: bad credentials
			}
			s = u == null ? null : new Sess();
			code = u == null ? 401 : 212;
			if (s != null) {
				s.user = u;
				sessions.put(sid = String.valueOf(++seq), s);
			}
		}
		N rh = new N("SyncHdr").v("VerDTD", "1.1").v("VerProto", "SyncML/1.1").v("SessionID", hdr.s("SessionID"))
				.v("MsgID", s == null ? 1 : ++s.msg).loc("Target", hdr.s("Source/LocURI")).loc("Source", hdr.s("Target/LocURI"))
				.v("RespURI", s == null ? URL : URL + ";jsessionid=" + sid);
		rb.add(status(hdr, hdr, code));
		System.out.println("localserver: SyncML " + (s == null ? "-" : s.user.getAttribute("uid")) + " msg " + hdr.s("MsgID") + " -> " + code);
		if (s == null)
			return new N("SyncML").add(rh).add(rb.add(new N("Final")));
		boolean alert = false;
		for (N c : body.kids) {
			if (c.name.equals("Alert") && !c.s("Data").trim().equals("222")) { // 222: "next message" only
				alert = true;
				String known = s.user.getAttribute("anchor");
				int mode = Integer.parseInt(c.s("Data").trim());
				s.mode = mode == 200 && (known.length() == 0 || !known.equals(c.s("Item/Meta/Anchor/Last"))) ? 201 : mode;
				s.next = c.s("Item/Meta/Anchor/Next");
				rb.add(status(hdr, c, 200));
				rb.add(new N("Alert").v("Data", s.mode).add(new N("Item").loc("Target", "./pb.cvf").loc("Source", "./card")
						.add(new N("Meta").add(new N("Anchor").v("Next", s.next)))));
			} else if (c.name.equals("Sync")) {
				rb.add(status(hdr, c, 200));
				if (s.mode == 203 && !s.cleared) { // backup: the phone's contacts replace the stored ones
					for (Element e : store.contacts(s.user))
						s.user.removeChild(e);
					s.cleared = true;
				}
				for (N k : c.kids)
					if (k.name.matches("Add|Replace|Delete"))
						rb.add(status(hdr, k, apply(s, k)));
			} else if (c.name.equals("Map")) {
				for (N i : c.all("MapItem")) {
					Element e = find(s.user, "id", i.s("Target/LocURI"));
					if (e != null)
						e.setAttribute("uid", i.s("Source/LocURI"));
				}
				rb.add(status(hdr, c, 200));
			} else if (c.name.matches("Put|Alert")) {
				rb.add(status(hdr, c, 200));
			}
		}
		if (body.get("Final") == null || alert) {
		} else if (s.mode != 203 && !s.synced) { // the client's package is complete: the server's Sync
			rb.add(serverSync(s));
			s.synced = true;
		} else { // the session ends well: keep the anchor
			s.user.setAttribute("anchor", s.next);
			sessions.remove(sid);
		}
		if (body.get("Final") != null)
			rb.add(new N("Final"));
		return new N("SyncML").add(rh).add(rb);
	}

	/** Applies one Add/Replace/Delete from the phone; the Status code. */
	private int apply(Sess s, N k) {
		for (N it : k.all("Item")) {
			String uid = it.s("Source/LocURI"), data = it.s("Data");
			Element e = find(s.user, "uid", uid);
			if (k.name.equals("Delete")) {
				if (e != null)
					s.user.removeChild(e);
				continue;
			}
			if (s.mode == 205)
				continue;
			if (s.mode == 201 && e == null) // slow sync: the same card stored before counts as this one
				for (Element c : store.contacts(s.user))
					if (e == null && !s.seen.contains(c) && key(c.getTextContent()).equals(key(data)))
						e = c;
			if (e == null)
				e = store.add(s.user, false, "contact", null, "id", String.valueOf(++seq));
			e.setTextContent(data);
			e.setAttribute("uid", uid);
			e.setAttribute("sum", String.valueOf(data.hashCode()));
			s.seen.add(e);
		}
		return k.name.equals("Add") ? 201 : 200;
	}

	/** What the phone lacks: 205 every card, 201 those it did not send, 200 new (Add) and changed (Replace) ones. */
	private N serverSync(Sess s) {
		N sync = new N("Sync").loc("Target", "./pb.cvf").loc("Source", "./card");
		int n = 0;
		for (Element e : store.contacts(s.user)) {
			String text = e.getTextContent(), sum = String.valueOf(text.hashCode());
			boolean add = s.mode == 205 || (s.mode == 201 ? !s.seen.contains(e) : e.getAttribute("uid").length() == 0);
			if (!add && (s.mode != 200 || sum.equals(e.getAttribute("sum"))))
				continue;
			if (e.getAttribute("id").length() == 0)
				e.setAttribute("id", String.valueOf(++seq));
			e.setAttribute("sum", sum);
			N item = new N("Item");
			if (!add)
				item.loc("Target", e.getAttribute("uid"));
			sync.add(new N(add ? "Add" : "Replace").add(new N("Meta").v("Type", "text/x-vcard"))
					.add(item.loc("Source", e.getAttribute("id")).v("Data", text)));
			n++;
		}
		if (n > 0)
			sync.kids.add(2, new N("NumberOfChanged").v(null, n)); // kXML2's name for NumberOfChanges
		return sync;
	}

	/** A card's N, FN, TEL and EMAIL values, to know the same card written twice. */
	private static String key(String vcard) {
		Set<String> out = new TreeSet<String>();
		for (String line : vcard.split("\r?\n")) {
			String[] kv = line.trim().split(":", 2);
			String name = kv[0].split(";")[0].toUpperCase();
			if (kv.length == 2 && Arrays.asList("N", "FN", "TEL", "EMAIL").contains(name))
				out.add(name + ":" + kv[1].replaceAll(";+$", ""));
		}
		return out.toString();
	}

	private Element find(Element user, String attr, String value) {
		for (Element e : store.contacts(user))
			if (value.length() > 0 && e.getAttribute(attr).equals(value))
				return e;
		return null;
	}

	/** A Status for command c (the SyncHdr when c is hdr), refs from its and its Items' Target/Source. */
	private static N status(N hdr, N c, int code) {
		N st = new N("Status").v("MsgRef", hdr.s("MsgID")).v("CmdRef", c == hdr ? "0" : c.s("CmdID")).v("Cmd", c.name);
		List<N> refs = new ArrayList<N>(c.all("Item"));
		refs.add(0, c);
		for (N r : refs)
			st.v("TargetRef", r.s("Target/LocURI"));
		for (N r : refs)
			st.v("SourceRef", r.s("Source/LocURI"));
		return st.v("Data", code);
	}

	/** A small element tree, read from and written to WBXML by kXML2. */
	static final class N {
		final String name;
		String text = "";
		final List<N> kids = new ArrayList<N>();

		N(String name) {
			this.name = name;
		}

		N add(N kid) {
			kids.add(kid);
			return this;
		}

		/** Adds a leaf name with text value (skipped when empty); name null sets this element's text. */
		N v(String name, Object value) {
			String t = String.valueOf(value);
			if (name == null)
				text = t;
			else if (value != null && t.length() > 0)
				add(new N(name).v(null, t));
			return this;
		}

		N loc(String name, String uri) {
			return add(new N(name).v("LocURI", uri));
		}

		List<N> all(String name) {
			List<N> out = new ArrayList<N>();
			for (N k : kids)
				if (k.name.equals(name))
					out.add(k);
			return out;
		}

		/** The first element down the path a/b/c, or null. */
		N get(String path) {
			N n = this;
			for (String p : path.split("/")) {
				List<N> l = n.all(p);
				if (l.isEmpty())
					return null;
				n = l.get(0);
			}
			return n;
		}

		String s(String path) {
			N n = get(path);
			return n == null ? "" : n.text;
		}
	}

	/** Reads WBXML SyncML; opaque data (the nested DevInf) is skipped. */
	static N parse(byte[] wbxml) throws Exception {
		WbxmlParser p = SyncML.createParser();
		p.setInput(new ByteArrayInputStream(wbxml), null);
		Deque<N> open = new ArrayDeque<N>(Collections.singleton(new N(null)));
		for (int t = p.next(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
			if (t == XmlPullParser.START_TAG) {
				N n = new N(p.getName());
				open.peek().add(n);
				open.push(n);
			} else if (t == XmlPullParser.END_TAG) {
				open.pop();
			} else if (t == XmlPullParser.TEXT) {
				open.peek().text += p.getText();
			}
		}
		return open.peek().kids.get(0);
	}

	/** Writes WBXML SyncML 1.1; each command gets its CmdID here, in order. */
	static byte[] write(N msg) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		WbxmlSerializer w = SyncML.createSerializer();
		w.setOutput(raw, "UTF-8");
		w.startDocument("UTF-8", null);
		write(w, msg, new int[1], false);
		w.endDocument();
		// kXML2 writes WBXML 1.3 with public id 1 (unknown); SyncML 1.1 is 0xFD3 (mb_u_int32 9F 53)
		byte[] b = raw.toByteArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 2, (byte) 0x9F, 0x53 });
		out.write(b, 2, b.length - 2);
		return out.toByteArray();
	}

	/** An Item's Data (a vCard) goes as opaque UTF-8 bytes. */
	private static void write(WbxmlSerializer w, N n, int[] cmdId, boolean inItem) throws IOException {
		w.startTag(null, n.name);
		if (CMDS.contains(n.name))
			w.startTag(null, "CmdID").text(String.valueOf(++cmdId[0])).endTag(null, "CmdID");
		if (inItem && n.name.equals("Data"))
			w.writeWapExtension(Wbxml.OPAQUE, n.text.getBytes("UTF-8"));
		else if (n.text.length() > 0)
			w.text(n.text);
		for (N k : n.kids)
			write(w, k, cmdId, n.name.equals("Item"));
		w.endTag(null, n.name);
	}
}
