// Stand-in for the app's web service (POST /API.asmx/<Method>), written from the app's callers:
// every method the app calls stores what it is sent and computes its answer from the stored state
// and the seed lists; a method the app never calls answers [].
package stubserver;

import stubserver.Store.Row;
import static stubserver.Store.row;
import static stubserver.Store.fmt;
import static stubserver.Store.age;
import static stubserver.Store.months;
import static stubserver.Store.parseDate;
import static stubserver.Store.token;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Api {
	/** The ASMX string wrapper that APICaller.XMLtoJsonArray strips, byte for byte. */
	static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">";
	static final String TAIL = "</string>";

	private final Store st;
	final Social social;

	Api(Store st) {
		this.st = st;
		this.social = new Social(st, this);
	}

	/** Ends a method with the single row {"result": value}. */
	static final class Answer extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String result;

		Answer(String result) {
			super(result, null, false, false);
			this.result = result;
		}
	}

	static Answer err(String msg) { return new Answer("ERRDISPLAY|" + msg); }

	/** Request parameters, matched case-insensitively; a missing one reads as "". */
	static final class P {
		private final Map<String, String> m = new HashMap<>();

		P(Map<String, String> raw) {
			for (Map.Entry<String, String> e : raw.entrySet()) m.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
		}

		String s(String k) {
			String v = m.get(k.toLowerCase(Locale.ROOT));
			return v == null ? "" : v.trim();
		}

		boolean has(String k) { return m.containsKey(k.toLowerCase(Locale.ROOT)); }

		int i(String k, int def) {
			try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; }
		}
	}

	static List<Row> one(String... kv) {
		List<Row> l = new ArrayList<>();
		l.add(row(kv));
		return l;
	}

	static List<Row> ok(String result) { return one("result", result); }

	static <T> List<T> page(List<T> all, int pageNo, int size) {
		int from = (Math.max(pageNo, 1) - 1) * size;
		if (from >= all.size()) return new ArrayList<>();
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	synchronized String call(String method, Map<String, String> params) {
		P p = new P(params);
		List<Row> rows;
		try {
			rows = run(method, p);
		} catch (Answer a) {
			rows = ok(a.result);
		}
		// Unlike a real ASMX service, which XML-escapes a returned string inside its <string>
		// element (& as &amp;, < as &lt;), this stub puts the JSON text in as it is, so & and <
		// reach the client unescaped. The writer only turns "</" into "<\/", which stops the text
		// from closing the wrapper early.
		return HEAD + Json.write(rows) + TAIL;
	}

	// ---- state helpers (also used by Social) ----------------------------------------------------

	Store.Table t(String name) { return st.t(name); }

	static long now() { return System.currentTimeMillis(); }

	static long num(String s) {
		try { return Long.parseLong(s); } catch (RuntimeException e) { return -1; }
	}

	/** The calling member: pByMemID (else pMemID), checked against pAppKey when that is sent. */
	Row me(P p) {
		String id = p.s("pByMemID");
		if (id.isEmpty()) id = p.s("pMemID");
		Row m = t("member").get(id);
		if (m == null) return null;
		if (p.has("pAppKey") && (p.s("pAppKey").isEmpty() || !p.s("pAppKey").equals(m.get("appKey")))) return null;
		return m;
	}

	Row auth(P p) {
		Row m = me(p);
		if (m == null) throw new Answer("ERRLOGOUT|Your session has ended. Please log in again.");
		return m;
	}

	Row rel(String bb, String mem) {
		for (Row r : t("rel").rows.values())
			if (bb.equals(r.get("BBID")) && mem.equals(r.get("MemID")) && "1".equals(r.get("Status"))) return r;
		return null;
	}

	Row role(String roleId) {
		Row r = st.refRow("roles", "ID", roleId);
		return r != null ? r : row("ID", roleId, "RoleName", "", "RoleGroup", "Friends", "RoleGroupID", "2", "RoleAccessID", "4");
	}

	/** 1 creator, 2 parent, 3 family, 4 friend, 0 not connected. */
	int access(Row b, String mem) {
		if (b == null || mem == null) return 0;
		Row r = rel(b.get("BBID"), mem);
		if (r == null) return 0;
		if (mem.equals(b.get("CreatorID"))) return 1;
		return Integer.parseInt(role(r.get("RoleID")).get("RoleAccessID"));
	}

	Row baby(P p, Row me, int maxAccess) {
		Row b = t("baby").get(p.s("pBBID"));
		if (b == null) throw err("This baby account no longer exists.");
		int a = access(b, me.get("ID"));
		if (a == 0 || a > maxAccess) throw err(a == 0 ? "You are not connected to this baby." : "Only the parents can do this.");
		return b;
	}

	List<Row> myBabies(String mem) {
		List<Row> out = new ArrayList<>();
		for (Row r : t("rel").rows.values()) {
			if (!mem.equals(r.get("MemID")) || !"1".equals(r.get("Status"))) continue;
			Row b = t("baby").get(r.get("BBID"));
			if (b != null) out.add(b);
		}
		return out;
	}

	String memberSetting(String mem, String setId, String def) {
		for (Row r : t("setting").rows.values())
			if (mem.equals(r.get("MemID")) && setId.equalsIgnoreCase(r.get("SetID"))) return r.get("SetValue");
		return def;
	}

	String countryName(String id) {
		Row c = st.refRow("countries", "country_id", id);
		return c == null ? "" : c.get("country_name");
	}

	Row memberRow(Row m) {
		Row s = st.refRow("states", "state_id", m.get("mem_State"));
		return row("ID", m.get("ID"), "MemID", m.get("ID"), "mem_Name", m.get("mem_Name"), "mem_FullName", m.get("mem_FullName"),
			"mem_Email", m.get("mem_Email"), "mem_PhotoPath", m.get("mem_PhotoPath"), "mem_CoverPath", m.get("mem_CoverPath"),
			"mem_Gender", m.get("mem_Gender"), "mem_DOB", fmt(m.get("DOB")), "mem_Country", m.get("mem_Country"),
			"CountryName", countryName(m.get("mem_Country")), "mem_State", m.get("mem_State"),
			"StateName", s == null ? "" : s.get("state_name"), "mem_CategoryID", m.get("mem_CategoryID"),
			"UserLangCode", m.get("UserLangCode"), "mem_NRIC", m.get("mem_NRIC"), "mem_FullAddr", m.get("mem_FullAddr"));
	}

	Row person(String memId) {
		Row m = t("member").get(memId);
		return row("MemID", memId, "mem_Name", m == null ? "" : m.get("mem_Name"),
			"mem_FullName", m == null ? "" : m.get("mem_FullName"), "mem_PhotoPath", m == null ? "" : m.get("mem_PhotoPath"));
	}

	String name(String memId) {
		Row m = t("member").get(memId);
		return m == null ? "" : m.get("mem_Name");
	}

	/** Every field any caller reads from a baby row, for the viewer me. */
	Row babyRow(Row b, String me) {
		long birth = num(b.get("Birth"));
		String bb = b.get("BBID");
		Row r = me == null ? null : rel(bb, me);
		Row ro = r == null ? null : role(r.get("RoleID"));
		int a = access(b, me);
		String roleName = r == null ? "" : (r.get("CustomRoleText").isEmpty() ? ro.get("RoleName") : r.get("CustomRoleText"));
		int followers = t("follow").where("BBID", bb).size();
		boolean followed = me != null && social.followRow(bb, me) != null;
		int publicCount = 0;
		for (Row ph : t("photo").rows.values())
			if ("2".equals(ph.get("Section")) && babiesOf(ph).contains(bb)) publicCount++;
		String age = age(birth, now());
		return row("BBID", bb, "BBName", b.get("BBName"), "BBAge", age, "BBAgeStr", age,
			"BBAgeMonthNo", String.valueOf(Math.max(0, months(birth, now()))), "BBPhotoPath", b.get("BBPhotoPath"),
			"BBCoverPath", b.get("BBCoverPath"), "BBGenderID", b.get("BBGenderID"), "BBBirthdate", fmt(birth),
			"BBCountryID", b.get("BBCountryID"), "country_name", countryName(b.get("BBCountryID")), "BBRemark", b.get("BBRemark"),
			"RoleID", r == null ? "" : r.get("RoleID"), "RoleName", roleName, "CustomRoleText", r == null ? "" : r.get("CustomRoleText"),
			"RoleGroupID", ro == null ? "" : ro.get("RoleGroupID"), "RoleAccessID", a == 0 ? "" : String.valueOf(a),
			"canDelete", a == 1 ? "1" : "0", "CanDelete", a == 1 ? "1" : "0", "CanEdit", a >= 1 && a <= 2 ? "1" : "0",
			"CanInvite", a > 0 ? "1" : "0", "Followed", followed ? "1" : "0", "TotalFollowers", String.valueOf(followers),
			"TotalPhotosPublicCount", String.valueOf(publicCount), "AccountID", a >= 1 && a <= 2 ? b.get("AccountID") : "",
			"IsMember", a > 0 ? "1" : "0");
	}

	/** The baby a photo belongs to plus every baby tagged on it. */
	Set<String> babiesOf(Row ph) {
		Set<String> s = new LinkedHashSet<>();
		s.add(ph.get("BBID"));
		for (Row tg : t("tag").where("PhotoID", ph.get("PhotoID")))
			if ("B".equals(tg.get("Type"))) s.add(tg.get("BBID"));
		return s;
	}

	/** Section 2 public; 1 family only; 3 family and friends. */
	boolean canSee(Row ph, String me) {
		if ("2".equals(ph.get("Section"))) return true;
		if (me == null) return false;
		if (me.equals(ph.get("MemID"))) return true;
		for (String bb : babiesOf(ph)) {
			int a = access(t("baby").get(bb), me);
			if (a > 0 && (a <= 3 || !"1".equals(ph.get("Section")))) return true;
		}
		return false;
	}

	/** May edit or delete: the uploader or a parent of the photo's baby. */
	boolean canManage(Row ph, String me) {
		if (me.equals(ph.get("MemID"))) return true;
		int a = access(t("baby").get(ph.get("BBID")), me);
		return a >= 1 && a <= 2;
	}

	Row photo(P p, String me) {
		Row ph = t("photo").get(p.s("pPhotoID"));
		if (ph == null || !canSee(ph, me)) throw err("This memory is no longer available.");
		return ph;
	}

	static final Comparator<Row> BY_DATE = (a, b) -> {
		int c = Long.compare(num(a.get("PhotoDate")), num(b.get("PhotoDate")));
		return c != 0 ? c : Long.compare(num(a.get("PhotoID")), num(b.get("PhotoID")));
	};

	static final Comparator<Row> NEWEST = (a, b) -> Long.compare(num(b.get("PhotoID")), num(a.get("PhotoID")));

	/** Every field any caller reads from a photo row (memory lane, explore, gallery), for the viewer me. */
	Row photoRow(Row ph, String me) {
		String id = ph.get("PhotoID");
		Row b = t("baby").get(ph.get("BBID"));
		long birth = b == null ? -1 : num(b.get("Birth"));
		List<String> names = new ArrayList<>();
		for (String bb : babiesOf(ph)) {
			Row x = t("baby").get(bb);
			if (x != null) names.add(x.get("BBName"));
		}
		Row al = t("album").get(ph.get("AlbumID"));
		boolean manage = me != null && canManage(ph, me);
		int a = b == null || me == null ? 0 : access(b, me);
		Row last = social.lastComment("P", id);
		Row lp = last == null ? person("") : person(last.get("MemID"));
		Row r = row("PhotoID", id, "PhotoPath", ph.get("PhotoPath"), "PhotoType", ph.get("PhotoType"),
			"VideoLink", ph.get("VideoLink"), "PhotoDesc", ph.get("PhotoDesc"), "PhotoDate", fmt(ph.get("PhotoDate")),
			"PhotoPrivate", "1".equals(ph.get("Section")) ? "1" : "0", "PhotoPublic", "2".equals(ph.get("Section")) ? "1" : "0",
			"PhotoLoveCount", String.valueOf(social.loves("P", id).size()),
			"PhotoCommentCount", String.valueOf(social.comments("P", id).size()),
			"Loved", me != null && social.loveRow("P", id, me) != null ? "1" : "0",
			"BBID", ph.get("BBID"), "BBName", b == null ? "" : b.get("BBName"), "BBAge", age(birth, num(ph.get("PhotoDate"))),
			"BBAgeStr", age(birth, num(ph.get("PhotoDate"))), "BBPhotoPath", b == null ? "" : b.get("BBPhotoPath"),
			"BBNamesStr", join(names, ", "), "AlbumID", al == null ? "0" : al.get("AlbumID"),
			"AlbumName", al == null ? "" : al.get("AlbumName"), "MemID", ph.get("MemID"), "UploadedByStr", name(ph.get("MemID")),
			"CanEdit", manage ? "1" : "0", "CanDelete", manage ? "1" : "0", "canDelete", manage ? "1" : "0",
			"CanPublic", a >= 1 && a <= 2 ? "1" : "0", "CanShareToApps", "1", "CanSetPrivate", manage && !"2".equals(ph.get("Section")) ? "1" : "0",
			"CanDownload", "1", "CanUpdateDate", manage ? "1" : "0", "CanRemoveTag", manage ? "1" : "0", "CanEditTag", manage ? "1" : "0",
			"NotifOn", me == null ? "0" : social.watching("P", id, me, ph.get("MemID")) ? "1" : "0",
			"Followed", me != null && social.followRow(ph.get("BBID"), me) != null ? "1" : "0",
			"LastCmtText", last == null ? "" : last.get("Text"), "LastCmtMemName", lp.get("mem_Name"),
			"LastCmtMemPhotoPath", lp.get("mem_PhotoPath"), "TagStr", tagStr(id), "RoleName", "", "Tagged", "0");
		return r;
	}

	String tagStr(String photoId) {
		List<String> parts = new ArrayList<>();
		for (Row tg : t("tag").where("PhotoID", photoId)) {
			boolean baby = "B".equals(tg.get("Type"));
			Row b = baby ? t("baby").get(tg.get("BBID")) : null;
			if (baby && b == null) continue;
			String text = baby ? b.get("BBName") : tg.get("Text");
			String kind = baby ? "B," + tg.get("BBID") : tg.get("Type") + "," + tg.get("TagID");
			parts.add(kind + "," + text.replace(",", " ").replace("|", " ").replace(";", " ")
				+ ";;" + tg.get("X") + "," + tg.get("Y") + "," + tg.get("Dir"));
		}
		return join(parts, "|");
	}

	static String join(List<String> l, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.size(); i++) sb.append(i == 0 ? "" : sep).append(l.get(i));
		return sb.toString();
	}

	// ---- dispatch -------------------------------------------------------------------------------

	private List<Row> run(String m, P p) {
		switch (m) {
			// reference lists (seed)
			case "App_Setting_ByCode": {
				List<Row> out = new ArrayList<>();
				for (Row r : st.ref("appSettings")) if (r.get("Set_Code").equals(p.s("pCode"))) out.add(r);
				return out;
			}
			case "AppsVer_LatestGet": return one("AppVersion", st.setting("AppVersion"), "AppUpdateDesc", st.setting("AppUpdateDesc"));
			case "Country_ListGet": return st.ref("countries");
			case "State_ListGet": return filter(st.ref("states"), "country_id", p.s("pCountryID"));
			case "Member_LanguageListGet": return st.ref("languages");
			case "VacBabyUserRole_ListGet": return roles();
			case "SettingMultiLang_ListGet": return filter(st.ref("settingsMultiLang"), "SetGroup", p.s("pSetGroup"));
			case "Photo_ReportTypesGet": return st.ref("reportTypes");
			case "Game_SubCatGet": return filter(st.ref("gameCategories"), "ParentCatID", p.s("pParentCatID").isEmpty() ? "0" : p.s("pParentCatID"));
			case "Game_LevelListGet": return st.ref("levels");
			case "Game_Enabled": return ok(st.setting("GameEnabled"));
			case "DebugLog_Enable": return ok(st.setting("DebugLogEnabled"));
			case "Sticker_CatListGet": return filter(st.ref("stickerCategories"), "ParentCatID", p.s("pParentCatID").isEmpty() ? "0" : p.s("pParentCatID"));
			case "Sticker_ListGet": return filter(st.ref("stickers"), "SkrCatID", p.s("pSkrCatID"));
			case "Photo_MemoryLaneBannersGet": return st.ref("banners");
			case "Photo_MemoryLaneAdsGet":
			case "Photo_MemoryLaneAdsGet2": return ads(p);
			case "Photo_TagStrDBListGet": return tagSuggestions();
			case "Photo_PhotoSelectWebLinkStrGet": {
				Row b = baby(p, auth(p), 4);
				return ok(st.setting("PhotoSelectWebLinkStr").replace("[BBName]", b.get("BBName")));
			}
			// members
			case "DeviceIDGet": return deviceId(p);
			case "Member_Register": return register(p);
			case "Member_Login": return login(p);
			case "Member_SocialLogin": return socialLogin(p);
			case "Member_EmailVerCodeRegen": return verCodeRegen(p);
			case "Member_EmailPwdForgot": return pwdForgot(p);
			case "Member_InfoGet": {
				Row me = auth(p);
				List<Row> l = new ArrayList<>();
				l.add(memberRow(me));
				return l;
			}
			case "Member_InfoUpdate": return infoUpdate(p);
			case "Member_ProfilePicUpdate": {
				Row me = auth(p);
				if (p.s("pMemPhotoPath").isEmpty()) throw err("Please choose a photo.");
				me.put("mem_PhotoPath", p.s("pMemPhotoPath"));
				return ok("1");
			}
			case "Member_PwdChange": return pwdChange(p);
			case "Member_Logout": {
				Row me = me(p);
				if (me != null) me.put("appKey", "");
				return ok("1");
			}
			case "MemberSetting_ValueGet": {
				Row me = auth(p);
				String def = "GLOBALNOTIFICATION".equalsIgnoreCase(p.s("pSetID")) ? "1" : "";
				return one("SetID", p.s("pSetID"), "SetValue", memberSetting(me.get("ID"), p.s("pSetID"), def));
			}
			case "MemberSetting_ValueSet": {
				Row me = auth(p);
				Row r = null;
				for (Row x : t("setting").where("MemID", me.get("ID")))
					if (x.get("SetID").equalsIgnoreCase(p.s("pSetID"))) r = x;
				if (r == null) r = t("setting").add(row("MemID", me.get("ID"), "SetID", p.s("pSetID")));
				r.put("SetValue", p.s("pNewSetValue"));
				return ok("1");
			}
			case "Member_AppStoreRateGet": return rateGet(p);
			case "VacBaby_RelInviteCheck": {
				boolean mailed = false;
				for (Row l : t("log").where("Method", "Email_SendInvitation")) mailed |= p.s("pMemID").equals(l.get("MemID"));
				return ok(mailed ? "1" : st.setting("RelInviteDefaultTab"));
			}
			// acknowledgements: stored in the log (some are read back: ads closed, rating clicks)
			case "SuggestReport_Add2":
			case "Member_RatingAdd":
			case "Photo_ReportInappropriate":
			case "Member_AppStoreRateClick":
			case "Sticker_UsedCountAdd":
			case "Sticker_ColorUsedCountAdd":
			case "Sticker_FontUsedCountAdd":
			case "DebugLog_Add":
			case "Photo_MemoryLaneAdsClose":
			case "Photo_UploadBatchAdd":
			case "Email_SendInvitation":
				return log(m, p);
			default:
				List<Row> r = social.run(m, p);
				return r != null ? r : new ArrayList<>();
		}
	}

	static List<Row> filter(List<Row> l, String f, String v) {
		List<Row> out = new ArrayList<>();
		for (Row r : l) if (v.equals(r.get(f))) out.add(r);
		return out;
	}

	private List<Row> roles() {
		List<Row> l = st.ref("roles");
		l.sort((a, b) -> a.get("RoleGroupID").compareTo(b.get("RoleGroupID")));
		return l;
	}

	private List<Row> ads(P p) {
		Row me = me(p);
		List<Row> out = new ArrayList<>();
		for (Row ad : st.ref("ads")) {
			boolean closed = false;
			for (Row l : t("log").where("Method", "Photo_MemoryLaneAdsClose"))
				closed |= me != null && me.get("ID").equals(l.get("MemID")) && ad.get("ID").equals(l.get("padsid"));
			if (!closed) out.add(ad);
		}
		return out;
	}

	private List<Row> tagSuggestions() {
		List<Row> out = st.ref("tagSuggestions");
		Set<String> seen = new LinkedHashSet<>();
		for (Row r : out) seen.add(r.get("TagStr").toLowerCase(Locale.ROOT));
		for (Row tg : t("tag").rows.values()) {
			if ("B".equals(tg.get("Type")) || !seen.add(tg.get("Text").toLowerCase(Locale.ROOT))) continue;
			out.add(row("TagStr", tg.get("Text"), "TypeShortDesc", "U"));
		}
		return out;
	}

	/** Stores an acknowledgement with everything it was sent; some have effects. */
	private List<Row> log(String method, P p) {
		Row me = me(p);
		if (me == null && !method.startsWith("Member_AppStoreRate") && !method.equals("DebugLog_Add")) auth(p);
		Row r = row("Method", method, "MemID", me == null ? p.s("pMemID") : me.get("ID"), "TxnDate", String.valueOf(now()));
		for (Map.Entry<String, String> e : p.m.entrySet()) r.put(e.getKey(), e.getValue());
		if (method.equals("SuggestReport_Add2") && p.s("pDesc").isEmpty()) throw err("Please tell us a little more.");
		if (method.equals("Photo_ReportInappropriate")) photo(p, me.get("ID"));
		if (method.equals("Email_SendInvitation")) social.sendInvitation(p, me);
		if (method.equals("Photo_UploadBatchAdd")) social.batchAdded(p, me);
		t("log").add(r);
		return ok("1");
	}

	// ---- member methods ---------------------------------------------------------------------------

	private List<Row> deviceId(P p) {
		String key = token(16);
		t("device").add(row("DeviceKey", key, "DeviceInfo", p.s("pDeviceInfo"), "TxnDate", String.valueOf(now())));
		return ok(key);
	}

	Row memberByEmail(String email) {
		for (Row m : t("member").rows.values()) if (m.get("mem_Email").equalsIgnoreCase(email.trim())) return m;
		return null;
	}

	private List<Row> register(P p) {
		String email = p.s("pMemEmail"), name = p.s("pMemName"), pwd = p.s("pMemPwdRaw");
		if (name.isEmpty()) throw err("Please enter your name.");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err("Please enter a valid email address.");
		if (pwd.length() < st.settingInt("PwdMinLength", 6)) throw err("The password must have at least " + st.setting("PwdMinLength") + " characters.");
		if (memberByEmail(email) != null) throw err("This email address is already registered. Please log in.");
		Row m = t("member").add(row("mem_Name", name, "mem_FullName", name, "mem_Email", email, "Pwd", pwd,
			"Verified", "0", "VerCode", token(8), "appKey", "", "mem_PhotoPath", p.s("pMemPhotoPath"),
			"mem_CoverPath", p.s("pMemCoverPath"), "mem_Gender", "", "DOB", "", "mem_Country", "", "mem_State", "",
			"mem_CategoryID", "9", "UserLangCode", p.s("pLangCode").isEmpty() ? "en-GB" : p.s("pLangCode"), "mem_NRIC", "",
			"mem_FullAddr", "", "Created", String.valueOf(now())));
		sendVerification(m);
		return ok(m.get("ID"));
	}

	void sendVerification(Row m) {
		String link = st.baseUrl + "/verify?email=" + StubServer.enc(m.get("mem_Email")) + "&code=" + m.get("VerCode");
		st.mail(m.get("mem_Email"), "Please verify your email address",
			"Hello " + m.get("mem_Name") + ",\n\nOpen this link to verify your email address:\n" + link + "\n\nVerification code: " + m.get("VerCode"));
	}

	/** GET /verify?email=&code= (the link in the verification mail). */
	synchronized boolean verify(String email, String code) {
		Row m = memberByEmail(email == null ? "" : email);
		if (m == null || code == null || !code.equals(m.get("VerCode"))) return false;
		m.put("Verified", "1");
		return true;
	}

	/** GET /reset?email=&code= (the link in the password reset mail): sets and mails a new password. */
	synchronized String reset(String email, String code) {
		Row m = memberByEmail(email == null ? "" : email);
		if (m == null || code == null || code.isEmpty() || !code.equals(m.get("ResetCode"))) return null;
		String pwd = token(4);
		m.put("Pwd", pwd);
		m.put("ResetCode", "");
		st.mail(m.get("mem_Email"), "Your new password", "Hello " + m.get("mem_Name") + ",\n\nYour new password is: " + pwd);
		return pwd;
	}

	private List<Row> login(P p) {
		Row m = memberByEmail(p.s("pUsername"));
		if (m == null || !m.get("Pwd").equals(p.has("pPwdRaw") ? p.m.get("ppwdraw") : "")) throw err("Invalid email or password.");
		if (!"1".equals(m.get("Verified")))
			return ok("ERREMAILVERPENDING|Please verify your email address first. We sent the link to " + m.get("mem_Email") + ".");
		if (m.get("appKey").isEmpty()) m.put("appKey", token(16));
		if (!p.s("pLangCode").isEmpty()) m.put("UserLangCode", p.s("pLangCode"));
		m.put("LastLogin", String.valueOf(now()));
		return ok(m.get("ID") + "|" + m.get("appKey"));
	}

	/** Signs in by the provider's identifier, else by its verified email; anyone else becomes a verified member. */
	private List<Row> socialLogin(P p) {
		String ident = p.s("pSocialIdentifier"), email = p.s("pSocialVerifiedEmail");
		if (ident.isEmpty()) throw err("The sign-in did not succeed. Please try again.");
		Row m = t("member").first("SocialIdentifier", ident);
		if (m == null && !email.isEmpty()) m = memberByEmail(email);
		if (m == null) {
			String name = p.s("pSocialDisplayName").isEmpty() ? p.s("pSocialUserName") : p.s("pSocialDisplayName");
			m = t("member").add(row("mem_Name", name, "mem_FullName", name, "mem_Email", p.s("pSocialEmail"), "Pwd", token(16),
				"Verified", "1", "VerCode", "", "appKey", "", "mem_PhotoPath", p.s("pSocialProfilePic"), "mem_CoverPath", "",
				"mem_Gender", "", "DOB", "", "mem_Country", "", "mem_State", "",
				"mem_CategoryID", "facebook".equalsIgnoreCase(p.s("pProviderName")) ? "1" : "2",
				"UserLangCode", p.s("pLangCode").isEmpty() ? "en-GB" : p.s("pLangCode"), "mem_NRIC", "",
				"mem_FullAddr", "", "Created", String.valueOf(now())));
		}
		m.put("SocialIdentifier", ident);
		if (m.get("appKey").isEmpty()) m.put("appKey", token(16));
		m.put("LastLogin", String.valueOf(now()));
		return ok(m.get("ID") + "|" + m.get("appKey"));
	}

	private List<Row> verCodeRegen(P p) {
		Row m = memberByEmail(p.s("pMemEmail"));
		if (m == null) throw err("This email address is not registered.");
		if ("1".equals(m.get("Verified"))) throw err("This email address is already verified. Please log in.");
		m.put("VerCode", token(8));
		sendVerification(m);
		return ok("1");
	}

	private List<Row> pwdForgot(P p) {
		Row m = memberByEmail(p.s("pMemEmail"));
		if (m == null) throw err("This email address is not registered.");
		m.put("ResetCode", token(8));
		String link = st.baseUrl + "/reset?email=" + StubServer.enc(m.get("mem_Email")) + "&code=" + m.get("ResetCode");
		st.mail(m.get("mem_Email"), "Reset your password",
			"Hello " + m.get("mem_Name") + ",\n\nOpen this link to get a new password:\n" + link);
		return ok("1");
	}

	private List<Row> infoUpdate(P p) {
		Row me = auth(p);
		if (p.has("pMemName") && !p.s("pMemName").isEmpty()) {
			me.put("mem_Name", p.s("pMemName"));
			me.put("mem_FullName", p.s("pMemName"));
		}
		if (!p.s("pMemEmail").isEmpty() && !p.s("pMemEmail").equalsIgnoreCase(me.get("mem_Email"))) {
			if (memberByEmail(p.s("pMemEmail")) != null) throw err("This email address is already registered.");
			me.put("mem_Email", p.s("pMemEmail"));
		}
		long dob = parseDate(p.s("pMemDOBStr"));
		if (dob >= 0) me.put("DOB", String.valueOf(dob));
		String[][] map = {{"pMemGenderCode", "mem_Gender"}, {"pMemCountryID", "mem_Country"}, {"pMemStateID", "mem_State"},
			{"pMemNRIC", "mem_NRIC"}, {"pMemFullAddr", "mem_FullAddr"}, {"pLangCode", "UserLangCode"}};
		for (String[] x : map) if (!p.s(x[0]).isEmpty()) me.put(x[1], p.s(x[0]));
		return ok("1");
	}

	private List<Row> pwdChange(P p) {
		Row me = auth(p);
		if (!me.get("Pwd").equals(p.m.get("poldrawpwd") == null ? "" : p.m.get("poldrawpwd"))) throw err("The current password is not correct.");
		String n = p.m.get("pnewrawpwd") == null ? "" : p.m.get("pnewrawpwd");
		if (n.length() < st.settingInt("PwdMinLength", 6)) throw err("The new password must have at least " + st.setting("PwdMinLength") + " characters.");
		me.put("Pwd", n);
		return ok("1");
	}

	private List<Row> rateGet(P p) {
		String mem = p.s("pMemID").isEmpty() ? p.s("pByMemID") : p.s("pMemID");
		for (Row l : t("log").where("Method", "Member_AppStoreRateClick")) if (mem.equals(l.get("MemID"))) return ok("0");
		return ok(t("photo").where("MemID", mem).size() >= st.settingInt("RatePromptMinPhotos", 10) ? "1" : "0");
	}
}
