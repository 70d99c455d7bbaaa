// Stand-in for the app's web service (written from the app's callers): the methods about babies,
// relations and invitations, photos and videos, albums, comments and loves, follows,
// notifications, vaccine schedules and reminders, and awards. Answers are computed from the
// stored state (Store tables) and the seed lists.
package stubserver;

import stubserver.Store.Row;
import static stubserver.Api.BY_DATE;
import static stubserver.Api.NEWEST;
import static stubserver.Api.err;
import static stubserver.Api.num;
import static stubserver.Api.one;
import static stubserver.Api.page;
import static stubserver.Api.join;
import static stubserver.Api.filter;
import static stubserver.Api.ok;
import static stubserver.Store.row;
import static stubserver.Store.fmt;
import static stubserver.Store.fmtDay;
import static stubserver.Store.age;
import static stubserver.Store.months;
import static stubserver.Store.parseDate;
import static stubserver.Store.token;
import static stubserver.Store.addMonths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers the service's methods on babies, relations and invitations, photos, albums, comments,
 * loves, follows, notifications, vaccines and awards. run dispatches on the method name and
 * returns null for a name it does not know. Most handlers first authenticate the caller through
 * api.auth and then read or change Store tables, building answer rows with Api helpers. Deleting a
 * baby, album or photo also removes the rows that depend on it. A photo that is neither public nor
 * given an album goes into a per-day album. notify checks the recipient's global and per-source
 * settings before it stores a notification, and it adds a push entry only when the recipient has a
 * registered phone.
 */
final class Social {
	private static final long DAY = 86400000L;
	private final Store st;
	private final Api api;

	Social(Store st, Api api) {
		this.st = st;
		this.api = api;
	}

	private Store.Table t(String n) { return st.t(n); }

	private static String now() { return String.valueOf(System.currentTimeMillis()); }

	private static List<Row> list(Row r) {
		List<Row> l = new ArrayList<>();
		if (r != null) l.add(r);
		return l;
	}

	private static Set<String> ids(String pipeList) {
		Set<String> s = new LinkedHashSet<>();
		for (String x : pipeList.split("[|,;]")) if (!x.trim().isEmpty()) s.add(x.trim());
		return s;
	}

	List<Row> run(String m, Api.P p) {
		switch (m) {
			case "VacBaby_Add": return babyAdd(p);
			case "VacBaby_InfoUpdate": return babyUpdate(p);
			case "VacBaby_PhotoUpdate": {
				Row b = api.baby(p, api.auth(p), 2);
				if (p.s("pBBPhotoPath").isEmpty()) throw err("Please choose a photo.");
				b.put("BBPhotoPath", p.s("pBBPhotoPath"));
				return ok("1");
			}
			case "VacBaby_Delete": {
				deleteBaby(api.baby(p, api.auth(p), 1).get("BBID"));
				return ok("1");
			}
			case "VacBaby_ListGet":
			case "VacBaby_ListPublicGet": return babyList(api.auth(p).get("ID"));
			case "VacBaby_InfoGet": {
				Row me = api.auth(p);
				Row b = t("baby").get(p.s("pBBID"));
				if (b == null) throw err("This baby account no longer exists.");
				return list(api.babyRow(b, me.get("ID")));
			}
			case "VacBaby_InfoGetByQRStr": {
				Row me = api.auth(p);
				Row b = byAccount(p.s("pQRString"));
				return b == null ? list(null) : list(api.babyRow(b, me.get("ID")));
			}
			case "VacBaby_AccountIDGet": {
				Row me = api.auth(p);
				Row b = t("baby").get(p.s("pBBID"));
				int a = api.access(b, me.get("ID"));
				if (a < 1 || a > 2) return list(null);
				return one("result", b.get("AccountID"), "QRString", b.get("AccountID"), "AccountID", b.get("AccountID"), "BBID", b.get("BBID"));
			}
			case "VacBaby_AccountIDChange": return accountChange(p);
			case "VacBaby_AccountIDCheck": return accountCheck(p);
			case "Summary_VaccineGet": return vacSummary(p);
			case "Summary_StorageGet": return storage(p);
			case "Summary_PhotosGet": return photoSummary(p, false);
			case "Summary_PhotoPublicGet": return photoSummary(p, true);
			case "Backup_PhotoLinkGet": return backup(p);
			// relations, requests and invitations
			case "VacBabyUser_ListGet": return relations(p, "1");
			case "VacBabyUser_PendingListGet": return relations(p, "0");
			case "VacBabyUser_Remove": return relRemove(p);
			case "VacBabyUser_PendingReject": {
				Row me = api.auth(p);
				Row r = pending(p, me);
				t("rel").remove(r.get("ID"));
				return ok("1");
			}
			case "VacBabyUser_RelEdit": return relEdit(p);
			case "VacBabyUser_PendingApprove": return approve(p);
			case "VacBabyUser_PendingAdd": return pendingAdd(p);
			case "VacBaby_RelationshipCheck": {
				Row me = api.auth(p);
				int a = api.access(t("baby").get(p.s("pBBID")), me.get("ID"));
				if (a == 0) throw err("You are not connected to this baby.");
				return ok(String.valueOf(a));
			}
			case "VacBaby_InviteCodeGen": return inviteGen(p);
			case "VacBaby_InviteCodeDetGet": return inviteDet(p);
			case "VacBaby_InviteCodeScan": return inviteScan(p);
			case "Member_BBRelGet": return relCandidates(p);
			case "Member_BBRelAutoAdd": return relAutoAdd(p);
			// photos and videos
			case "Photo_Add": return photoAdd(p, false);
			case "Video_Add": return photoAdd(p, true);
			case "Photo_TagEditListGet": return tagList(p, false);
			case "Photo_TagRemoveListGet": return tagList(p, true);
			case "Photo_TagAdd": return tagAddRemove(p, true);
			case "Photo_TagRemove": return tagAddRemove(p, false);
			case "Photo_TagStrGet_ByPhotoID": {
				Row ph = api.photo(p, myId(p));
				return one("PhotoID", ph.get("PhotoID"), "TagStr", api.tagStr(ph.get("PhotoID")));
			}
			case "Photo_MemoryLaneGet": return memoryLane(p);
			case "Photo_ListGetByBBID": {
				Row me = api.auth(p);
				api.baby(p, me, 4);
				List<Row> l = babyPhotos(p.s("pBBID"), me.get("ID"), null);
				l.sort(Collections.reverseOrder(BY_DATE));
				return rows(l, me.get("ID"));
			}
			case "Photo_TaggedBBGet": {
				Row ph = api.photo(p, myId(p));
				return babyRows(api.babiesOf(ph), myId(p));
			}
			case "Photo_ListGetByBBIDPhotoDate": return photosOfDay(p);
			case "Photo_TotalPhotosByBBIDs": return totals(p);
			case "Photo_ListGetByAlbumID": return albumPhotos(p, st.settingInt("PhotoPageSize", 30));
			case "Photo_ListGetByAlbumID_Short": return albumPhotos(p, 9);
			case "Photo_ListMonthYearGet": return grid(p, -1);
			case "Photo_ListMonthGet": return grid(p, p.i("pYearNo", 0));
			case "Photo_ListDayGet": return days(p);
			case "Photo_InfoGet": {
				String me = api.auth(p).get("ID");
				Row ph = t("photo").get(p.s("pPhotoID"));
				return ph == null || !api.canSee(ph, me) ? list(null) : list(api.photoRow(ph, me));
			}
			case "Photo_ListGetByPhotoID": return samePlace(p);
			case "Photo_DescUpdate":
			case "Photo_DateUpdate":
			case "Photo_Edit": return photoEdit(p, m);
			case "Photo_Delete": {
				Row me = api.auth(p);
				Row ph = managed(p, me);
				deletePhoto(ph.get("PhotoID"));
				return ok("1");
			}
			case "Photo_SetShared":
			case "Photo_SetPrivate": {
				Row ph = managed(p, api.auth(p));
				if ("2".equals(ph.get("Section"))) throw err("A public post cannot be made private.");
				ph.put("Section", m.equals("Photo_SetPrivate") ? "1" : "3");
				return ok("1");
			}
			case "Photo_OriBitChecking": return oriBit(p);
			case "Photo_UploadBatchDetGet": return batchDet(p);
			// albums
			case "PhotoAlbum_NameUpdate":
			case "PhotoAlbum_DateUpdate":
			case "PhotoAlbum_DescUpdate":
			case "PhotoAlbum_Convert": return albumEdit(p, m);
			case "PhotoAlbum_Delete": {
				Row a = album(p, api.auth(p), true);
				deleteAlbum(a.get("AlbumID"));
				return ok("1");
			}
			case "PhotoAlbum_NameSuggest": return nameSuggest(p);
			case "PhotoAlbum_StorybookAdd": return storybookAdd(p);
			case "PhotoAlbum_ListGetByBBID_Paging": return albumsOf(p, true);
			case "PhotoAlbum_ListGetByBBID": return albumsOf(p, false);
			case "PhotoAlbum_TaggedBBGet": {
				Row me = api.auth(p);
				Row a = album(p, me, false);
				return babyRows(albumBabies(a, visible(a, me.get("ID"))), me.get("ID"));
			}
			case "PhotoAlbum_InfoGet": {
				Row me = api.auth(p);
				Row a = t("album").get(p.s("pAlbumID"));
				return a == null || !canSeeAlbum(a, me.get("ID")) ? list(null) : list(albumRow(a, me.get("ID")));
			}
			case "PhotoAlbum_AddCheck": {
				Row b = api.baby(p, api.auth(p), 4);
				return ok(albumsToday(b.get("BBID")) < st.settingInt("MaxAlbumsPerBabyPerDay", 20) ? "1" : "0");
			}
			case "PhotoAlbum_SharedLinkGet": {
				Row a = album(p, api.auth(p), false);
				if (a.get("SharedCode").isEmpty()) {
					a.put("SharedCode", token(8));
					a.put("SharedOn", "1");
				}
				return one("AlbumSharedLink", sharedLink(a), "SharedLink", sharedLink(a), "SharedOn", a.get("SharedOn"));
			}
			case "PhotoAlbum_SharedLinkOnOff": {
				Row a = album(p, api.auth(p), true);
				if (a.get("SharedCode").isEmpty()) a.put("SharedCode", token(8));
				a.put("SharedOn", "1".equals(p.s("pOnOff")) ? "1" : "0");
				return ok("1");
			}
			case "PhotoAlbum_CoverChange": {
				Row a = album(p, api.auth(p), true);
				for (int i = 1; i <= 3; i++) {
					Row ph = t("photo").get(p.s("pCoverPhotoID" + i));
					a.put("Cover" + i, ph != null && a.get("AlbumID").equals(ph.get("AlbumID")) ? ph.get("PhotoID") : "");
				}
				return ok("1");
			}
			// comments and loves
			case "Photo_CommentListGet": return commentList(p, "P");
			case "PhotoAlbum_CommentListGet": return commentList(p, "A");
			case "Photo_CommentAdd": return commentAdd(p, "P");
			case "PhotoAlbum_CommentAdd": return commentAdd(p, "A");
			case "Photo_CommentDelete":
			case "PhotoAlbum_CommentDelete": return commentChange(p, m.startsWith("Photo_") ? "P" : "A", true);
			case "Photo_CommentEdit":
			case "PhotoAlbum_CommentEdit": return commentChange(p, m.startsWith("Photo_") ? "P" : "A", false);
			case "Photo_Love": return love(p, "P");
			case "PhotoAlbum_Love": return love(p, "A");
			case "Photo_LoveListGet": return loveList(p, "P");
			case "PhotoAlbum_LoveListGet": return loveList(p, "A");
			// explore and follows
			case "Photo_PublicListGet": return publicList(p, false);
			case "Photo_FollowedListGet": return publicList(p, true);
			case "VacBaby_Follow": return follow(p);
			case "VacBaby_FollowerListGet": {
				api.auth(p);
				List<Row> l = t("follow").where("BBID", p.s("pBBID"));
				Collections.reverse(l);
				List<Row> out = new ArrayList<>();
				for (Row f : page(l, p.i("pPageNo", 1), 20)) out.add(api.person(f.get("MemID")));
				return out;
			}
			case "Vacbaby_ListGetByBBName": {
				String me = api.auth(p).get("ID");
				List<Row> l = new ArrayList<>();
				String q = p.s("pBBName").toLowerCase(Locale.ROOT);
				for (Row b : t("baby").rows.values())
					if (b.get("BBName").toLowerCase(Locale.ROOT).contains(q)) l.add(b);
				List<Row> out = new ArrayList<>();
				for (Row b : page(l, p.i("pPageNo", 1), 20)) out.add(api.babyRow(b, me));
				return out;
			}
			case "VacBaby_ListFollowedGet": {
				String me = api.auth(p).get("ID");
				List<Row> out = new ArrayList<>();
				for (Row f : t("follow").where("MemID", me)) {
					Row b = t("baby").get(f.get("BBID"));
					if (b != null) out.add(api.babyRow(b, me));
				}
				return out;
			}
			// notifications
			case "Member_NotifListGet": {
				String me = api.auth(p).get("ID");
				List<Row> l = t("notif").where("MemID", me);
				Collections.reverse(l);
				List<Row> out = new ArrayList<>();
				for (Row n : page(l, p.i("pPageNo", 1), 20)) out.add(notifRow(n));
				return out;
			}
			case "Member_NotifNewCountGet": {
				String me = api.auth(p).get("ID");
				long latest = num(p.s("pLatestNotifID"));
				int c = 0;
				for (Row n : t("notif").where("MemID", me))
					if (latest > 0 ? num(n.get("NotifID")) > latest : "0".equals(n.get("ReadStatus"))) c++;
				return one("NewNotifCount", String.valueOf(c));
			}
			case "Member_NotifReadUpdate": {
				String me = api.auth(p).get("ID");
				for (Row n : t("notif").where("MemID", me))
					if (num(p.s("pNotifID")) <= 0 || n.get("NotifID").equals(p.s("pNotifID"))) n.put("ReadStatus", "1");
				return ok("1");
			}
			case "Member_NotifGet2": {
				String me = api.auth(p).get("ID");
				Row n = t("notif").get(p.s("pNotifID"));
				if (n == null || !me.equals(n.get("MemID"))) return list(null);
				int unread = 0;
				for (Row x : t("notif").where("MemID", me)) if ("0".equals(x.get("ReadStatus"))) unread++;
				Row r = notifRow(n);
				r.put("NewNotifCount", String.valueOf(unread));
				return list(r);
			}
			case "GCM_Register2": {
				Row me = api.auth(p);
				Row g = t("gcm").first("MemID", me.get("ID"));
				if (g == null) g = t("gcm").add(row("MemID", me.get("ID")));
				g.put("GCM", p.s("pGCM"));
				return ok("1");
			}
			case "VacBabyUser_NotifSettingGet": {
				String me = api.auth(p).get("ID");
				List<Row> out = new ArrayList<>();
				for (String g : new String[] {"1", "2"})
					for (Row s : st.ref("notifSources")) {
						Row pr = pref(me, g, s.get("NotifSourceID"));
						String d = s.get("Default");
						out.add(row("RoleGroupID", g, "NotifSourceID", s.get("NotifSourceID"), "SrcName", s.get("SrcName"),
							"SrcDesc", s.get("SrcDesc"), "SendNotifApps", pr == null ? d : pr.get("SendNotifApps"),
							"SendNotifSMS", pr == null ? "0" : pr.get("SendNotifSMS"), "SendNotifEmail", pr == null ? d : pr.get("SendNotifEmail")));
					}
				return out;
			}
			case "VacBabyUser_NotifSet2": {
				String me = api.auth(p).get("ID");
				Row pr = pref(me, p.s("pRoleGroupID"), p.s("pNotifSourceID"));
				if (pr == null) pr = t("notifpref").add(row("MemID", me, "RoleGroupID", p.s("pRoleGroupID"), "NotifSourceID", p.s("pNotifSourceID")));
				pr.put("SendNotifApps", bit(p.s("pNewSendNotifApps")));
				pr.put("SendNotifSMS", bit(p.s("pNewSendNotifSMS")));
				pr.put("SendNotifEmail", bit(p.s("pNewSendNotifEmail")));
				return ok("1");
			}
			case "PhotoAlbum_NotifTrigger": {
				Row me = api.auth(p);
				return watch("A", album(p, me, false).get("AlbumID"), me.get("ID"), p.s("pOnOff"));
			}
			case "Photo_NotifTrigger": {
				Row me = api.auth(p);
				return watch("P", api.photo(p, me.get("ID")).get("PhotoID"), me.get("ID"), p.s("pOnOff"));
			}
			// vaccines and reminders
			case "VacBaby_ScheGet": {
				Row b = api.baby(p, api.auth(p), 4);
				List<Row> out = new ArrayList<>();
				for (Row s : schedule(b.get("BBID"))) out.add(vacRow(s));
				return out;
			}
			case "VacBaby_ScheInfoGet": return list(vacRow(sche(p, api.auth(p))));
			case "VacBaby_ScheStatusSet": {
				Row s = sche(p, api.auth(p));
				if (!p.s("pNewVacStatus").matches("[012]")) throw err("Please choose a status.");
				s.put("VacStatus", p.s("pNewVacStatus"));
				return ok("1");
			}
			case "VacBaby_ScheVacDateUpdate": {
				Row s = sche(p, api.auth(p));
				long d = parseDate(p.s("pNewVacDateStr"));
				if (d < 0) throw err("Please choose a date.");
				s.put("VacDate", String.valueOf(d));
				s.put("Manual", "1");
				if ("0".equals(s.get("VacStatus"))) s.put("VacStatus", "1");
				return ok("1");
			}
			case "VacBabyRdr_ListGet": {
				Row s = sche(p, api.auth(p));
				List<Row> out = new ArrayList<>();
				for (Row r : t("rdr").where("ScheID", s.get("ScheID"))) out.add(rdrRow(r, s));
				return out;
			}
			case "VacBabyRdr_Add": {
				Row me = api.auth(p);
				Row s = sche(p, me);
				Row r = t("rdr").add(row("ScheID", s.get("ScheID"), "MemID", me.get("ID")));
				return rdrSet(r, p);
			}
			case "VacBabyRdr_Edit": return rdrSet(rdr(p, api.auth(p)), p);
			case "VacBabyRdr_Remove": {
				t("rdr").remove(rdr(p, api.auth(p)).get("RdrID"));
				return ok("1");
			}
			// awards and points
			case "Game_PointAdd": return pointAdd(p);
			case "Game_InfoGet_ByMemID": return gameInfo(api.auth(p));
			case "Game_AwardListGet_ByMemID": return awards(api.auth(p).get("ID"), null, p.s("pActCatID"));
			case "Game_AwardListGet_ByBBID": {
				Row b = api.baby(p, api.auth(p), 4);
				return awards(null, b.get("BBID"), p.s("pActCatID"));
			}
			case "Game_CheckBadgeByType": {
				String me = api.auth(p).get("ID");
				List<Row> out = new ArrayList<>();
				for (Row a : st.ref("activities")) {
					if (!a.get("ActType").equals(p.s("pType"))) continue;
					boolean earned = false;
					for (Row w : t("award").where("ActID", a.get("ActID")))
						earned |= me.equals(w.get("MemID")) && !w.get("AwardDate").isEmpty();
					out.add(row("ActID", a.get("ActID"), "ActName", a.get("ActName"), "ActType", a.get("ActType"), "ActStatus", earned ? "1" : "0"));
				}
				return out;
			}
			default: return null;
		}
	}

	private String myId(Api.P p) { return api.auth(p).get("ID"); }

	private static String bit(String s) { return "1".equals(s) || "true".equalsIgnoreCase(s) ? "1" : "0"; }

	// ---- babies -----------------------------------------------------------------------------------

	private List<Row> babyAdd(Api.P p) {
		Row me = api.auth(p);
		String name = p.s("pBBName");
		if (name.isEmpty()) throw err("Please enter the baby's name.");
		long birth = parseDate(p.s("pBBBirthdate"));
		if (birth < 0) throw err("Please enter the baby's birthday.");
		String roleId = p.s("pUserRoleID");
		if (st.refRow("roles", "ID", roleId) == null) throw err("Please choose your relationship with the baby.");
		Row b = t("baby").add(row("BBName", name, "BBGenderID", p.s("pBBGender"), "Birth", String.valueOf(birth),
			"BBPhotoPath", p.s("pBBPhotoPath"), "BBCoverPath", p.s("pBBCoverPath"), "BBCountryID", p.s("pCountryID"),
			"BBRemark", p.s("pBBRemark"), "CreatorID", me.get("ID"), "Created", now()));
		String base = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
		if (base.length() < 3) base = "baby" + base;
		String acc = base + b.get("BBID");
		for (int i = 2; byAccount(acc) != null; i++) acc = base + b.get("BBID") + i;
		b.put("AccountID", acc);
		t("rel").add(row("BBID", b.get("BBID"), "MemID", me.get("ID"), "RoleID", roleId, "CustomRoleText", p.s("pCustomRoleText"),
			"Status", "1", "TxnDate", now()));
		makeSchedule(b);
		return ok(b.get("BBID"));
	}

	private List<Row> babyUpdate(Api.P p) {
		Row b = api.baby(p, api.auth(p), 2);
		if (p.s("pBBName").isEmpty()) throw err("Please enter the baby's name.");
		long birth = parseDate(p.s("pBBBirthdate"));
		if (!p.s("pBBBirthdate").isEmpty() && birth < 0) throw err("Please enter the baby's birthday.");
		b.put("BBName", p.s("pBBName"));
		if (!p.s("pBBGender").isEmpty()) b.put("BBGenderID", p.s("pBBGender"));
		if (p.has("pBBRemark")) b.put("BBRemark", p.s("pBBRemark"));
		if (birth >= 0 && birth != num(b.get("Birth"))) {
			b.put("Birth", String.valueOf(birth));
			for (Row s : t("sche").where("BBID", b.get("BBID")))
				if (!"1".equals(s.get("Manual"))) s.put("VacDate", String.valueOf(addMonths(birth, Integer.parseInt(vaccine(s).get("VacAgeMonth")))));
		}
		return ok("1");
	}

	private List<Row> babyList(String me) {
		List<Row> out = new ArrayList<>();
		for (Row b : api.myBabies(me)) out.add(api.babyRow(b, me));
		out.sort((a, b) -> {
			int c = b.get("canDelete").compareTo(a.get("canDelete"));
			return c != 0 ? c : Long.compare(num(a.get("BBID")), num(b.get("BBID")));
		});
		return out;
	}

	private List<Row> babyRows(Set<String> bbIds, String me) {
		List<Row> out = new ArrayList<>();
		for (String id : bbIds) {
			Row b = t("baby").get(id);
			if (b != null) out.add(api.babyRow(b, me));
		}
		return out;
	}

	Row byAccount(String s) {
		if (s == null) return null;
		String code = s.trim();
		int i = code.indexOf("code=");
		if (i >= 0) code = code.substring(i + 5);
		for (Row b : t("baby").rows.values()) if (code.equalsIgnoreCase(b.get("AccountID"))) return b;
		return null;
	}

	private void deleteBaby(String bb) {
		for (Row a : t("album").where("AlbumBBID", bb)) deleteAlbum(a.get("AlbumID"));
		for (Row ph : t("photo").where("BBID", bb)) deletePhoto(ph.get("PhotoID"));
		for (String tb : new String[] {"tag", "rel", "follow", "invite"})
			for (Row r : t(tb).where("BBID", bb)) t(tb).remove(r.get(t(tb).idField));
		for (Row s : t("sche").where("BBID", bb)) {
			for (Row r : t("rdr").where("ScheID", s.get("ScheID"))) t("rdr").remove(r.get("RdrID"));
			t("sche").remove(s.get("ScheID"));
		}
		t("baby").remove(bb);
	}

	private static final String ACCOUNT_RE = "[A-Za-z0-9._]{4,30}";

	private List<Row> accountChange(Api.P p) {
		Row b = api.baby(p, api.auth(p), 2);
		String id = p.s("pNewAccountID");
		if (!id.matches(ACCOUNT_RE)) throw err("The ID must have 4 to 30 letters, digits, dots or underscores.");
		Row o = byAccount(id);
		if (o != null && o != b) throw err("This ID is already taken.");
		b.put("AccountID", id);
		return ok("1");
	}

	private List<Row> accountCheck(Api.P p) {
		Row b = api.baby(p, api.auth(p), 2);
		String id = p.s("pNewAccountID");
		Row o = byAccount(id);
		boolean unique = id.matches(ACCOUNT_RE) && (o == null || o == b);
		String base = id.replaceAll("[^A-Za-z0-9._]", "");
		if (base.length() < 3) base = b.get("BBName").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "") + base;
		List<String> sug = new ArrayList<>();
		String year = fmtDay(num(b.get("Birth"))).substring(7);
		String[] tries = {base + year, base + "." + b.get("BBID"), base + "_" + year, base + b.get("BBID"), base + "." + year.substring(2)};
		for (String s : tries) if (sug.size() < 3 && s.matches(ACCOUNT_RE) && byAccount(s) == null && !s.equalsIgnoreCase(id)) sug.add(s);
		for (int i = 1; sug.size() < 3; i++) if (byAccount(base + i) == null) sug.add(base + i);
		return one("IDUnique", unique ? "1" : "0", "Suggest1", sug.get(0), "Suggest2", sug.get(1), "Suggest3", sug.get(2));
	}

	private List<Row> storage(Api.P p) {
		Row me = api.auth(p);
		long kb = 0;
		for (Row ph : t("photo").where("MemID", me.get("ID"))) kb += Math.max(0, num(ph.get("SizeKB")));
		long quotaMb = st.settingInt("StorageQuotaMB", 5120);
		String used = String.format(Locale.US, "%.1f MB", kb / 1024.0);
		int perc = (int) Math.min(100, Math.round(kb * 100.0 / (quotaMb * 1024.0)));
		return one("StoragePerc", String.valueOf(perc), "StorageRemark", used + " of " + (quotaMb / 1024) + " GB used", "UsageStr", used);
	}

	private List<Row> photoSummary(Api.P p, boolean publicOnly) {
		Row me = api.auth(p);
		Row b = api.baby(p, me, 4);
		List<Row> l = babyPhotos(b.get("BBID"), me.get("ID"), publicOnly ? "1" : "0");
		l.sort(Collections.reverseOrder(BY_DATE));
		Row r = row("BBID", b.get("BBID"), "TotalPhotos", String.valueOf(l.size()));
		for (int i = 1; i <= 3; i++) r.put("PhotoPath" + i, l.size() >= i ? l.get(i - 1).get("PhotoPath") : "");
		return list(r);
	}

	private List<Row> backup(Api.P p) {
		Row me = api.auth(p);
		Row b = api.baby(p, me, 4);
		String email = p.s("pEmail").isEmpty() ? me.get("mem_Email") : p.s("pEmail");
		if (!email.contains("@")) throw err("Please enter a valid email address.");
		Row r = t("backup").add(row("Code", token(8), "BBID", b.get("BBID"), "MemID", me.get("ID"), "Email", email, "TxnDate", now()));
		st.mail(email, "Backup of the memories of " + b.get("BBName"), "Hello " + me.get("mem_Name") + ",\n\nThe photos and videos of "
			+ b.get("BBName") + " are listed here:\n" + st.baseUrl + "/backup?code=" + r.get("Code"));
		return one("Email", email, "result", "1");
	}

	/** GET /backup?code= : the links of every photo and video of the baby, as the member may see them. */
	synchronized List<String> backupLinks(String code) {
		Row r = t("backup").first("Code", code == null ? "" : code);
		if (r == null) return null;
		List<Row> l = babyPhotos(r.get("BBID"), r.get("MemID"), null);
		l.sort(BY_DATE);
		List<String> out = new ArrayList<>();
		for (Row ph : l)
			out.add("2".equals(ph.get("PhotoType")) ? st.baseUrl + "/video/" + ph.get("VideoLink") : st.baseUrl + "/img/" + ph.get("PhotoPath"));
		return out;
	}

	/** GET /album?code= : the photos of a shared album while its link is on. */
	synchronized List<String> sharedAlbum(String code) {
		Row a = t("album").first("SharedCode", code == null ? "" : code);
		if (a == null || code.isEmpty() || !"1".equals(a.get("SharedOn"))) return null;
		List<String> out = new ArrayList<>();
		out.add(a.get("AlbumName"));
		for (Row ph : t("photo").where("AlbumID", a.get("AlbumID")))
			if (!"1".equals(ph.get("Section"))) out.add(st.baseUrl + "/img/" + ph.get("PhotoPath"));
		return out;
	}

	// ---- relations --------------------------------------------------------------------------------

	private Row relRow(Row r, Row b, String me) {
		Row ro = api.role(r.get("RoleID"));
		Row m = api.person(r.get("MemID"));
		int a = api.access(b, me);
		boolean creator = r.get("MemID").equals(b.get("CreatorID"));
		boolean self = r.get("MemID").equals(me);
		String custom = r.get("CustomRoleText");
		return row("MemID", r.get("MemID"), "Mem_Name", m.get("mem_Name"), "mem_Name", m.get("mem_Name"),
			"mem_FullName", m.get("mem_FullName"), "mem_PhotoPath", m.get("mem_PhotoPath"), "RoleID", r.get("RoleID"),
			"RoleName", custom.isEmpty() ? ro.get("RoleName") : custom, "RoleGroup", ro.get("RoleGroup"), "RoleGroupID", ro.get("RoleGroupID"),
			"CustomRoleText", custom, "canDelete", !creator && (self || (a >= 1 && a <= 2)) ? "1" : "0",
			"canEdit", self || (a >= 1 && a <= 2) ? "1" : "0", "CanInvite", a > 0 ? "1" : "0", "BBPendingID", r.get("ID"),
			"BBID", b.get("BBID"), "BBName", b.get("BBName"), "BBAge", age(num(b.get("Birth")), System.currentTimeMillis()),
			"BBPhotoPath", b.get("BBPhotoPath"));
	}

	private List<Row> relations(Api.P p, String status) {
		Row me = api.auth(p);
		Row b = api.baby(p, me, 4);
		int a = api.access(b, me.get("ID"));
		List<Row> out = new ArrayList<>();
		if (status.equals("0") && a > 2) return out;
		for (Row r : t("rel").where("BBID", b.get("BBID")))
			if (status.equals(r.get("Status"))) out.add(relRow(r, b, me.get("ID")));
		out.sort((x, y) -> x.get("RoleGroupID").compareTo(y.get("RoleGroupID")));
		return out;
	}

	private List<Row> relRemove(Api.P p) {
		Row me = api.auth(p);
		Row b = api.baby(p, me, 4);
		String target = p.s("pMemIDToRemove").isEmpty() ? me.get("ID") : p.s("pMemIDToRemove");
		Row r = api.rel(b.get("BBID"), target);
		if (r == null) throw err("This person is not connected to the baby.");
		if (target.equals(b.get("CreatorID"))) throw err("The creator of the baby account cannot be removed. Delete the baby account instead.");
		int a = api.access(b, me.get("ID"));
		if (!target.equals(me.get("ID")) && a > 2) throw err("Only the parents can remove a connection.");
		t("rel").remove(r.get("ID"));
		t("log").add(row("Method", "VacBabyUser_Remove", "MemID", me.get("ID"), "BBID", b.get("BBID"), "Removed", target,
			"Reason", p.s("pRemoveReason"), "TxnDate", now()));
		return ok("1");
	}

	private Row pending(Api.P p, Row me) {
		Row r = t("rel").get(p.s("pBBPendingID"));
		if (r == null || !"0".equals(r.get("Status"))) throw err("This request is no longer pending.");
		int a = api.access(t("baby").get(r.get("BBID")), me.get("ID"));
		if (a < 1 || a > 2) throw err("Only the parents can answer a request.");
		return r;
	}

	private List<Row> relEdit(Api.P p) {
		Row me = api.auth(p);
		Row b = api.baby(p, me, 4);
		String target = p.s("pMemID").isEmpty() ? me.get("ID") : p.s("pMemID");
		if (!target.equals(me.get("ID")) && api.access(b, me.get("ID")) > 2) throw err("Only the parents can change this relationship.");
		Row r = api.rel(b.get("BBID"), target);
		if (r == null) throw err("This person is not connected to the baby.");
		if (st.refRow("roles", "ID", p.s("pNewUserRoleID")) == null) throw err("Please choose a relationship.");
		r.put("RoleID", p.s("pNewUserRoleID"));
		r.put("CustomRoleText", p.s("pCustomRoleText"));
		return ok("1");
	}

	private List<Row> approve(Api.P p) {
		Row me = api.auth(p);
		Row r = pending(p, me);
		if (!p.s("pUserRoleID").isEmpty()) {
			if (st.refRow("roles", "ID", p.s("pUserRoleID")) == null) throw err("Please choose a relationship.");
			r.put("RoleID", p.s("pUserRoleID"));
			r.put("CustomRoleText", p.s("pCustomRoleText"));
		}
		r.put("Status", "1");
		Row b = t("baby").get(r.get("BBID"));
		notify(r.get("MemID"), me.get("ID"), "4", me.get("mem_Name") + " accepted your request to connect with " + b.get("BBName") + ".",
			b.get("BBPhotoPath"), "1", "5", b.get("BBID"), b.get("BBID"));
		return ok("1");
	}

	private List<Row> pendingAdd(Api.P p) {
		Row me = api.auth(p);
		Row b = byAccount(p.s("pAccountID"));
		if (b == null) throw err("No baby account has this ID.");
		if (api.rel(b.get("BBID"), me.get("ID")) != null) throw err("You are already connected to " + b.get("BBName") + ".");
		if (st.refRow("roles", "ID", p.s("pUserRoleID")) == null) throw err("Please choose your relationship with the baby.");
		Row r = null;
		for (Row x : t("rel").where("BBID", b.get("BBID")))
			if (me.get("ID").equals(x.get("MemID")) && "0".equals(x.get("Status"))) r = x;
		if (r == null) r = t("rel").add(row("BBID", b.get("BBID"), "MemID", me.get("ID"), "Status", "0", "TxnDate", now()));
		r.put("RoleID", p.s("pUserRoleID"));
		r.put("CustomRoleText", p.s("pCustomRoleText"));
		for (Row x : t("rel").where("BBID", b.get("BBID"))) {
			int a = api.access(b, x.get("MemID"));
			if (a >= 1 && a <= 2)
				notify(x.get("MemID"), me.get("ID"), "4", me.get("mem_Name") + " asks to connect with " + b.get("BBName") + ".",
					me.get("mem_PhotoPath"), "1", "5", b.get("BBID"), b.get("BBID"));
		}
		return ok(r.get("ID"));
	}

	private Row inviteFor(Row b, String me) {
		for (Row i : t("invite").where("BBID", b.get("BBID"))) if (me.equals(i.get("MemID"))) return i;
		String code;
		do { code = token(4).toUpperCase(Locale.ROOT); } while (t("invite").first("Code", code) != null);
		return t("invite").add(row("BBID", b.get("BBID"), "MemID", me, "Code", code, "TxnDate", now()));
	}

	String inviteUrl(Row inv) { return st.baseUrl + "/invitebaby.aspx?code=" + inv.get("Code"); }

	private List<Row> inviteGen(Api.P p) {
		Row me = api.auth(p);
		Row b = api.baby(p, me, 4);
		Row inv = inviteFor(b, me.get("ID"));
		String msg = st.setting("InviteMsg").replace("[MemName]", me.get("mem_Name")).replace("[BBName]", b.get("BBName"))
			.replace("[URL]", inviteUrl(inv)).replace("[CODE]", inv.get("Code"));
		return one("Msg", msg, "InviteCode", inviteUrl(inv), "InviteCode2", inv.get("Code"), "BBID", b.get("BBID"));
	}

	Row invite(String code) {
		String c = code == null ? "" : code.trim();
		int i = c.indexOf("code=");
		if (i >= 0) c = c.substring(i + 5);
		return c.isEmpty() ? null : t("invite").first("Code", c.toUpperCase(Locale.ROOT));
	}

	synchronized String inviteText(String code) {
		Row inv = invite(code);
		Row b = inv == null ? null : t("baby").get(inv.get("BBID"));
		if (b == null) return null;
		return api.name(inv.get("MemID")) + " invites you to connect with " + b.get("BBName") + ". Invitation code: " + inv.get("Code");
	}

	private List<Row> inviteDet(Api.P p) {
		Row inv = invite(p.s("pInviteCode"));
		Row b = inv == null ? null : t("baby").get(inv.get("BBID"));
		if (b == null) return list(null);
		Row m = api.person(inv.get("MemID"));
		String age = age(num(b.get("Birth")), System.currentTimeMillis());
		return one("BBID", b.get("BBID"), "BBName", b.get("BBName"), "BBAgeStr", age, "BBAge", age, "BBPhotoPath", b.get("BBPhotoPath"),
			"BBGenderID", b.get("BBGenderID"), "mem_Name", m.get("mem_Name"), "mem_PhotoPath", m.get("mem_PhotoPath"), "InviteCode", inv.get("Code"));
	}

	private List<Row> inviteScan(Api.P p) {
		Row me = api.auth(p);
		Row inv = invite(p.s("pInviteCode"));
		Row b = inv == null ? null : t("baby").get(inv.get("BBID"));
		if (b == null) throw err("This invitation is no longer valid.");
		if (api.rel(b.get("BBID"), me.get("ID")) != null) throw err("You are already connected to " + b.get("BBName") + ".");
		if (st.refRow("roles", "ID", p.s("pUserRoleID")) == null) throw err("Please choose your relationship with the baby.");
		for (Row x : t("rel").where("BBID", b.get("BBID")))
			if (me.get("ID").equals(x.get("MemID"))) t("rel").remove(x.get("ID"));
		t("rel").add(row("BBID", b.get("BBID"), "MemID", me.get("ID"), "RoleID", p.s("pUserRoleID"),
			"CustomRoleText", p.s("pCustomRoleText"), "Status", "1", "TxnDate", now(), "InviteID", inv.get("ID")));
		notify(inv.get("MemID"), me.get("ID"), "4", me.get("mem_Name") + " joined " + b.get("BBName") + " from your invitation.",
			me.get("mem_PhotoPath"), "1", "5", b.get("BBID"), b.get("BBID"));
		return ok(b.get("BBID"));
	}

	void sendInvitation(Api.P p, Row me) {
		Row b = api.baby(p, me, 4);
		String url = p.s("pInviteURL").isEmpty() ? inviteUrl(inviteFor(b, me.get("ID"))) : p.s("pInviteURL");
		String from = p.s("pUserFullName").isEmpty() ? me.get("mem_Name") : p.s("pUserFullName");
		int sent = 0;
		for (String to : p.s("pEmailAddress").split("[,;\\s]+")) {
			if (!to.contains("@")) continue;
			st.mail(to, from + " invites you to see " + b.get("BBName"), "Hello,\n\n" + from + " would like to share the memories of "
				+ b.get("BBName") + " with you.\nOpen this link to connect:\n" + url);
			sent++;
		}
		if (sent == 0) throw err("Please enter an email address.");
	}

	/** People connected to the caller's other babies who are not yet connected to pBBID. */
	private List<Row> relCandidates(Api.P p) {
		Row me = api.auth(p);
		String bb = p.s("pBBID");
		Map<String, Row> seen = new LinkedHashMap<>();
		for (Row b : api.myBabies(me.get("ID"))) {
			if (b.get("BBID").equals(bb)) continue;
			for (Row r : t("rel").where("BBID", b.get("BBID"))) {
				String mem = r.get("MemID");
				if (!"1".equals(r.get("Status")) || mem.equals(me.get("ID")) || seen.containsKey(mem) || api.rel(bb, mem) != null) continue;
				Row row = api.person(mem);
				row.put("RoleID", r.get("RoleID"));
				row.put("RoleName", api.role(r.get("RoleID")).get("RoleName"));
				row.put("CustomRoleText", r.get("CustomRoleText"));
				row.put("BBID", b.get("BBID"));
				seen.put(mem, row);
			}
		}
		return new ArrayList<>(seen.values());
	}

	private List<Row> relAutoAdd(Api.P p) {
		Row me = api.auth(p);
		Row b = api.baby(p, me, 2);
		String mem = p.s("pMemID");
		boolean known = false;
		for (Row c : relCandidates(p)) known |= c.get("MemID").equals(mem);
		if (api.rel(b.get("BBID"), mem) != null) return ok("1");
		if (!known) throw err("This person is not connected to your other babies.");
		String roleId = st.refRow("roles", "ID", p.s("pUserRoleID")) == null ? "12" : p.s("pUserRoleID");
		t("rel").add(row("BBID", b.get("BBID"), "MemID", mem, "RoleID", roleId, "CustomRoleText", p.s("pCustomRoleText"),
			"Status", "1", "TxnDate", now()));
		notify(mem, me.get("ID"), "4", me.get("mem_Name") + " connected you with " + b.get("BBName") + ".", b.get("BBPhotoPath"), "1", "5",
			b.get("BBID"), b.get("BBID"));
		return ok("1");
	}

	// ---- photos -----------------------------------------------------------------------------------

	private List<Row> photoAdd(Api.P p, boolean video) {
		Row me = api.auth(p);
		Row b = api.baby(p, me, 4);
		String pre = video ? "pVideo" : "pPhoto";
		String section = p.s(pre + "Private");
		if (!section.matches("[123]")) section = "3";
		String path = video ? p.s("pVideoCoverPath") : p.s("pPhotoPath");
		String link = video ? p.s("pVideoLink") : "";
		if (video ? link.isEmpty() : path.isEmpty()) throw err("The file was not uploaded. Please try again.");
		long date = parseDate(p.s(pre + "DateStr"));
		if (date < 0) date = System.currentTimeMillis();
		String albumId = p.s("pAlbumID");
		Row al = null;
		if (!albumId.isEmpty() && !albumId.equals("0")) {
			al = t("album").get(albumId);
			if (al == null || api.access(t("baby").get(al.get("AlbumBBID")), me.get("ID")) == 0) throw err("This storybook no longer exists.");
		} else if (!section.equals("2")) {
			al = smartAlbum(b, date, me.get("ID"));
		}
		String source = p.s(pre + "Source");
		Row ph = t("photo").add(row("BBID", b.get("BBID"), "AlbumID", al == null ? "0" : al.get("AlbumID"),
			"MemID", me.get("ID"), "PhotoPath", path, "PhotoType", video ? "2" : source.toLowerCase(Locale.ROOT).contains("google") ? "10" : "1",
			"VideoLink", link, "PhotoDesc", p.s(pre + "Desc"), "PhotoDate", String.valueOf(date), "Section", section,
			"Width", p.s(video ? "pVideoCoverWidth" : "pPhotoWidth"), "Height", p.s(video ? "pVideoCoverHeight" : "pPhotoHeight"),
			"SizeKB", p.s(pre + "SizeKB"), "BatchID", p.s(pre + "Remark"), "OriBit", p.s("pOriBit"), "Lat", p.s(pre + "Latitude"),
			"Lng", p.s(pre + "Longitude"), "Source", source, "EffectStr", p.s("pEffectStr"), "StickerIDs", p.s("pStickerIDs"), "Created", now()));
		addTags(ph, p.s("pBBTagIDs"), p.s("pTags"));
		return ok(ph.get("PhotoID"));
	}

	private Row smartAlbum(Row b, long date, String me) {
		String day = String.valueOf(date / DAY);
		for (Row a : t("album").where("AlbumBBID", b.get("BBID")))
			if ("1".equals(a.get("AlbumType")) && day.equals(a.get("Day"))) return a;
		Row a = newAlbum(b.get("BBID"), "1", fmtDay(date), "", date, me, "", "");
		a.put("Day", day);
		return a;
	}

	private Row newAlbum(String bb, String type, String name, String desc, long date, String me, String actId, String remark) {
		return t("album").add(row("AlbumBBID", bb, "AlbumType", type, "AlbumName", name, "AlbumDesc", desc, "AlbumDate", String.valueOf(date),
			"CreatorID", me, "ActID", actId, "AlbumRemark", remark, "Day", "", "Cover1", "", "Cover2", "", "Cover3", "", "SharedCode", "",
			"SharedOn", "0", "Created", now()));
	}

	/** Tags as the uploader sends them: "bbid;x,y,dir", "TYPE,ID,TEXT;;x,y,dir", a bare BBID, or "text;x,y,dir" (pTags). */
	private void addTags(Row ph, String bbTags, String textTags) {
		Set<String> babies = new HashSet<>();
		for (String item : bbTags.split("\\|")) {
			item = item.trim();
			if (item.isEmpty()) continue;
			if (item.contains(";;")) {
				String[] fb = item.split(";;", -1);
				String[] f = fb[0].split(",", -1);
				if (f[0].equals("B") && f.length > 1) addTag(ph, babies, f[1], null, fb[1]);
				else if (f.length > 2) addTag(ph, babies, null, f[0], f[1], f[2], fb[1]);
				else addTag(ph, babies, null, f[f.length - 1], fb[1]);
			} else if (item.contains(";")) {
				String[] a = item.split(";", 2);
				if (a[0].trim().matches("\\d+")) addTag(ph, babies, a[0].trim(), null, a[1]);
				else addTag(ph, babies, null, a[0], a[1]);
			} else if (item.matches("\\d+")) {
				addTag(ph, babies, item, null, "");
			} else {
				addTag(ph, babies, null, item, "");
			}
		}
		for (String item : textTags.split("\\|")) {
			if (item.trim().isEmpty()) continue;
			String[] a = item.split(";", 2);
			addTag(ph, babies, null, a[0], a.length > 1 ? a[1] : "");
		}
		if (!babies.contains(ph.get("BBID"))) addTag(ph, babies, ph.get("BBID"), null, "");
	}

	/** A text alone is a new text tag (type N, id 0), as the app makes one. */
	private void addTag(Row ph, Set<String> babies, String bb, String text, String xyd) {
		addTag(ph, babies, bb, "N", "0", text, xyd);
	}

	/** type, id: a text tag's as the app sent them. */
	private void addTag(Row ph, Set<String> babies, String bb, String type, String id, String text, String xyd) {
		String[] c = xyd.split(",", -1);
		String x = c.length > 0 && !c[0].trim().isEmpty() ? c[0].trim() : "-1";
		String y = c.length > 1 && !c[1].trim().isEmpty() ? c[1].trim() : "-1";
		String d = c.length > 2 && !c[2].trim().isEmpty() ? c[2].trim() : "L";
		if (bb != null) {
			if (t("baby").get(bb) == null || !babies.add(bb)) return;
			t("tag").add(row("PhotoID", ph.get("PhotoID"), "Type", "B", "BBID", bb, "Text", "", "X", x, "Y", y, "Dir", d));
		} else if (!text.trim().isEmpty()) {
			t("tag").add(row("PhotoID", ph.get("PhotoID"), "Type", type.trim(), "BBID", "", "TagID", id.trim(), "Text", text.trim(),
				"X", x, "Y", y, "Dir", d));
		}
	}

	private List<Row> rows(List<Row> photos, String me) {
		List<Row> out = new ArrayList<>();
		for (Row ph : photos) out.add(api.photoRow(ph, me));
		return out;
	}

	/** Photos of a baby (its own and those it is tagged on) that me may see; pub "1" public only, "0" memory lane only, null both. */
	List<Row> babyPhotos(String bb, String me, String pub) {
		List<Row> out = new ArrayList<>();
		for (Row ph : t("photo").rows.values()) {
			boolean isPublic = "2".equals(ph.get("Section"));
			if (pub != null && isPublic != pub.equals("1")) continue;
			if (api.babiesOf(ph).contains(bb) && api.canSee(ph, me)) out.add(ph);
		}
		return out;
	}

	private Row managed(Api.P p, Row me) {
		Row ph = api.photo(p, me.get("ID"));
		if (!api.canManage(ph, me.get("ID"))) throw err("Only the uploader or the parents can change this memory.");
		return ph;
	}

	private List<Row> photoEdit(Api.P p, String m) {
		Row ph = managed(p, api.auth(p));
		if (!m.equals("Photo_DescUpdate")) {
			long d = parseDate(p.s("pNewPhotoDateStr"));
			if (d < 0) throw err("Please choose a date.");
			ph.put("PhotoDate", String.valueOf(d));
		}
		if (!m.equals("Photo_DateUpdate")) ph.put("PhotoDesc", p.s("pNewPhotoDesc"));
		return ok("1");
	}

	void deletePhoto(String id) {
		Row ph = t("photo").get(id);
		if (ph == null) return;
		t("photo").remove(id);
		for (Row r : t("tag").where("PhotoID", id)) t("tag").remove(r.get("ID"));
		for (String tb : new String[] {"love", "comment", "watch"})
			for (Row r : t(tb).where("TargetID", id))
				if ("P".equals(r.get("Kind"))) t(tb).remove(r.get(t(tb).idField));
		Row a = t("album").get(ph.get("AlbumID"));
		if (a != null && "1".equals(a.get("AlbumType")) && t("photo").where("AlbumID", a.get("AlbumID")).isEmpty()) deleteAlbum(a.get("AlbumID"));
	}

	private List<Row> tagList(Api.P p, boolean removable) {
		String me = myId(p);
		Row ph = api.photo(p, me);
		Set<String> tagged = api.babiesOf(ph);
		List<Row> out = new ArrayList<>();
		if (removable) {
			for (String bb : tagged) {
				Row b = t("baby").get(bb);
				if (b == null || bb.equals(ph.get("BBID"))) continue;
				Row r = api.babyRow(b, me);
				r.put("Tagged", "1");
				out.add(r);
			}
		} else {
			for (Row b : api.myBabies(me)) {
				Row r = api.babyRow(b, me);
				r.put("Tagged", tagged.contains(b.get("BBID")) ? "1" : "0");
				out.add(r);
			}
		}
		return out;
	}

	private List<Row> tagAddRemove(Api.P p, boolean add) {
		String me = myId(p);
		Row ph = api.photo(p, me);
		Set<String> tagged = api.babiesOf(ph);
		for (String bb : ids(p.s("pBBIDs"))) {
			Row b = t("baby").get(bb);
			int a = api.access(b, me);
			if (b == null || a == 0) throw err("You are not connected to this baby.");
			if (add) {
				if (!tagged.contains(bb)) addTag(ph, new HashSet<>(), bb, null, "");
			} else {
				if (bb.equals(ph.get("BBID"))) throw err("The memory belongs to this baby; the tag cannot be removed.");
				if (!api.canManage(ph, me) && a > 2) throw err("Only the uploader or the parents can remove this tag.");
				for (Row tg : t("tag").where("PhotoID", ph.get("PhotoID")))
					if ("B".equals(tg.get("Type")) && bb.equals(tg.get("BBID"))) t("tag").remove(tg.get("ID"));
			}
		}
		return ok("1");
	}

	private List<Row> photosOfDay(Api.P p) {
		String me = myId(p);
		long day = parseDate(p.s("pPhotoDateStr"));
		List<Row> l = new ArrayList<>();
		Set<String> bbs = ids(p.s("pBBIDs"));
		for (Row ph : t("photo").rows.values()) {
			if ("2".equals(ph.get("Section")) || !api.canSee(ph, me)) continue;
			if (day >= 0 && num(ph.get("PhotoDate")) / DAY != day / DAY) continue;
			Set<String> of = new HashSet<>(api.babiesOf(ph));
			of.retainAll(bbs);
			if (!of.isEmpty()) l.add(ph);
		}
		l.sort(BY_DATE);
		return rows(l, me);
	}

	private List<Row> totals(Api.P p) {
		String me = myId(p);
		List<Row> out = new ArrayList<>();
		for (String bb : ids(p.s("pBBIDs"))) {
			Row b = t("baby").get(bb);
			if (b == null) continue;
			out.add(row("BBID", bb, "BBName", b.get("BBName"), "BBPhotoPath", b.get("BBPhotoPath"),
				"TotalPhotos", String.valueOf(babyPhotos(bb, me, "0").size()), "HasAccess", api.access(b, me) > 0 ? "1" : "0"));
		}
		return out;
	}

	private List<Row> albumPhotos(Api.P p, int size) {
		String me = myId(p);
		Row a = t("album").get(p.s("pAlbumID"));
		if (a == null || !canSeeAlbum(a, me)) throw err("This album no longer exists.");
		return rows(page(visible(a, me), p.i("pPageNo", 1), size), me);
	}

	private static String monthLabel(int m) {
		if (m <= 0) return "Newborn";
		int y = m / 12, r = m % 12;
		String ys = y == 0 ? "" : y + (y == 1 ? " year" : " years");
		String ms = r == 0 ? "" : r + (r == 1 ? " month" : " months");
		return (ys + " " + ms).trim();
	}

	/** Photo grid grouped by the baby's age: year = -1 gives months under 1 year and whole years after; else the months of that year. */
	private List<Row> grid(Api.P p, int year) {
		Row me = api.auth(p);
		Row b = api.baby(p, me, 4);
		long birth = num(b.get("Birth"));
		List<Row> l = babyPhotos(b.get("BBID"), me.get("ID"), "1".equals(p.s("pPhotoPublic")) ? "1" : "0");
		l.sort(Collections.reverseOrder(BY_DATE));
		Map<Integer, List<Row>> groups = new LinkedHashMap<>();
		for (Row ph : l) {
			int m = Math.max(0, months(birth, num(ph.get("PhotoDate"))));
			if (year >= 0 && m / 12 != year) continue;
			int key = year < 0 && m >= 12 ? (m / 12) * 12 : m;
			if (!groups.containsKey(key)) groups.put(key, new ArrayList<>());
			groups.get(key).add(ph);
		}
		List<Integer> keys = new ArrayList<>(groups.keySet());
		keys.sort(Collections.reverseOrder());
		List<Row> out = new ArrayList<>();
		int show = 6;
		for (int key : keys) {
			List<Row> g = groups.get(key);
			boolean isYear = year < 0 && key >= 12;
			int n = Math.min(show, g.size());
			for (int i = 0; i < n; i++) {
				Row r = api.photoRow(g.get(i), me.get("ID"));
				r.put("BBAgeStr", monthLabel(key));
				r.put("TotalMonth", String.valueOf(key));
				r.put("isYear", isYear ? "1" : "0");
				r.put("LastPhoto", i == n - 1 ? "1" : "0");
				r.put("ViewMoreCount", i == n - 1 ? String.valueOf(g.size() - n) : "0");
				out.add(r);
			}
		}
		return out;
	}

	private List<Row> days(Api.P p) {
		Row me = api.auth(p);
		Row b = api.baby(p, me, 4);
		long birth = num(b.get("Birth"));
		int month = p.i("pMonthNo", 0);
		List<Row> l = new ArrayList<>();
		for (Row ph : babyPhotos(b.get("BBID"), me.get("ID"), "1".equals(p.s("pPhotoPublic")) ? "1" : "0"))
			if (Math.max(0, months(birth, num(ph.get("PhotoDate")))) == month) l.add(ph);
		l.sort(Collections.reverseOrder(BY_DATE));
		List<Row> out = new ArrayList<>();
		for (Row ph : page(l, p.i("pPageNo", 1), st.settingInt("PhotoPageSize", 30))) {
			Row r = api.photoRow(ph, me.get("ID"));
			long d = num(ph.get("PhotoDate"));
			r.put("TotalDay", String.valueOf(Math.max(0, (d - birth) / DAY)));
			r.put("BBAgeStr", fmtDay(d));
			out.add(r);
		}
		return out;
	}

	private List<Row> samePlace(Api.P p) {
		String me = myId(p);
		Row ph = api.photo(p, me);
		List<Row> l = new ArrayList<>();
		Row a = t("album").get(ph.get("AlbumID"));
		if (a != null) {
			l = visible(a, me);
		} else {
			for (Row x : t("photo").rows.values())
				if (x.get("Section").equals(ph.get("Section")) && x.get("BBID").equals(ph.get("BBID")) && api.canSee(x, me)) l.add(x);
			l.sort(BY_DATE);
		}
		return rows(page(l, p.i("pPageNo", 1), st.settingInt("PhotoPageSize", 30)), me);
	}

	private List<Row> oriBit(Api.P p) {
		Row me = api.auth(p);
		Row b = api.baby(p, me, 4);
		int a = api.access(b, me.get("ID"));
		if (a > 2) throw err("Only the parents can upload photos in original quality.");
		int used = 0;
		for (Row ph : t("photo").where("BBID", b.get("BBID"))) if ("1".equals(ph.get("OriBit"))) used++;
		if (used >= st.settingInt("OriginalQualityMaxPerBaby", 500)) throw err("The original quality allowance of this baby is used up.");
		return ok("1");
	}

	void batchAdded(Api.P p, Row me) {
		String id = p.s("pBatchID");
		if (id.isEmpty()) throw err("Missing batch.");
		Row bt = null;
		for (Row x : t("batch").where("BatchID", id)) if (me.get("ID").equals(x.get("MemID"))) bt = x;
		boolean fresh = bt == null;
		if (fresh) bt = t("batch").add(row("BatchID", id, "MemID", me.get("ID"), "TxnDate", now()));
		bt.put("PhotoCount", p.s("pPhotoCount"));
		if (!fresh) return;
		List<Row> photos = new ArrayList<>();
		for (Row ph : t("photo").where("BatchID", id)) if (me.get("ID").equals(ph.get("MemID"))) photos.add(ph);
		if (photos.isEmpty()) return;
		Row first = photos.get(0);
		Set<String> told = new HashSet<>();
		for (Row ph : photos)
			for (String bb : api.babiesOf(ph)) {
				Row b = t("baby").get(bb);
				for (Row r : t("rel").where("BBID", bb)) {
					if (!"1".equals(r.get("Status")) || !api.canSee(first, r.get("MemID")) || !told.add(r.get("MemID"))) continue;
					boolean album = !"0".equals(first.get("AlbumID"));
					notify(r.get("MemID"), me.get("ID"), "3", me.get("mem_Name") + " added " + photos.size() + " new memories of " + b.get("BBName") + ".",
						first.get("PhotoPath"), first.get("PhotoType"), album ? "1" : "2", album ? first.get("AlbumID") : first.get("PhotoID"), bb);
				}
			}
	}

	private List<Row> batchDet(Api.P p) {
		Row me = api.auth(p);
		Map<String, List<Row>> groups = new LinkedHashMap<>();
		int total = 0;
		for (Row ph : t("photo").where("BatchID", p.s("pBatchID"))) {
			if (!me.get("ID").equals(ph.get("MemID"))) continue;
			if (!groups.containsKey(ph.get("AlbumID"))) groups.put(ph.get("AlbumID"), new ArrayList<>());
			groups.get(ph.get("AlbumID")).add(ph);
			total++;
		}
		List<Row> out = new ArrayList<>();
		for (Map.Entry<String, List<Row>> e : groups.entrySet()) {
			Row a = t("album").get(e.getKey());
			List<Row> g = e.getValue();
			Row b = t("baby").get(g.get(0).get("BBID"));
			Row r = row("AlbumID", e.getKey(), "AlbumName", a == null ? "" : a.get("AlbumName"),
				"BBID", b == null ? "" : b.get("BBID"), "BBName", b == null ? "" : b.get("BBName"),
				"PhotoMoreCount", String.valueOf(Math.max(0, g.size() - 3)), "BatchPhotoCount", String.valueOf(total));
			for (int i = 1; i <= 3; i++) {
				r.put("PhotoPath" + i, g.size() >= i ? g.get(i - 1).get("PhotoPath") : "");
				r.put("PhotoType" + i, g.size() >= i ? g.get(i - 1).get("PhotoType") : "");
			}
			out.add(r);
		}
		return out;
	}

	// ---- albums -----------------------------------------------------------------------------------

	boolean canSeeAlbum(Row a, String me) {
		if (api.access(t("baby").get(a.get("AlbumBBID")), me) > 0) return true;
		return !visible(a, me).isEmpty();
	}

	/** The album's photos that me may see, oldest first. */
	List<Row> visible(Row a, String me) {
		List<Row> l = new ArrayList<>();
		for (Row ph : t("photo").where("AlbumID", a.get("AlbumID"))) if (api.canSee(ph, me)) l.add(ph);
		l.sort(BY_DATE);
		return l;
	}

	private Set<String> albumBabies(Row a, List<Row> photos) {
		Set<String> s = new LinkedHashSet<>();
		s.add(a.get("AlbumBBID"));
		for (Row ph : photos) s.addAll(api.babiesOf(ph));
		return s;
	}

	private Row album(Api.P p, Row me, boolean manage) {
		Row a = t("album").get(p.s("pAlbumID"));
		if (a == null || !canSeeAlbum(a, me.get("ID"))) throw err("This album no longer exists.");
		if (manage) {
			int acc = api.access(t("baby").get(a.get("AlbumBBID")), me.get("ID"));
			if (!me.get("ID").equals(a.get("CreatorID")) && (acc < 1 || acc > 2)) throw err("Only the creator or the parents can change this album.");
		}
		return a;
	}

	private String sharedLink(Row a) {
		return a.get("SharedCode").isEmpty() ? "" : st.baseUrl + "/album?code=" + a.get("SharedCode");
	}

	/** Every field any caller reads from an album card (timeline, details, pickers), for the viewer me. */
	Row albumRow(Row a, String me) {
		String id = a.get("AlbumID");
		List<Row> photos = visible(a, me);
		Row owner = t("baby").get(a.get("AlbumBBID"));
		long date = num(a.get("AlbumDate"));
		long birth = owner == null ? -1 : num(owner.get("Birth"));
		String[] bf = {"BBID", "BBName", "BBAgeStr", "BBGenderID", "BBPhotoPath", "BBCoverPath", "BBCountryID", "BBBirthdate"};
		Map<String, List<String>> joined = new LinkedHashMap<>();
		for (String f : bf) joined.put(f, new ArrayList<>());
		List<String> names = new ArrayList<>();
		for (String bb : albumBabies(a, photos)) {
			Row b = t("baby").get(bb);
			if (b == null) continue;
			long bBirth = num(b.get("Birth"));
			String[] v = {bb, b.get("BBName"), age(bBirth, date), b.get("BBGenderID"), b.get("BBPhotoPath"), b.get("BBCoverPath"),
				b.get("BBCountryID"), fmt(bBirth)};
			for (int i = 0; i < bf.length; i++) joined.get(bf[i]).add(v[i]);
			names.add(b.get("BBName"));
		}
		int pics = 0, vids = 0;
		for (Row ph : photos) if ("2".equals(ph.get("PhotoType"))) vids++; else pics++;
		List<Row> covers = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			Row c = t("photo").get(a.get("Cover" + i));
			if (c != null && photos.contains(c) && !covers.contains(c)) covers.add(c);
		}
		for (int i = photos.size() - 1; i >= 0 && covers.size() < 3; i--) if (!covers.contains(photos.get(i))) covers.add(photos.get(i));
		int even = (int) (num(id) % 2);
		String layout = covers.isEmpty() ? "6" : covers.size() == 1 ? "1" : covers.size() == 2 ? (even == 0 ? "2" : "3") : (even == 0 ? "4" : "5");
		List<Row> lovers = loves("A", id);
		Row last = lastComment("A", id);
		Row lp = api.person(last == null ? "" : last.get("MemID"));
		int acc = api.access(owner, me);
		boolean manage = me.equals(a.get("CreatorID")) || (acc >= 1 && acc <= 2);
		Row r = row("AlbumID", id, "AlbumName", a.get("AlbumName"), "AlbumSubName", age(birth, date),
			"AlbumDate", fmt(date), "AlbumDesc", a.get("AlbumDesc"), "AlbumType", a.get("AlbumType"), "AlbumBBID", a.get("AlbumBBID"),
			"ActID", a.get("ActID"));
		for (String f : bf) r.put(f, join(joined.get(f), "|"));
		r.put("BBNamesStr", join(names, ", "));
		r.put("BBAgeMonthNo", String.valueOf(Math.max(0, months(birth, date))));
		r.put("TotalPhoto", String.valueOf(pics));
		r.put("TotalVideo", String.valueOf(vids));
		r.put("PhotoLayout", layout);
		for (int i = 1; i <= 3; i++) {
			r.put("PhotoCover" + i, covers.size() >= i ? covers.get(i - 1).get("PhotoPath") : "");
			r.put("PhotoType" + i, covers.size() >= i ? covers.get(i - 1).get("PhotoType") : "");
		}
		r.put("LastPhotoPath", photos.isEmpty() ? "" : photos.get(photos.size() - 1).get("PhotoPath"));
		r.put("Loved", loveRow("A", id, me) != null ? "1" : "0");
		r.put("LoveCount", String.valueOf(lovers.size()));
		for (int i = 1; i <= 3; i++)
			r.put("LastLoveMemPhotoPath" + i, lovers.size() >= i ? api.person(lovers.get(lovers.size() - i).get("MemID")).get("mem_PhotoPath") : "");
		r.put("CommentCount", String.valueOf(comments("A", id).size()));
		r.put("LastCmtText", last == null ? "" : last.get("Text"));
		r.put("LastCmtMemName", lp.get("mem_Name"));
		r.put("LastCmtMemPhotoPath", lp.get("mem_PhotoPath"));
		r.put("CanEditAlbumDesc", manage ? "1" : "0");
		r.put("CanEdit", manage ? "1" : "0");
		r.put("CanDelete", manage ? "1" : "0");
		r.put("NotifOn", watching("A", id, me, a.get("CreatorID")) ? "1" : "0");
		r.put("SharedLink", sharedLink(a));
		r.put("AlbumSharedLink", sharedLink(a));
		r.put("SharedOn", a.get("SharedOn"));
		r.put("SharedLinkViewText", st.setting("ShareLinkViewText"));
		return r;
	}

	private List<Row> memoryLane(Api.P p) {
		String me = myId(p);
		Set<String> mine = new HashSet<>();
		for (Row b : api.myBabies(me)) mine.add(b.get("BBID"));
		Set<String> want = ids(p.s("pBBIDs"));
		if (!want.isEmpty()) mine.retainAll(want);
		String type = p.s("pAlbumType");
		List<Row> l = new ArrayList<>();
		for (Row a : t("album").rows.values()) {
			if (!mine.contains(a.get("AlbumBBID"))) continue;
			if (!type.isEmpty() && !type.equals("-1") && !type.equals(a.get("AlbumType"))) continue;
			if ("1".equals(a.get("AlbumType")) && visible(a, me).isEmpty()) continue;
			l.add(a);
		}
		l.sort((x, y) -> {
			int c = Long.compare(num(y.get("AlbumDate")), num(x.get("AlbumDate")));
			return c != 0 ? c : Long.compare(num(y.get("AlbumID")), num(x.get("AlbumID")));
		});
		List<Row> out = new ArrayList<>();
		for (Row a : page(l, p.i("pPageNo", 1), st.settingInt("PageSize", 10))) out.add(albumRow(a, me));
		return out;
	}

	private List<Row> albumEdit(Api.P p, String m) {
		Row a = album(p, api.auth(p), true);
		if (m.equals("PhotoAlbum_NameUpdate") || m.equals("PhotoAlbum_Convert")) {
			if (p.s("pNewAlbumName").isEmpty()) throw err("Please enter a name.");
			a.put("AlbumName", p.s("pNewAlbumName"));
			if (m.equals("PhotoAlbum_Convert")) a.put("AlbumType", "2");
		} else if (m.equals("PhotoAlbum_DateUpdate")) {
			long d = parseDate(p.s("pNewAlbumDateStr"));
			if (d < 0) throw err("Please choose a date.");
			a.put("AlbumDate", String.valueOf(d));
		} else {
			a.put("AlbumDesc", p.s("pNewAlbumDesc"));
		}
		return ok("1");
	}

	void deleteAlbum(String id) {
		for (Row ph : t("photo").where("AlbumID", id)) {
			ph.put("AlbumID", "");
			deletePhoto(ph.get("PhotoID"));
		}
		for (String tb : new String[] {"love", "comment", "watch"})
			for (Row r : t(tb).where("TargetID", id))
				if ("A".equals(r.get("Kind"))) t(tb).remove(r.get(t(tb).idField));
		t("album").remove(id);
	}

	private int albumsToday(String bb) {
		int n = 0;
		long today = System.currentTimeMillis() / DAY;
		for (Row a : t("album").where("AlbumBBID", bb))
			if ("2".equals(a.get("AlbumType")) && num(a.get("Created")) / DAY == today) n++;
		return n;
	}

	private List<Row> nameSuggest(Api.P p) {
		String me = myId(p);
		String q = p.s("pSearchStr").toLowerCase(Locale.ROOT);
		Set<String> names = new LinkedHashSet<>();
		for (Row act : st.ref("activities")) if ("3".equals(act.get("ActType"))) names.add(act.get("ActName"));
		for (Row b : api.myBabies(me))
			for (Row a : t("album").where("AlbumBBID", b.get("BBID"))) if ("2".equals(a.get("AlbumType"))) names.add(a.get("AlbumName"));
		List<Row> out = new ArrayList<>();
		for (String n : names) if (n.toLowerCase(Locale.ROOT).contains(q)) out.add(row("SuggestName", n));
		return out;
	}

	private List<Row> storybookAdd(Api.P p) {
		Row me = api.auth(p);
		Row b = api.baby(p, me, 4);
		String name = p.s("pAlbumName");
		if (name.isEmpty()) throw err("Please enter a name for the storybook.");
		if (albumsToday(b.get("BBID")) >= st.settingInt("MaxAlbumsPerBabyPerDay", 20)) throw err("Too many storybooks today. Please try again tomorrow.");
		String act = p.s("pActID");
		if (act.isEmpty() || act.equals("0")) {
			act = "";
			for (Row x : st.ref("activities"))
				if ("3".equals(x.get("ActType")) && x.get("ActName").equalsIgnoreCase(name)) act = x.get("ActID");
		}
		Row a = newAlbum(b.get("BBID"), "2", name, p.s("pAlbumDesc"), System.currentTimeMillis(), me.get("ID"), act, p.s("pAlbumRemark"));
		return ok(a.get("AlbumID"));
	}

	private List<Row> albumsOf(Api.P p, boolean paging) {
		Row me = api.auth(p);
		Row b = api.baby(p, me, 4);
		List<Row> l = t("album").where("AlbumBBID", b.get("BBID"));
		l.sort((x, y) -> Long.compare(num(y.get("AlbumDate")), num(x.get("AlbumDate"))));
		if (paging) l = page(l, p.i("pPageNo", 1), 20);
		List<Row> out = new ArrayList<>();
		for (Row a : l) out.add(albumRow(a, me.get("ID")));
		return out;
	}

	// ---- comments, loves, watches -----------------------------------------------------------------

	List<Row> comments(String kind, String target) {
		List<Row> l = new ArrayList<>();
		for (Row c : t("comment").where("TargetID", target)) if (kind.equals(c.get("Kind"))) l.add(c);
		return l;
	}

	Row lastComment(String kind, String target) {
		List<Row> l = comments(kind, target);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	List<Row> loves(String kind, String target) {
		List<Row> l = new ArrayList<>();
		for (Row c : t("love").where("TargetID", target)) if (kind.equals(c.get("Kind"))) l.add(c);
		return l;
	}

	Row loveRow(String kind, String target, String mem) {
		for (Row l : loves(kind, target)) if (mem.equals(l.get("MemID"))) return l;
		return null;
	}

	Row followRow(String bb, String mem) {
		for (Row f : t("follow").where("BBID", bb)) if (mem.equals(f.get("MemID"))) return f;
		return null;
	}

	/** Whether mem gets notified about a photo or album: an explicit switch, else on for its owner and for commenters. */
	boolean watching(String kind, String target, String mem, String owner) {
		for (Row w : t("watch").where("TargetID", target))
			if (kind.equals(w.get("Kind")) && mem.equals(w.get("MemID"))) return "1".equals(w.get("On"));
		if (mem.equals(owner)) return true;
		for (Row c : comments(kind, target)) if (mem.equals(c.get("MemID"))) return true;
		return false;
	}

	private List<Row> watch(String kind, String target, String mem, String on) {
		Row w = null;
		for (Row x : t("watch").where("TargetID", target)) if (kind.equals(x.get("Kind")) && mem.equals(x.get("MemID"))) w = x;
		if (w == null) w = t("watch").add(row("Kind", kind, "TargetID", target, "MemID", mem));
		w.put("On", bit(on));
		return ok("1");
	}

	/** The target (photo or album) that me may see, and its owner. */
	private Row target(Api.P p, String kind, Row me) {
		return kind.equals("P") ? api.photo(p, me.get("ID")) : album(p, me, false);
	}

	private String owner(String kind, Row target) { return kind.equals("P") ? target.get("MemID") : target.get("CreatorID"); }

	private String targetId(String kind, Row target) { return target.get(kind.equals("P") ? "PhotoID" : "AlbumID"); }

	private List<Row> commentList(Api.P p, String kind) {
		Row me = api.auth(p);
		Row tg = target(p, kind, me);
		String id = targetId(kind, tg);
		List<Row> all = comments(kind, id);
		int size = st.settingInt("PageSize", 10), pageNo = Math.max(1, p.i("pPageNo", 1));
		int end = all.size() - (pageNo - 1) * size, start = Math.max(0, end - size);
		List<Row> out = new ArrayList<>();
		boolean manage = kind.equals("P") ? api.canManage(tg, me.get("ID")) : me.get("ID").equals(tg.get("CreatorID"))
			|| (api.access(t("baby").get(tg.get("AlbumBBID")), me.get("ID")) >= 1 && api.access(t("baby").get(tg.get("AlbumBBID")), me.get("ID")) <= 2);
		for (int i = start; i < end; i++) {
			Row c = all.get(i);
			Row who = api.person(c.get("MemID"));
			boolean mine = me.get("ID").equals(c.get("MemID"));
			out.add(row("CmtID", c.get("CmtID"), kind.equals("P") ? "PhotoID" : "AlbumID", id,
				kind.equals("P") ? "PhotoComment" : "AlbumComment", c.get("Text"), "TxnDate", fmt(c.get("TxnDate")),
				"ByMemID", c.get("MemID"), "MemID", c.get("MemID"), "mem_Name", who.get("mem_Name"), "mem_FullName", who.get("mem_FullName"),
				"mem_PhotoPath", who.get("mem_PhotoPath"), "ParentCmtID", c.get("ParentCmtID"), "CanEdit", mine ? "1" : "0",
				"CanDelete", mine || manage ? "1" : "0", "CommentCount", String.valueOf(all.size()), "ShowLoadMore", start > 0 ? "1" : "0"));
		}
		return out;
	}

	private List<Row> commentAdd(Api.P p, String kind) {
		Row me = api.auth(p);
		Row tg = target(p, kind, me);
		String id = targetId(kind, tg);
		String text = p.s(kind.equals("P") ? "pPhotoComment" : "pAlbumComment");
		if (text.isEmpty()) throw err("Please write a comment.");
		Set<String> tell = new LinkedHashSet<>();
		tell.add(owner(kind, tg));
		for (Row c : comments(kind, id)) tell.add(c.get("MemID"));
		for (Row w : t("watch").where("TargetID", id)) if (kind.equals(w.get("Kind"))) tell.add(w.get("MemID"));
		Row c = t("comment").add(row("Kind", kind, "TargetID", id, "MemID", me.get("ID"), "Text", text,
			"ParentCmtID", p.s("pParentCmtID"), "TxnDate", now()));
		for (String mem : tell)
			if (watching(kind, id, mem, owner(kind, tg))) notifyAbout(kind, tg, mem, me, "1", me.get("mem_Name") + " commented: " + text);
		return one("result", c.get("CmtID"), "CommentCount", String.valueOf(comments(kind, id).size()));
	}

	private void notifyAbout(String kind, Row tg, String to, Row me, String src, String text) {
		boolean photo = kind.equals("P");
		String bb = photo ? tg.get("BBID") : tg.get("AlbumBBID");
		String path = photo ? tg.get("PhotoPath") : albumRow(tg, to).get("PhotoCover1");
		String type = photo ? tg.get("PhotoType") : albumRow(tg, to).get("PhotoType1");
		notify(to, me.get("ID"), src, text, path, type, photo ? "2" : "1", targetId(kind, tg), bb);
	}

	private List<Row> commentChange(Api.P p, String kind, boolean delete) {
		Row me = api.auth(p);
		Row c = t("comment").get(p.s("pCmtID"));
		if (c == null || !kind.equals(c.get("Kind"))) throw err("This comment no longer exists.");
		boolean mine = me.get("ID").equals(c.get("MemID"));
		if (delete) {
			boolean manage = false;
			if (kind.equals("P")) {
				Row ph = t("photo").get(c.get("TargetID"));
				manage = ph != null && api.canManage(ph, me.get("ID"));
			} else {
				Row a = t("album").get(c.get("TargetID"));
				int acc = a == null ? 0 : api.access(t("baby").get(a.get("AlbumBBID")), me.get("ID"));
				manage = a != null && (me.get("ID").equals(a.get("CreatorID")) || (acc >= 1 && acc <= 2));
			}
			if (!mine && !manage) throw err("You can delete only your own comments.");
			t("comment").remove(c.get("CmtID"));
		} else {
			String text = p.s(kind.equals("P") ? "pNewPhotoComment" : "pNewAlbumComment");
			if (!mine) throw err("You can edit only your own comments.");
			if (text.isEmpty()) throw err("Please write a comment.");
			c.put("Text", text);
		}
		return ok("1");
	}

	private List<Row> love(Api.P p, String kind) {
		Row me = api.auth(p);
		Row tg = target(p, kind, me);
		String id = targetId(kind, tg);
		Row l = loveRow(kind, id, me.get("ID"));
		if ("1".equals(p.s("pLoveBit"))) {
			if (l == null) {
				t("love").add(row("Kind", kind, "TargetID", id, "MemID", me.get("ID"), "TxnDate", now()));
				String to = owner(kind, tg);
				if (watching(kind, id, to, to)) notifyAbout(kind, tg, to, me, "2", me.get("mem_Name") + " loves this memory.");
			}
		} else if (l != null) {
			t("love").remove(l.get("ID"));
		}
		List<Row> all = loves(kind, id);
		if (kind.equals("P")) return ok(String.valueOf(all.size()));
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 3; i++) sb.append(all.size() >= i ? api.person(all.get(all.size() - i).get("MemID")).get("mem_PhotoPath") : "").append('|');
		return ok(sb.append(all.size()).toString());
	}

	private List<Row> loveList(Api.P p, String kind) {
		Row me = api.auth(p);
		List<Row> all = loves(kind, targetId(kind, target(p, kind, me)));
		Collections.reverse(all);
		List<Row> out = new ArrayList<>();
		for (Row l : page(all, p.i("pPageNo", 1), 20)) out.add(api.person(l.get("MemID")));
		return out;
	}

	// ---- explore and follows ------------------------------------------------------------------------

	private List<Row> publicList(Api.P p, boolean followedOnly) {
		String me = myId(p);
		String bb = p.s("pBBID"), country = p.s("pCountryID"), q = p.s("pKeyword").toLowerCase(Locale.ROOT);
		String bbName = p.s("pBBName").toLowerCase(Locale.ROOT);
		Set<String> reported = new HashSet<>();
		for (Row l : t("log").where("Method", "Photo_ReportInappropriate")) if (me.equals(l.get("MemID"))) reported.add(l.get("pphotoid"));
		List<Row> l = new ArrayList<>();
		for (Row ph : t("photo").rows.values()) {
			if (!"2".equals(ph.get("Section")) || reported.contains(ph.get("PhotoID"))) continue;
			Set<String> babies = api.babiesOf(ph);
			Row owner = t("baby").get(ph.get("BBID"));
			if (!bb.isEmpty() && !bb.equals("-1") && !babies.contains(bb)) continue;
			if (!country.isEmpty() && !country.equals("-1") && !country.equals("0") && (owner == null || !country.equals(owner.get("BBCountryID")))) continue;
			if (followedOnly) {
				boolean f = false;
				for (String x : babies) f |= followRow(x, me) != null;
				if (!f) continue;
			}
			StringBuilder hay = new StringBuilder(ph.get("PhotoDesc")).append(' ').append(api.tagStr(ph.get("PhotoID")));
			if (!q.isEmpty() && !hay.toString().toLowerCase(Locale.ROOT).contains(q)) continue;
			if (!bbName.isEmpty() && (owner == null || !owner.get("BBName").toLowerCase(Locale.ROOT).contains(bbName))) continue;
			l.add(ph);
		}
		l.sort(NEWEST);
		return rows(page(l, p.i("pPageNo", 1), st.settingInt("PageSize", 10)), me);
	}

	private List<Row> follow(Api.P p) {
		Row me = api.auth(p);
		Row b = t("baby").get(p.s("pBBID"));
		if (b == null) throw err("This baby account no longer exists.");
		Row f = followRow(b.get("BBID"), me.get("ID"));
		if ("1".equals(p.s("pFollowBit"))) {
			if (f == null) {
				t("follow").add(row("BBID", b.get("BBID"), "MemID", me.get("ID"), "Remark", p.s("pFollowRemark"), "TxnDate", now()));
				for (Row r : t("rel").where("BBID", b.get("BBID"))) {
					int a = api.access(b, r.get("MemID"));
					if (a >= 1 && a <= 2)
						notify(r.get("MemID"), me.get("ID"), "4", me.get("mem_Name") + " follows " + b.get("BBName") + ".", me.get("mem_PhotoPath"),
							"1", "0", b.get("BBID"), b.get("BBID"));
				}
			}
		} else if (f != null) {
			t("follow").remove(f.get("ID"));
		}
		return ok("1");
	}

	// ---- notifications ----------------------------------------------------------------------------

	private Row pref(String mem, String group, String src) {
		for (Row r : t("notifpref").where("MemID", mem))
			if (group.equals(r.get("RoleGroupID")) && src.equals(r.get("NotifSourceID"))) return r;
		return null;
	}

	/** Adds a notification for to (not for the actor), unless to switched the kind off. */
	void notify(String to, String actor, String src, String text, String path, String type, String action, String param, String bb) {
		if (to == null || to.equals(actor) || t("member").get(to) == null) return;
		if ("0".equals(api.memberSetting(to, "GLOBALNOTIFICATION", "1"))) return;
		Row r = bb == null ? null : api.rel(bb, to);
		String group = r == null ? "2" : api.role(r.get("RoleID")).get("RoleGroupID");
		Row pr = pref(to, group, src);
		if (pr != null && "0".equals(pr.get("SendNotifApps"))) return;
		Row n = t("notif").add(row("MemID", to, "ByMemID", actor, "NtfSourceID", src, "NtfText", text, "NtfDate", now(), "ReadStatus", "0",
			"AndMainPhotoPath", path == null ? "" : path, "AndMainPhotoType", type == null ? "1" : type, "AndMainActionID", action,
			"AndMainParam", param, "ExtraParam1", bb == null ? "" : bb, "ExtraParam2", "", "ExtraParam3", ""));
		// the push service holds a message for the member's registered phone
		Row g = t("gcm").first("MemID", to);
		if (g != null) t("push").add(row("RegID", g.get("GCM"), "msgID", n.get("NotifID"), "memID", to));
	}

	private Row notifRow(Row n) {
		Row by = api.person(n.get("ByMemID"));
		return row("NotifID", n.get("NotifID"), "NtfText", n.get("NtfText"), "NtfDate", fmt(n.get("NtfDate")),
			"ReadStatus", n.get("ReadStatus"), "NtfSourceID", n.get("NtfSourceID"), "NtfDirect", "1", "AndMainHeaderText", by.get("mem_Name"),
			"AndMainIconPath", by.get("mem_PhotoPath").isEmpty() ? n.get("AndMainPhotoPath") : by.get("mem_PhotoPath"), "AndMainPhotoPath", n.get("AndMainPhotoPath"), "AndMainPhotoType", n.get("AndMainPhotoType"),
			"AndMainActionID", n.get("AndMainActionID"), "AndMainParam", n.get("AndMainParam"), "AndButtonText1", "", "AndButtonText2", "", "AndButtonText3", "",
			"AndButtonActionID1", "0", "AndButtonActionID2", "0", "AndButtonActionID3", "0", "AndButtonParam1", "", "AndButtonParam2", "", "AndButtonParam3", "",
			"ExtraParam1", n.get("ExtraParam1"), "ExtraParam2", n.get("ExtraParam2"), "ExtraParam3", n.get("ExtraParam3"));
	}

	// ---- vaccines ---------------------------------------------------------------------------------

	private void makeSchedule(Row b) {
		List<Row> vac = filter(st.ref("vaccines"), "CountryID", b.get("BBCountryID"));
		if (vac.isEmpty()) vac = filter(st.ref("vaccines"), "CountryID", "*");
		long birth = num(b.get("Birth"));
		for (Row v : vac)
			t("sche").add(row("BBID", b.get("BBID"), "VacID", v.get("VacID"),
				"VacDate", String.valueOf(addMonths(birth, Integer.parseInt(v.get("VacAgeMonth")))), "VacStatus", "0", "Manual", "0"));
	}

	private Row vaccine(Row s) {
		Row v = st.refRow("vaccines", "VacID", s.get("VacID"));
		return v != null ? v : row("VGShortName", "", "VGName", "", "VGDesc", "", "VacAgeMonth", "0", "Dose", "1", "TotalDose", "1");
	}

	private List<Row> schedule(String bb) {
		List<Row> l = t("sche").where("BBID", bb);
		l.sort((a, b) -> {
			int c = Integer.parseInt(vaccine(a).get("VacAgeMonth")) - Integer.parseInt(vaccine(b).get("VacAgeMonth"));
			return c != 0 ? c : Long.compare(num(a.get("ScheID")), num(b.get("ScheID")));
		});
		return l;
	}

	private Row vacRow(Row s) {
		Row v = vaccine(s);
		int m = Integer.parseInt(v.get("VacAgeMonth"));
		return row("ScheID", s.get("ScheID"), "BBID", s.get("BBID"), "VGShortName", v.get("VGShortName"), "VGName", v.get("VGName"),
			"VGDesc", v.get("VGDesc"), "VacDate", fmt(s.get("VacDate")), "VacStatus", s.get("VacStatus"), "VacAgeMonth", String.valueOf(m),
			"DosStr", v.get("Dose") + "/" + v.get("TotalDose"), "TotalDosStr", "Dose " + v.get("Dose") + " of " + v.get("TotalDose"),
			"AgeStr", m == 0 ? "At birth" : monthLabel(m));
	}

	private Row sche(Api.P p, Row me) {
		Row s = t("sche").get(p.s("pScheID"));
		if (s == null || api.access(t("baby").get(s.get("BBID")), me.get("ID")) == 0) throw err("This vaccination is no longer scheduled.");
		return s;
	}

	private List<Row> vacSummary(Api.P p) {
		Row b = api.baby(p, api.auth(p), 4);
		List<Row> l = schedule(b.get("BBID"));
		l.sort((x, y) -> Long.compare(num(x.get("VacDate")), num(y.get("VacDate"))));
		long now = System.currentTimeMillis();
		int done = 0;
		Row prev = null, next = null;
		for (Row s : l) {
			boolean isDone = "2".equals(s.get("VacStatus"));
			if (isDone) done++;
			if (isDone || num(s.get("VacDate")) < now) prev = s;
			else if (next == null) next = s;
		}
		Row pv = prev == null ? null : vacRow(prev), nx = next == null ? null : vacRow(next);
		return one("BBID", b.get("BBID"), "VacSummary", done + " of " + l.size() + " vaccinations done",
			"VacPrevDate", pv == null ? "" : pv.get("VacDate"), "VacPrevTxt", pv == null ? "" : pv.get("VGName") + " (" + pv.get("TotalDosStr") + ")",
			"VacNextDate", nx == null ? "" : nx.get("VacDate"), "VacNextTxt", nx == null ? "" : nx.get("VGName") + " (" + nx.get("TotalDosStr") + ")");
	}

	private Row rdr(Api.P p, Row me) {
		Row r = t("rdr").get(p.s("pRdrID"));
		if (r == null || t("sche").get(r.get("ScheID")) == null || api.access(t("baby").get(t("sche").get(r.get("ScheID")).get("BBID")), me.get("ID")) == 0)
			throw err("This reminder no longer exists.");
		return r;
	}

	private List<Row> rdrSet(Row r, Api.P p) {
		r.put("RdrTitle", p.s("pRdrTitle"));
		for (String f : new String[] {"RdrDay", "RdrHour", "RdrMin"}) r.put(f, String.valueOf(Math.max(0, p.i("p" + f, 0))));
		return ok(r.get("RdrID"));
	}

	private Row rdrRow(Row r, Row s) {
		long at = num(s.get("VacDate")) - ((Long.parseLong(r.get("RdrDay")) * 24 + Long.parseLong(r.get("RdrHour"))) * 60 + Long.parseLong(r.get("RdrMin"))) * 60000L;
		return row("RdrID", r.get("RdrID"), "ScheID", r.get("ScheID"), "RdrTitle", r.get("RdrTitle"), "RdrDay", r.get("RdrDay"),
			"RdrHour", r.get("RdrHour"), "RdrMin", r.get("RdrMin"), "RdrDateTime", fmt(at), "DateStr", fmtDay(at));
	}

	// ---- awards and points ------------------------------------------------------------------------

	private List<Row> pointAdd(Api.P p) {
		Row me = api.auth(p);
		Row act = st.refRow("activities", "ActID", p.s("pActID"));
		if (act == null) throw err("Unknown activity.");
		String bb = p.s("pBBID").equals("0") ? "" : p.s("pBBID");
		Row w = null;
		for (Row x : t("award").where("ActID", act.get("ActID")))
			if (me.get("ID").equals(x.get("MemID")) && bb.equals(x.get("BBID"))) w = x;
		if (w == null) w = t("award").add(row("MemID", me.get("ID"), "BBID", bb, "ActID", act.get("ActID"), "Times", "0", "AwardDate", ""));
		w.put("Times", String.valueOf(num(w.get("Times")) + 1));
		if (!w.get("AwardDate").isEmpty() || num(w.get("Times")) < num(act.get("ActMinTimes"))) return ok("0");
		w.put("AwardDate", now());
		notify(me.get("ID"), "", "0", "You earned the " + act.get("ActName") + " award: " + act.get("ActCongrats"), act.get("ActLogoPath"), "1",
			"18", act.get("ActID"), null);
		return ok("1");
	}

	private List<Row> gameInfo(Row me) {
		long points = 0;
		for (Row w : t("award").where("MemID", me.get("ID"))) {
			Row act = st.refRow("activities", "ActID", w.get("ActID"));
			if (act != null && !w.get("AwardDate").isEmpty()) points += num(act.get("ActPoint"));
		}
		List<Row> levels = st.ref("levels");
		Row lv = levels.get(0);
		for (Row l : levels) if (points >= num(l.get("LvlMinPoint"))) lv = l;
		long min = num(lv.get("LvlMinPoint")), max = num(lv.get("LvlMaxPoint"));
		boolean top = lv == levels.get(levels.size() - 1);
		return one("MemName", me.get("mem_Name"), "MemPhotoPath", me.get("mem_PhotoPath"), "CurLvlID", lv.get("LvlID"),
			"CurLvlTitle", lv.get("LvlTitle"), "CurLvlLogoPath", lv.get("LvlLogoPath"), "CurLvlLogoBorderPath", lv.get("LvlLogoBorderPath"),
			"GamePoint", String.valueOf(points), "CompletePerc", String.valueOf(top ? 100 : (points - min) * 100 / (max - min + 1)),
			"PointToNextLvl", String.valueOf(top ? 0 : max + 1 - points), "result", "1");
	}

	private List<Row> awards(String mem, String bb, String cat) {
		List<Row> out = new ArrayList<>();
		for (Row act : st.ref("activities")) {
			if (!cat.isEmpty() && !cat.equals(act.get("ActCat"))) continue;
			Row w = null;
			for (Row x : t("award").where("ActID", act.get("ActID")))
				if ((mem == null || mem.equals(x.get("MemID"))) && (bb == null || bb.equals(x.get("BBID"))) && (w == null || w.get("AwardDate").isEmpty())) w = x;
			boolean earned = w != null && !w.get("AwardDate").isEmpty();
			out.add(row("AwdID", earned ? w.get("AwdID") : "", "ActID", act.get("ActID"), "ActName", act.get("ActName"),
				"ActShortDesc", act.get("ActShortDesc"), "ActLogoPath", act.get("ActLogoPath"), "AwardDate", earned ? fmt(w.get("AwardDate")) : "",
				"ActCongrats", act.get("ActCongrats"), "ActSuccessDesc", act.get("ActSuccessDesc"), "ActCat", act.get("ActCat"),
				"ActMinTimes", act.get("ActMinTimes"), "ActCurTime", w == null ? "0" : w.get("Times"), "ActPoint", act.get("ActPoint")));
		}
		return out;
	}
}
