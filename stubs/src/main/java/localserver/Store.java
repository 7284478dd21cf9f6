// Stand-in for the app's three hosts (client.service.example, app.partner.example, sync.example):
// the local server's state, a DOM seeded from data.xml on the classpath and changed in memory.
package localserver;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/** Everything the server knows. Callers lock on the Store while they read or change it. */
public final class Store {
	private final Document doc;
	public final Element root;

	private Store(InputStream in) throws Exception {
		doc = parse(in);
		root = doc.getDocumentElement();
	}

	public static Store load() throws Exception {
		InputStream in = Store.class.getResourceAsStream("/localserver/data.xml");
		if (in == null)
			throw new IllegalStateException("localserver/data.xml is not on the classpath");
		try {
			return new Store(in);
		} finally {
			in.close();
		}
	}

	static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new DefaultHandler()); // a malformed body throws, without printing
		return b.parse(in);
	}

	/** Direct children of p named tag (all element children when tag is null). */
	public static List<Element> kids(Element p, String tag) {
		List<Element> out = new ArrayList<Element>();
		for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || tag.equals(n.getNodeName())))
				out.add((Element) n);
		return out;
	}

	public List<Element> all(String tag) {
		List<Element> out = new ArrayList<Element>();
		NodeList l = doc.getElementsByTagName(tag);
		for (int i = 0; i < l.getLength(); i++)
			out.add((Element) l.item(i));
		return out;
	}

	/** The element named tag whose attribute key equals value, or null. */
	public Element find(String tag, String key, String value) {
		for (Element e : all(tag))
			if (e.getAttribute(key).equals(value))
				return e;
		return null;
	}

	public Element user(String uid) {
		return uid == null || uid.length() == 0 ? null : find("user", "uid", uid);
	}

	/** A new child of parent, first or last, with attributes k1,v1,k2,v2... and optional text. */
	public Element add(Element parent, boolean first, String tag, String text, String... kv) {
		Element e = doc.createElement(tag);
		for (int i = 0; i < kv.length; i += 2)
			e.setAttribute(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		if (text != null)
			e.setTextContent(text);
		parent.insertBefore(e, first ? parent.getFirstChild() : null);
		return e;
	}

	/** The user's stored contacts (vCard text); SyncML and initmsoft share them. */
	public List<Element> contacts(Element user) {
		return kids(user, "contact");
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
