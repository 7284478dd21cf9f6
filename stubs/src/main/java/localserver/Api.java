// Stand-in for the app's three hosts (client.service.example, app.partner.example, sync.example):
// the XML API posted to /resposeclient.do, answered from the Store.
package localserver;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Api {
	/** Billing stand-in: every payment answers unpaid (602). Only a test may set this to true. */
	public static boolean paid = false;

	static final String C = "client.service.example", A = "app.partner.example";
	private static final List<String> APP_CALLS = Arrays.asList("initrequest", "initmsoft", "sys_mess", "sys_help", "online2");
	private final Store s;
	private final Random rnd = new Random();

	Api(Store s) {
		this.s = s;
	}

	/** The reply to a request body posted to host, or null when that host has no such call. */
	Out call(String host, byte[] body) throws Exception {
		Element q = Store.parse(new ByteArrayInputStream(body)).getDocumentElement();
		String name = q.getTagName().toLowerCase();
		if (APP_CALLS.contains(name) != host.equals(A))
			return null;
		synchronized (s) {
			try {
				return answer(name, new Req(q), "http://" + host + "/img/");
			} catch (Fail f) {
				return new Out(name, f.code).v("msg", f.getMessage());
			}
		}
	}

	private Out answer(String name, Req r, String img) throws Exception {
		Element u;
		Out o;
		List<Element> rows = new ArrayList<Element>();
		if (name.equals("initrequest")) {
			String[] p = r.f("platform").split("_");
			o = new Out(name, 1).v("platform", "j2me_" + (p.length > 3 ? p[3] : ""));
			for (Element e : Store.kids(first("init"), null))
				o.v(e.getTagName(), e.getTextContent().trim());
			return o.v("havenote", s.all("notice").isEmpty() ? 0 : 1);
		} else if (name.equals("initmsoft")) {
			return new Out(name, 1).v("contact", s.contacts(auth(r)).size());
		} else if (name.equals("register")) {
			String uid = r.f("uid"), ps = r.f("ps");
			if (uid.length() == 0) { // quick registration: the server picks both
				for (int n = s.all("user").size(); uid.length() == 0 || s.user(uid) != null; n++)
					uid = "xj" + (100000 + n);
				ps = String.valueOf(100000 + rnd.nextInt(900000));
			} else if (s.user(uid) != null) {
				throw new Fail(201, "用户名被占用, 请重新输入");
			} else if (ps.length() == 0) {
				throw new Fail(0, "密码不能为空");
			}
			u = s.add(s.root, false, "user", null, "uid", uid, "ps", ps, "alias", uid, "referrer", r.f("commend_uid"));
			Element d = first("newuser");
			for (int i = 0; i < d.getAttributes().getLength(); i++)
				u.setAttribute(d.getAttributes().item(i).getNodeName(), d.getAttributes().item(i).getNodeValue());
			return new Out(name, 1).v("uid", uid).v("ps", ps);
		} else if (name.equals("login")) {
			u = login(r);
			o = new Out(name, 1);
			for (String k : new String[] { "mobiletype", "alias", "balance", "mobile", "bind", "cmserviceflag" })
				o.v(k, u.getAttribute(k));
			return o;
		} else if (name.equals("userset")) {
			u = auth(r);
			String[][] set = { { "ps", "ps2" }, { "alias", "alias" }, { "mobile", "mobilenumber" }, { "mobiletype", "mobiletype" } };
			for (String[] k : set)
				if (r.f(k[1]).length() > 0)
					u.setAttribute(k[0], r.f(k[1]));
			return new Out(name, 1);
		} else if (name.equals("resgenus1")) {
			// the store's home: tab 0 every catalogue, tab 1 those with a product matched to the platform
			// ("j2me_MODEL", as initrequest answered); a row names its catalogue's first tab
			o = new Out(name, 1).open("tablist");
			for (int t = 0; t < 2; t++) {
				rows.clear();
				for (Element c : s.all("catalogue")) {
					boolean fits = t == 0;
					for (Element p : s.all("product"))
						fits |= p.getParentNode().getParentNode() == c && matchesAny(p, r.f("platform").replaceFirst("^j2me_", ""));
					if (fits)
						rows.add(c);
				}
				o.open("tab", "tab_name", t == 0 ? "全部资源" : "适配资源");
				for (Element c : page(rows, r.i("page"), r.i("num")))
					o.leaf("item", "resgenus_name", c.getAttribute("name"), "resgenus_id", Store.kids(c, "tab").get(0).getAttribute("id"),
							"resgenus_type", "1");
				o.close("tab");
			}
			return o.close("tablist");
		} else if (name.equals("resgenus2")) { // resgenus_id is a tab id; tablist is its catalogue's tabs
			Element tab = notFound(s.find("tab", "id", r.f("resgenus_id")));
			String series = r.f("series");
			for (Element p : Store.kids(tab, "product"))
				if (!series.startsWith("j2me_") || matchesAny(p, series.substring(5)))
					rows.add(p);
			o = new Out(name, 1).v("numcount", rows.size()).open("tablist");
			for (Element t : Store.kids((Element) tab.getParentNode(), "tab"))
				o.leaf("tab", "tab_name", t.getAttribute("name"), "tab_id", t.getAttribute("id"));
			return products(o.close("tablist"), page(rows, r.i("page"), r.i("num")));
		} else if (name.equals("search")) {
			String word = r.f("search_word").toLowerCase(), type = r.f("resgenus_type"), form = r.f("resgenus_form");
			for (Element p : s.all("product")) {
				boolean fits = (p.getAttribute("name") + p.getAttribute("note")).toLowerCase().contains(word)
						&& (type.length() == 0 || type.equals("全部") || type.equals(p.getAttribute("category")));
				boolean formFits = form.length() == 0;
				for (Element k : Store.kids(p, "package"))
					formFits |= k.getAttribute("file").toLowerCase().endsWith("." + form.toLowerCase());
				if (fits && formFits)
					rows.add(p);
			}
			return products(new Out(name, 1).v("numcount", rows.size()), page(rows, r.i("page"), r.i("num")));
		} else if (name.equals("resgenus3")) {
			Element p = notFound(s.find("product", "id", r.f("resgenus_id")));
			if (r.i("commentpage") <= 1)
				bump(p, "views");
			String price = p.getAttribute("price"), series = r.f("series");
			boolean free = Double.parseDouble(price) == 0;
			o = new Out(name, 1).leaf("profile", "is_downloadable", p.getAttribute("downloadable").equals("0") ? "0" : "1",
					"product_type", p.getAttribute("ptype"), "authorization", free ? "授权: 免费资源" : "授权: 收费资源",
					"name", "名称:" + p.getAttribute("name"), "id", "编号:" + p.getAttribute("id"),
					"type", "类型:" + p.getAttribute("category"), "amount", "价格: " + price + "元",
					"view_count", "浏览:" + p.getAttribute("views") + "次", "producer_name", "开发商:" + p.getAttribute("producer"),
					"note", "简介:" + p.getAttribute("note"), "img", img + "product_" + p.getAttribute("id") + ".png");
			o.open("provision", "count", free ? "0" : "1");
			if (!free)
				o.leaf("item", "provision_type", "0", "desc", "手机号码：");
			o.close("provision").open("download");
			for (Element k : Store.kids(p, "package"))
				o.leaf("package", "download_filename", k.getAttribute("file"), "file_size", k.getAttribute("size"),
						"applicabilitymodel", k.getAttribute("models"),
						"is_match", series.startsWith("j2me_") && matches(k, series.substring(5)) ? "1" : "0",
						"download_url", "http://" + C + "/dl/" + k.getAttribute("file"));
			o.close("download").open("comment");
			rows = Store.kids(p, "comment");
			for (Element c : page(rows, r.i("commentpage"), r.i("commentnum")))
				o.leaf("item", "comment_content", c.getTextContent(), "comment_time", c.getAttribute("alias") + " " + c.getAttribute("time"));
			return o.close("comment").v("commentcount", rows.size());
		} else if (name.equals("comment")) {
			u = auth(r);
			Element p = notFound(s.find("product", "id", r.f("resgenus_id")));
			s.add(p, true, "comment", nonEmpty(r.f("comment_content"), "评论内容不能为空"), "alias", u.getAttribute("alias"),
					"uid", u.getAttribute("uid"), "time", Store.now(), "name", r.f("comment_name"));
			return new Out(name, 1);
		} else if (name.equals("purchase")) {
			u = auth(r);
			Element p = notFound(s.find("product", "id", r.f("resgenus_name")));
			return pay(name, u, "购买《" + p.getAttribute("name") + "》 " + r.f("amount") + "元");
		} else if (name.equals("pay_submit")) { // ps here is the typed pay password
			u = s.user(r.f("uid"));
			if (u == null)
				throw new Fail(303, "用户没有登陆");
			Element opt = notFound(s.find("option", "id", r.f("id")));
			String amount = r.f("amount").length() > 0 ? r.f("amount") : opt.getAttribute("price");
			return pay(name, u, ((Element) opt.getParentNode()).getAttribute("name") + " " + opt.getAttribute("name")
					+ " (" + r.f("account") + ") " + amount + "元");
		} else if (name.equals("pay_balance")) {
			u = auth(r);
			return new Out(name, 1).v("balance", u.getAttribute("balance")).v("integral", u.getAttribute("integral"))
					.v("lv", u.getAttribute("lv"));
		} else if (name.equals("pay_telecom_balance")) {
			String number = r.f("account").split("\\|")[0];
			Element ph = s.find("phone", "number", number);
			String amount = ph == null ? "0.00" : ph.getAttribute("amount");
			return new Out(name, 1).v("msg", "号码" + number + "当前话费余额：" + amount + "元").v("amount", amount);
		} else if (name.equals("pay_history")) {
			rows = page(Store.kids(auth(r), "record"), r.i("page"), r.i("num"));
			o = new Out(name, 1).v("num", rows.size()).open("list");
			for (Element e : rows)
				o.leaf("item", "content", e.getTextContent());
			return o.close("list");
		} else if (name.equals("pay_list")) {
			o = new Out(name, 1).open("list");
			for (Element e : s.all("payitem")) {
				o.open("item", "id", e.getAttribute("id"), "name", e.getAttribute("name"), "note", e.getAttribute("note"),
						"type", e.getAttribute("type"), "provision", e.getAttribute("provision"), "contact", e.getAttribute("contact"));
				o.open("list");
				for (Element k : Store.kids(e, "option"))
					o.leaf("item", "id", k.getAttribute("id"), "name", k.getAttribute("name"), "price", k.getAttribute("price"));
				o.close("list").close("item");
			}
			return o.close("list");
		} else if (name.equals("product_commend")) {
			u = auth(r);
			s.add(u, false, "recommend", null, "resgenus_id", r.f("resgenus_id"), "product_type", r.f("product_type"),
					"mobile", r.f("mobile"), "time", Store.now());
			return new Out(name, 1);
		} else if (name.equals("suggest_submit")) { // a suggestion is taken from anyone
			s.add(s.root, false, "suggestion", nonEmpty(r.f("content"), "内容不能为空"), "uid", r.f("uid"), "time", Store.now());
			return new Out(name, 1);
		} else if (name.equals("sys_mess") || name.equals("sys_help")) {
			boolean mess = name.equals("sys_mess");
			for (Element e : s.all(mess ? "notice" : "help"))
				if (!mess || r.f("later_time").length() == 0 || e.getAttribute("time").compareTo(r.f("later_time")) > 0)
					rows.add(e);
			if (r.i("num") > 0 && rows.size() > r.i("num"))
				rows = rows.subList(0, r.i("num"));
			o = new Out(name, 1, "num", String.valueOf(rows.size())).open("list");
			for (Element e : rows)
				o.leaf("item", "s_t", e.getAttribute("title"), "s_c", e.getTextContent().trim(), "s_d", e.getAttribute("time"));
			return o.close("list");
		} else if (name.equals("online2")) {
			rows = s.all("online");
			int num = r.i("num") > 0 ? r.i("num") : 10;
			o = new Out(name, 1).v("p_c", (rows.size() + num - 1) / num).open("list");
			for (Element e : page(rows, r.i("page"), num))
				o.leaf("item", "c_n", e.getAttribute("name"), "c_c", e.getTextContent().trim(),
						"imgurl", img + e.getAttribute("img") + ".png", "url", e.getAttribute("url"));
			return o.close("list");
		} else if (name.equals("community1") || name.equals("community2")) {
			Element tab = null, board;
			if (name.equals("community1"))
				board = s.find("board", "id", notFound(tab = s.find("ctab", "id", r.f("tab_id"))).getAttribute("board"));
			else
				board = notFound(s.find("board", "id", r.f("community_id")));
			if (board != null)
				rows = Store.kids(board, "thread");
			else
				for (String id : tab.getAttribute("boards").split(","))
					rows.add(notFound(s.find("board", "id", id.trim())));
			o = new Out(name, 1).v("numcount", rows.size()).open("tablist");
			for (Element t : s.all("ctab"))
				o.leaf("tab", "tab_id", t.getAttribute("id"), "tab_content", t.getAttribute("name"));
			o.close("tablist").open("list", "type", board != null ? "thread" : "community", "community_id",
					board != null ? board.getAttribute("id") : "-1");
			for (Element e : page(rows, r.i("page"), r.i("num")))
				if (board != null)
					o.leaf("item", "type", "thread", "subject", e.getAttribute("subject"), "author", author(e),
							"replys", "回复:" + (Store.kids(e, "post").size() - 1), "views", "浏览:" + e.getAttribute("views"),
							"thread_id", e.getAttribute("id"));
				else
					o.leaf("item", "type", "community", "community_name", e.getAttribute("name"),
							"threads", "主题:" + Store.kids(e, "thread").size(), "posts", "帖子:" + e.getElementsByTagName("post").getLength(),
							"lastpost", lastPost(e), "community_id", e.getAttribute("id"));
			o.close("list");
			return board == null ? o : o.v("postthreadurl", "http://" + C + "/sns/newthread?community_id=" + board.getAttribute("id"));
		} else if (name.equals("community3")) {
			Element t = notFound(s.find("thread", "id", r.f("thread_id")));
			if (r.i("page") <= 1)
				bump(t, "views");
			rows = Store.kids(t, "post");
			int num = r.i("num") > 0 ? r.i("num") : rows.size(), i = (Math.max(r.i("page"), 1) - 1) * num;
			o = new Out(name, 1).v("numcount", rows.size()).open("list");
			for (Element e : page(rows, r.i("page"), num)) {
				String[] imgs = e.getAttribute("imgs").length() == 0 ? new String[0] : e.getAttribute("imgs").split(",");
				o.open("item", "position", i == 0 ? "楼主" : i + "楼", "author", e.getAttribute("alias"),
						"message", e.getTextContent(), "imgnum", String.valueOf(imgs.length));
				for (String m : imgs)
					o.text("Imgurl=" + img + m.trim() + ".png");
				o.close("item");
				i++;
			}
			return o.close("list");
		} else if (name.equals("threadsearch")) {
			String word = r.f("search_word").toLowerCase(), range = r.f("search_range");
			int days = Arrays.asList("全部", "1天", "1周", "1季度", "半年", "1年").indexOf(r.f("search_time"));
			long since = System.currentTimeMillis() - 86400000L * new int[] { 0, 1, 7, 91, 182, 365 }[Math.max(days, 0)];
			for (Element t : s.all("thread")) {
				Element first = Store.kids(t, "post").get(0);
				String text = range.equals("标题检索") ? t.getAttribute("subject")
						: (range.equals("全文检索") ? "" : t.getAttribute("subject")) + t.getTextContent();
				if (text.toLowerCase().contains(word) && author(t).contains(r.f("search_alias"))
						&& (days <= 0 || new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(first.getAttribute("time")).getTime() >= since))
					rows.add(t);
			}
			o = new Out(name, 1).v("numcount", rows.size()).open("list");
			for (Element t : page(rows, r.i("page"), r.i("num")))
				o.leaf("item", "thread_content", t.getAttribute("subject") + " (" + author(t) + ")");
			return o.close("list");
		} else if (name.equals("newthread")) {
			u = auth(r);
			Element board = notFound(s.find("board", "id", r.f("community_id")));
			nonEmpty(r.f("title"), "标题不能为空");
			String content = nonEmpty(r.f("thread_content"), "内容不能为空");
			int id = 1;
			for (Element t : s.all("thread"))
				id = Math.max(id, Integer.parseInt(t.getAttribute("id")) + 1);
			Element t = s.add(board, true, "thread", null, "id", String.valueOf(id), "subject", r.f("title"), "views", "0");
			s.add(t, false, "post", content, "alias", u.getAttribute("alias"), "time", Store.now());
			return new Out(name, 1).v("msg", "发帖成功！");
		} else if (name.equals("replythread")) {
			u = auth(r);
			Element t = notFound(s.find("thread", "id", r.f("thread_id")));
			s.add(t, false, "post", nonEmpty(r.f("thread_content"), "内容不能为空"), "alias", u.getAttribute("alias"), "time", Store.now());
			return new Out(name, 1).v("msg", "回复成功！");
		} else if (name.equals("cmservice_list")) {
			o = new Out(name, 1).open("list");
			for (Element e : s.all("service")) {
				o.open("item", "name", e.getAttribute("name")).open("list");
				for (Element k : Store.kids(e, "item"))
					o.leaf("item", "id", k.getAttribute("id"), "name", k.getAttribute("name"), "note", k.getAttribute("note"));
				o.close("list").close("item");
			}
			return o.close("list");
		} else if (name.equals("cmservice_yzm")) {
			u = auth(r);
			Element svc = notFound(s.find("item", "id", r.f("resgenus_id")));
			if (!r.f("mobile").matches("1\\d{10}"))
				throw new Fail(0, "手机号码格式不正确");
			for (Element e : Store.kids(u, "yzm"))
				u.removeChild(e);
			String code = String.valueOf(1000 + rnd.nextInt(9000));
			s.add(u, false, "yzm", null, "service", svc.getAttribute("id"), "mobile", r.f("mobile"), "code", code);
			System.out.println("localserver: verification code for " + r.f("mobile") + " is " + code);
			return new Out(name, 1).v("msg", "验证码已发送至" + r.f("mobile") + "（本地服务器：验证码 " + code + "）");
		} else if (name.equals("cmservice_submit")) {
			u = auth(r);
			for (Element e : Store.kids(u, "yzm"))
				if (e.getAttribute("service").equals(r.f("resgenus_id")) && e.getAttribute("mobile").equals(r.f("mobile"))
						&& e.getAttribute("code").equals(r.f("yzm"))) {
					u.removeChild(e);
					s.add(u, false, "subscription", null, "service", r.f("resgenus_id"), "mobile", r.f("mobile"), "time", Store.now());
					return new Out(name, 1).v("msg", "业务办理成功！");
				}
			throw new Fail(0, "验证码错误");
		}
		return null;
	}

	private Element login(Req r) throws Fail {
		Element u = s.user(r.f("uid"));
		if (u == null)
			throw new Fail(301, "登陆用户名不存在");
		if (!u.getAttribute("ps").equals(r.f("ps")))
			throw new Fail(302, "密码错误");
		return u;
	}

	/** The signed-in user of a request; 303 when it carries none. */
	private Element auth(Req r) throws Fail {
		if (r.f("uid").length() == 0)
			throw new Fail(303, "用户没有登陆");
		return login(r);
	}

	private Out pay(String name, Element u, String what) {
		s.add(u, true, "record", Store.now() + " " + what + (paid ? " 成功" : " 失败(余额不足)"));
		return paid ? new Out(name, 1).v("msg", "支付成功！") : new Out(name, 602).v("msg", "您的账户余额不足，支付失败！");
	}

	private Out products(Out o, List<Element> rows) {
		o.open("list");
		for (Element p : rows) {
			List<Element> k = Store.kids(p, "package");
			o.leaf("item", "resgenus_name", p.getAttribute("name"), "resgenus_id", p.getAttribute("id"), "resgenus_type", "1",
					"product_type", p.getAttribute("ptype"), "url", k.isEmpty() ? "" : "http://" + C + "/dl/" + k.get(0).getAttribute("file"));
		}
		return o.close("list");
	}

	/** Whether a package's comma separated models name the phone's platform. */
	private static boolean matches(Element pkg, String platform) {
		for (String m : pkg.getAttribute("models").toLowerCase().split(","))
			if (m.trim().length() > 0 && platform.length() > 0 && platform.toLowerCase().contains(m.trim()))
				return true;
		return false;
	}

	private static boolean matchesAny(Element product, String platform) {
		for (Element k : Store.kids(product, "package"))
			if (matches(k, platform))
				return true;
		return false;
	}

	private static String author(Element thread) {
		return Store.kids(thread, "post").get(0).getAttribute("alias");
	}

	private static String lastPost(Element board) {
		String last = "";
		for (Element p : Store.kids(board, "thread"))
			for (Element e : Store.kids(p, "post"))
				last = e.getAttribute("time").compareTo(last) > 0 ? e.getAttribute("time") : last;
		return last;
	}

	private static void bump(Element e, String counter) {
		e.setAttribute(counter, String.valueOf(Integer.parseInt("0" + e.getAttribute(counter)) + 1));
	}

	/** Page `page` (from 1) of num rows; num <= 0 means all. */
	private static List<Element> page(List<Element> rows, int page, int num) {
		if (num <= 0)
			return rows;
		int from = Math.min((Math.max(page, 1) - 1) * num, rows.size());
		return rows.subList(from, Math.min(from + num, rows.size()));
	}

	private Element first(String tag) {
		return s.all(tag).get(0);
	}

	private static Element notFound(Element e) throws Fail {
		if (e == null)
			throw new Fail(402, "请求资源不存在");
		return e;
	}

	private static String nonEmpty(String v, String msg) throws Fail {
		if (v.trim().length() == 0)
			throw new Fail(0, msg);
		return v;
	}

	static final class Fail extends Exception {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** A request's fields: text of the first element of a name, "" when absent (or the app's "null"). */
	static final class Req {
		private final Element e;

		Req(Element e) {
			this.e = e;
		}

		String f(String name) {
			NodeList l = e.getElementsByTagName(name);
			String v = l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
			return v.equals("null") ? "" : v;
		}

		int i(String name) {
			try {
				return (int) Double.parseDouble(f(name));
			} catch (NumberFormatException x) {
				return 0;
			}
		}
	}

	/** A reply document: root element with a first child res, then what the call adds. */
	static final class Out {
		final int res;
		final String root;
		private final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		Out(String root, int res, String... kv) {
			this.root = root;
			this.res = res;
			open(root, kv).v("res", res);
		}

		Out v(String name, Object value) {
			return open(name).text(String.valueOf(value)).close(name);
		}

		Out open(String name, String... kv) {
			tag(name, kv);
			b.append('>');
			return this;
		}

		Out leaf(String name, String... kv) {
			tag(name, kv);
			b.append("/>");
			return this;
		}

		Out close(String name) {
			b.append("</").append(name).append('>');
			return this;
		}

		Out text(String t) {
			b.append(t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
			return this;
		}

		private void tag(String name, String[] kv) {
			b.append('<').append(name);
			for (int i = 0; i < kv.length; i += 2) {
				b.append(' ').append(kv[i]).append("=\"");
				text(kv[i + 1] == null ? "" : kv[i + 1]);
				b.append('"');
			}
		}

		public String toString() {
			return b + "</" + root + ">";
		}
	}
}
