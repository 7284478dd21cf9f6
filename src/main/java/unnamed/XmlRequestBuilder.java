/*
 * Builds the XML request bodies sent to the server, one static method per request type, each
 * returning the whole document as a String. Every builder writes the same XML declaration, opens a
 * root element named for the request, appends child elements in a fixed order and closes the root.
 * Most add the app version, and many also add the device id and the account and password read from
 * UserSession at call time. Text values pass through escapeXml so markup characters become
 * entities, while ints, doubles and a few session values are appended unchanged.
 */
package unnamed;

/**
 * 接口请求参数构建工具类
 * 
 */
public final class XmlRequestBuilder {
	/**
	 * 上报msoft（更新时提交信息）参数
	 */
	public static String buildInitMsoftXml() {
		// Carries the app version plus the session account and password. Compared with
		// buildInitRequestXml, it differs only in its root name and in having no platform element.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<initmsoft>");
		// AppConfig.midletVersion is appended without escaping, so it must not contain markup
		// characters. The same applies to every ver element in this class.
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		// If getAccount returns null, escapeXml returns null and StringBuffer.append writes the
		// four letters null into the element. This happens with every escaped field here.
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("</initmsoft>");
		return xml.toString();
	}

	/**
	 * 获取系统参数参数
	 */
	public static String buildInitRequestXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<initrequest>");
		// The device id is appended raw, unlike the account and password, so whatever
		// DeviceInfo.getDeviceId returns goes into the document unchanged.
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("</initrequest>");
		return xml.toString();
	}

	/**
	 * 系统公告参数
	 * 
	 * @param numPerPage
	 * @param laterTime
	 */
	public static String buildSysMessXml(int numPerPage, String laterTime) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<sys_mess>");
		// numPerPage is an int appended in decimal with no range check; for example, 10 yields
		// <num>10</num>.
		xml.append("<num>").append(numPerPage).append("</num>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		// laterTime comes from the caller rather than from the session and is only escaped, with
		// no format check.
		xml.append("<later_time>").append(escapeXml(laterTime)).append("</later_time>");
		xml.append("</sys_mess>");
		return xml.toString();
	}

	/**
	 * 注册接口参数
	 * 
	 * @param account 用户名
	 * @param password 密码
	 * @param referrer 推荐人账号
	 */
	public static String buildRegisterXml(String account, String password, String referrer) {
		StringBuffer xml = new StringBuffer();
		// Unlike every other builder, register ends the declaration and each element with a
		// newline, so its output spans several lines while the rest produce a single line.
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
		xml.append("<register>\n");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>\n");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>\n");
		// Account and password come from the arguments, not from UserSession, and are escaped like
		// every other text field.
		xml.append("<uid>").append(escapeXml(account)).append("</uid>\n");
		xml.append("<ps>").append(escapeXml(password)).append("</ps>\n");
		// The commend_uid element is written whatever the referrer holds, so an empty referrer
		// still produces an empty element.
		xml.append("<commend_uid>").append(escapeXml(referrer)).append("</commend_uid>\n");
		xml.append("</register>\n");
		return xml.toString();
	}

	/**
	 * 登录接口参数
	 * 
	 * @param account 用户名
	 * @param password 密码
	 */
	public static String buildLoginXml(String account, String password) {
		// Login carries only uid and ps, with no version or platform, and both values are taken
		// from the arguments.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<login>");
		xml.append("<uid>").append(escapeXml(account)).append("</uid>");
		xml.append("<ps>").append(escapeXml(password)).append("</ps>");
		xml.append("</login>");
		return xml.toString();
	}

	/**
	 * 修改用户信息参数
	 * 
	 * @param password 用户密码
	 * @param alias 昵称
	 */
	public static String buildUserSetXml(String password, String alias) {
		// Mixes session values and arguments. The uid and ps elements identify the current user
		// from UserSession, while ps2 and alias carry the new values supplied by the caller.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<userset>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		// The mobile number and mobile type are appended without escaping, unlike the other
		// session fields in this method.
		xml.append("<mobilenumber>").append(UserSession.getMobile()).append("</mobilenumber>");
		xml.append("<ps2>").append(escapeXml(password)).append("</ps2>");
		xml.append("<mobiletype>").append(UserSession.getMobileType()).append("</mobiletype>");
		xml.append("<alias>").append(escapeXml(alias)).append("</alias>");
		xml.append("</userset>");
		return xml.toString();
	}

	/**
	 * 帮助信息参数
	 */
	public static String buildSysHelpXml(int numPerPage, String laterTime) {
		// Has the same layout as buildSysMessXml; only the root name sys_help differs.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<sys_help>");
		xml.append("<num>").append(numPerPage).append("</num>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<later_time>").append(escapeXml(laterTime)).append("</later_time>");
		xml.append("</sys_help>");
		return xml.toString();
	}

	/**
	 * 首页资源列表参数
	 */
	public static String buildResourceHomeXml(String platform, int page, int numPerPage) {
		// Here platform comes from the argument and is escaped, whereas most builders write the
		// raw device id.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<resgenus1>");
		xml.append("<platform>").append(escapeXml(platform)).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		// page and num together request one page of results. For example, page 2 with numPerPage
		// 10 writes <page>2</page><num>10</num>.
		xml.append("<page>").append(page).append("</page>");
		xml.append("<num>").append(numPerPage).append("</num>");
		xml.append("</resgenus1>");
		return xml.toString();
	}

	/**
	 * 资源片列表参数
	 */
	public static String buildResourceListXml(String series, int page, int numPerPage, String resgenusId, String resgenusType) {
		// A null series is replaced by -1 before escaping, so the series element holds -1 instead
		// of the text null.
		if (series == null) {
			series = "-1";
		}
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<resgenus2>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<series>").append(escapeXml(series)).append("</series>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<page>").append(page).append("</page>");
		xml.append("<num>").append(numPerPage).append("</num>");
		// The resource id and type are written after the paging fields, in append order.
		xml.append("<resgenus_id>").append(escapeXml(resgenusId)).append("</resgenus_id>");
		xml.append("<resgenus_type>").append(escapeXml(resgenusType)).append("</resgenus_type>");
		xml.append("</resgenus2>");
		return xml.toString();
	}

	/**
	 * 点击资源片参数
	 */
	public static String buildResourceDetailXml(String series, int commPage, int commNum, String resgenusId, String resgenusType) {
		// Uses the same null-series fallback to -1 as buildResourceListXml.
		if (series == null) {
			series = "-1";
		}
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<resgenus3>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<series>").append(escapeXml(series)).append("</series>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		// Comment paging uses commentpage and commentnum in place of the page and num elements
		// used by the list builders.
		xml.append("<commentpage>").append(commPage).append("</commentpage>");
		xml.append("<commentnum>").append(commNum).append("</commentnum>");
		xml.append("<resgenus_id>").append(escapeXml(resgenusId)).append("</resgenus_id>");
		xml.append("<resgenus_type>").append(escapeXml(resgenusType)).append("</resgenus_type>");
		xml.append("</resgenus3>");
		return xml.toString();
	}

	/**
	 * Builds the purchase body: session identity, cost in ps2, item name and type, quantity, unit
	 * and amount, then an optional provision block copied from the TreeNode flag.
	 */
	public static String buildPurchaseXml(String cost, String resgenusName, String recommendId, int num, String unit, double amount, TreeNode flag) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<purchase>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<ps2>").append(escapeXml(cost)).append("</ps2>");
		xml.append("<resgenus_name>").append(escapeXml(resgenusName)).append("</resgenus_name>");
		xml.append("<resgenus_type>").append(escapeXml(recommendId)).append("</resgenus_type>");
		xml.append("<num>").append(num).append("</num>");
		xml.append("<unit>").append(escapeXml(unit)).append("</unit>");
		// amount is a double, so StringBuffer writes Java's double text. For example, 5 becomes
		// 5.0 and 2.5 stays 2.5.
		xml.append("<amount>").append(amount).append("</amount>");
		// With a null flag the whole provision element is left out, and the purchase closes
		// straight after amount.
		if (flag != null) {
			xml.append("<provision>");
			TreeNode child;
			// The loop bound comes from the flag's count attribute through TextUtil.parseIntSafe,
			// not from the node's real child count. A child must therefore exist at every index
			// below count.
			int count = TextUtil.parseIntSafe(flag.getAttribute("count"));
			for (int i = 0, size = count; i < size; i++) {
				child = flag.getChild(i);
				// Each child becomes one self-closing product_provision element. Escaping matters
				// here because the values sit inside double-quoted attributes, where a raw quote
				// would end the attribute early.
				xml.append("<product_provision ");
				xml.append("provision_type=\"").append(escapeXml(child.getAttribute("provision_type"))).append("\" ");
				xml.append("value=\"").append(escapeXml(child.getAttribute("value"))).append("\"");
				xml.append(" />");
			}
			xml.append("</provision>");
		}
		xml.append("</purchase>");
		return xml.toString();
	}

	/**
	 * 发布评论参数
	 */
	public static String buildCommentXml(String resgenusId, String resgenusType, String title, String content) {
		// The comment body holds the session identity, the target resource id and type, then the
		// escaped title and content.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<comment>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<resgenus_id>").append(escapeXml(resgenusId)).append("</resgenus_id>");
		xml.append("<resgenus_type>").append(escapeXml(resgenusType)).append("</resgenus_type>");
		xml.append("<comment_name>").append(escapeXml(title)).append("</comment_name>");
		xml.append("<comment_content>").append(escapeXml(content)).append("</comment_content>");
		xml.append("</comment>");
		return xml.toString();
	}

	/**
	 * In a search request, the keyword, type and form are escaped text, while page and numPerPage
	 * are raw ints. There is no platform element.
	 */
	public static String buildSearchXml(String keyword, String typeId, String resgenusForm, int page, int numPerPage) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<search>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<search_word>").append(escapeXml(keyword)).append("</search_word>");
		xml.append("<resgenus_type>").append(escapeXml(typeId)).append("</resgenus_type>");
		xml.append("<resgenus_form>").append(escapeXml(resgenusForm)).append("</resgenus_form>");
		xml.append("<page>").append(page).append("</page>");
		xml.append("<num>").append(numPerPage).append("</num>");
		xml.append("</search>");
		return xml.toString();
	}

	/**
	 * tab_id is written last, after the paging fields; element order always follows the append
	 * order.
	 */
	public static String buildCommunityTabXml(String tabId, int page, int numPerPage) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<community1>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<page>").append(page).append("</page>");
		xml.append("<num>").append(numPerPage).append("</num>");
		xml.append("<tab_id>").append(escapeXml(tabId)).append("</tab_id>");
		xml.append("</community1>");
		return xml.toString();
	}

	/**
	 * community_id selects the board, and page and num page through its threads.
	 */
	public static String buildBoardThreadsXml(String communityId, int page, int numPerPage) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<community2>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<community_id>").append(escapeXml(communityId)).append("</community_id>");
		xml.append("<page>").append(page).append("</page>");
		xml.append("<num>").append(numPerPage).append("</num>");
		xml.append("</community2>");
		return xml.toString();
	}

	/**
	 * Has the same layout as buildBoardThreadsXml, with thread_id in place of community_id.
	 */
	public static String buildThreadPostsXml(String threadId, int page, int numPerPage) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<community3>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<thread_id>").append(escapeXml(threadId)).append("</thread_id>");
		xml.append("<page>").append(page).append("</page>");
		xml.append("<num>").append(numPerPage).append("</num>");
		xml.append("</community3>");
		return xml.toString();
	}

	/**
	 * 帖子搜索参数
	 */
	public static String buildThreadSearchXml(String searchWord, String searchAlias, String searchRange, String searchTime, int page, int numPerPage) {
		// The four search criteria are escaped and passed straight through. The builder does not
		// check which ones are empty, so every element is always written.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<threadsearch>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<search_word>").append(escapeXml(searchWord)).append("</search_word>");
		xml.append("<search_alias>").append(escapeXml(searchAlias)).append("</search_alias>");
		xml.append("<search_range>").append(escapeXml(searchRange)).append("</search_range>");
		xml.append("<search_time>").append(escapeXml(searchTime)).append("</search_time>");
		xml.append("<page>").append(page).append("</page>");
		xml.append("<num>").append(numPerPage).append("</num>");
		xml.append("</threadsearch>");
		return xml.toString();
	}

	/**
	 * 发布帖子参数，只有论坛id才可以发布帖子
	 */
	public static String buildNewThreadXml(String communityId, String title, String content) {
		// communityId names the target board. title and content are escaped, so user text
		// containing < or & stays inside its own element.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<newthread>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<community_id>").append(escapeXml(communityId)).append("</community_id>");
		xml.append("<title>").append(escapeXml(title)).append("</title>");
		xml.append("<thread_content>").append(escapeXml(content)).append("</thread_content>");
		xml.append("</newthread>");
		return xml.toString();
	}

	/**
	 * 帖子回复参数
	 */
	public static String buildReplyThreadXml(String communityId, String threadId, String title, String content) {
		// A reply carries both communityId and threadId, followed by the escaped title and
		// content.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<replythread>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<community_id>").append(escapeXml(communityId)).append("</community_id>");
		xml.append("<thread_id>").append(escapeXml(threadId)).append("</thread_id>");
		xml.append("<title>").append(escapeXml(title)).append("</title>");
		xml.append("<thread_content>").append(escapeXml(content)).append("</thread_content>");
		xml.append("</replythread>");
		return xml.toString();
	}

	/**
	 * A balance query needs only platform, version and the session identity.
	 */
	public static String buildPayBalanceXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<pay_balance>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("</pay_balance>");
		return xml.toString();
	}

	/**
	 * Paged history request: the raw int page and num follow the session identity.
	 */
	public static String buildPayHistoryXml(int page, int numPerPage) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<pay_history>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<page>").append(page).append("</page>");
		xml.append("<num>").append(numPerPage).append("</num>");
		xml.append("</pay_history>");
		return xml.toString();
	}

	/**
	 * 用户在线列表参数
	 */
	public static String buildOnlineListXml(int page, int numPerPage) {
		// Online list request: version, session identity, then the paging values, with no platform
		// element.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<online2>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<t_id>").append(page).append("</t_id>");
		xml.append("<page>").append(page).append("</page>");
		xml.append("<num>").append(numPerPage).append("</num>");
		xml.append("</online2>");
		return xml.toString();
	}

	/**
	 * 可以充值的列表参数
	 */
	public static String buildPayListXml() {
		// Has the same fields as buildPayBalanceXml under the pay_list root.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<pay_list>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("</pay_list>");
		return xml.toString();
	}

	/**
	 * 充值提交参数
	 */
	public static String buildPaySubmitXml(String id, String number, String paymentPassword, String amount) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<pay_submit>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		// Here ps holds the paymentPassword argument, not the session password used by the other
		// builders.
		xml.append("<ps>").append(escapeXml(paymentPassword)).append("</ps>");
		xml.append("<id>").append(escapeXml(id)).append("</id>");
		xml.append("<account>").append(escapeXml(number)).append("</account>");
		// amount is optional: when it is null the amount element is left out entirely rather than
		// holding the text null.
		if (amount != null) {
			xml.append("<amount>").append(escapeXml(amount)).append("</amount>");
		}
		xml.append("</pay_submit>");
		return xml.toString();
	}

	/**
	 * 电信充值话费余额参数
	 */
	public static String buildPayTelecomBalanceXml(String id, String mobileNumber) {
		// id and mobileNumber are written into the id and account elements after the session
		// identity.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<pay_telecom_balance>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<id>").append(escapeXml(id)).append("</id>");
		xml.append("<account>").append(escapeXml(mobileNumber)).append("</account>");
		xml.append("</pay_telecom_balance>");
		return xml.toString();
	}

	/**
	 * 意见反馈提交参数
	 */
	public static String buildSuggestSubmitXml(String note) {
		// The feedback note is escaped into the content element after the usual identity fields.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<suggest_submit>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<content>").append(escapeXml(note)).append("</content>");
		xml.append("</suggest_submit>");
		return xml.toString();
	}

	/**
	 * 资源推荐分享client参数
	 * 
	 * @param resgenusId
	 * @param productType
	 * @param mobile
	 */
	public static String buildProductCommendXml(String resgenusId, String productType, String mobile) {
		// Holds the identity fields plus the resource id, the product type and the target mobile,
		// all escaped.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<product_commend>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<resgenus_id>").append(escapeXml(resgenusId)).append("</resgenus_id>");
		xml.append("<product_type>").append(escapeXml(productType)).append("</product_type>");
		xml.append("<mobile>").append(escapeXml(mobile)).append("</mobile>");
		xml.append("</product_commend>");
		return xml.toString();
	}

	/**
	 * 和彩云查询用户是否已定购 参数
	 */
	public static String buildCmserviceListXml() {
		// Holds only the platform, version and session identity.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<cmservice_list>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("</cmservice_list>");
		return xml.toString();
	}

	/**
	 * 和彩云发送手机验证码 参数
	 * 
	 * @param resgenusId
	 * @param mobile
	 */
	public static String buildCmserviceYzmXml(String resgenusId, String mobile) {
		// Adds the resource id and mobile number after the identity fields.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<cmservice_yzm>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<resgenus_id>").append(escapeXml(resgenusId)).append("</resgenus_id>");
		xml.append("<mobile>").append(escapeXml(mobile)).append("</mobile>");
		xml.append("</cmservice_yzm>");
		return xml.toString();
	}

	/**
	 * 和彩云校验手机验证码参数 参数
	 * 
	 * @param resgenusId
	 * @param mobile
	 * @param yzm
	 */
	public static String buildCmserviceSubmitXml(String resgenusId, String mobile, String yzm) {
		// Repeats the fields of buildCmserviceYzmXml and adds the escaped yzm value.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
		xml.append("<cmservice_submit>");
		xml.append("<platform>").append(DeviceInfo.getDeviceId()).append("</platform>");
		xml.append("<ver>").append(AppConfig.midletVersion).append("</ver>");
		xml.append("<uid>").append(escapeXml(UserSession.getAccount())).append("</uid>");
		xml.append("<ps>").append(escapeXml(UserSession.getPassword())).append("</ps>");
		xml.append("<resgenus_id>").append(escapeXml(resgenusId)).append("</resgenus_id>");
		xml.append("<mobile>").append(escapeXml(mobile)).append("</mobile>");
		xml.append("<yzm>").append(escapeXml(yzm)).append("</yzm>");
		xml.append("</cmservice_submit>");
		return xml.toString();
	}

	/**
	 * Copies the input in one pass, replacing the five XML special characters with entity
	 * references; for example, a<b&c becomes a&lt;b&amp;c. A null input returns null, and callers
	 * then append it as the text null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The initial capacity equals the input length. Each entity makes the output longer, so
		// the buffer grows as needed.
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			// The apostrophe is escaped too, so the result can sit in either double- or
			// single-quoted attribute values.
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
