// Part of the backend stand-in (see Server): voice shows (the hall, my shows, likes, one show with its
// comments) in tables "xiu" and "xiu_pinglun", and friends (the counterparts of the user's orders).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Shows {
	/** The grades (nianji titles) of each of the hall's grade groups. */
	private static final String[][] GRADE_GROUPS = { { "学前", "一年级", "二年级" }, { "三年级", "四年级", "五年级", "六年级" },
			{ "初一", "初二", "初三" } };

	static void register(Server s) {
		final Store store = s.store;
		try {
			// the seeded shows and voice comments get their voice files
			for (String table : new String[] { "xiu", "xiu_pinglun" }) {
				for (JSONObject row : store.table(table)) {
					int seconds = row.getInt("filelength");
					row.put("uploadfile", seconds == 0 ? "" : store.saveFile(table + row.getString("id"), amr(seconds), "amr"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("seed.json xiu", e);
		}
		// the hall: paixu "" or "0" as posted, "1" newest first, "2" most liked first; grade "" or "0" all
		s.on("xiu.php?mod=list", req -> {
			String viewer = viewer(req);
			String grade = req.get("grade");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject xiu : store.table("xiu")) {
				if (grade.isEmpty() || grade.equals("0") || grade.equals(xiu.optString("grade"))) {
					rows.add(showView(store, xiu, viewer));
				}
			}
			if (req.get("paixu").equals("1")) {
				Collections.sort(rows, (a, b) -> Long.compare(b.optLong("timeline"), a.optLong("timeline")));
			} else if (req.get("paixu").equals("2")) {
				Collections.sort(rows, (a, b) -> a.optInt("zan") != b.optInt("zan") ? b.optInt("zan") - a.optInt("zan")
						: Long.compare(b.optLong("timeline"), a.optLong("timeline")));
			}
			return req.page(rows);
		});
		s.on("xiu.php?mod=zan", req -> {
			String userid = req.need("userid");
			if (store.find("user", "userid", userid) == null) {
				throw new Server.Refused("用户不存在");
			}
			JSONArray zan = show(store, req.need("id")).getJSONArray("zanuser");
			if (liked(zan, userid)) {
				throw new Server.Refused("您已经赞过了");
			}
			zan.put(userid);
			req.message = "点赞成功";
			return null;
		});
		// one show, with its comments beside it
		s.on("xiu.php?mod=xiangqing", req -> {
			JSONObject xiu = show(store, req.need("id"));
			JSONArray comments = new JSONArray();
			for (JSONObject comment : comments(store, xiu.getString("id"))) {
				JSONObject row = person(store, comment.getString("userid"));
				for (String key : new String[] { "id", "content", "filelength", "timeline", "uploadfile" }) {
					row.put(key, comment.getString(key));
				}
				comments.put(row);
			}
			req.extras.put("pinglun", comments);
			return showView(store, xiu, viewer(req));
		});
		s.on("member/xiuchang.php?action=liebiao", req -> {
			String me = req.user().getString("userid");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject xiu : store.table("xiu")) {
				if (xiu.getString("userid").equals(me)) {
					rows.add(0, showView(store, xiu, me));
				}
			}
			return req.page(rows);
		});
		s.on("member/xiuchang.php?action=shanchu", req -> {
			JSONObject xiu = show(store, req.need("id"));
			if (!xiu.getString("userid").equals(req.user().getString("userid"))) {
				throw new Server.Refused("只能删除自己发布的秀场");
			}
			store.table("xiu").remove(xiu);
			store.table("xiu_pinglun").removeAll(comments(store, xiu.getString("id")));
			req.message = "删除成功";
			return null;
		});
		s.on("member/xiuchang.php?action=fabu", req -> {
			JSONObject user = req.user();
			byte[] voice = req.files.get("uploadfile");
			if (voice == null || voice.length == 0) {
				throw new Server.Refused("请先录音");
			}
			JSONObject xiu = new JSONObject();
			xiu.put("userid", user.getString("userid"));
			xiu.put("filelength", String.valueOf(Integer.parseInt(req.need("filelength"))));
			xiu.put("timeline", String.valueOf(System.currentTimeMillis() / 1000));
			xiu.put("grade", gradeGroup(store, user));
			xiu.put("zanuser", new JSONArray());
			xiu.put("uploadfile", store.saveFile("xiu" + user.getString("userid"), voice, "amr"));
			store.insert("xiu", "id", xiu);
			req.message = "发布成功";
			return null;
		});
		s.on("member/friend.php?action=laoshi", req -> friends(store, req, "xs_userid", "ls_userid"));
		s.on("member/friend.php?action=xuesheng", req -> friends(store, req, "ls_userid", "xs_userid"));
	}

	/** A silent AMR-NB file: its header, then 50 frames a second (12.2 kbit/s, 32 bytes a frame). */
	public static byte[] amr(int seconds) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n' }, 0, 6);
		for (int i = 0; i < seconds * 50; i++) {
			out.write(0x3C);
			out.write(new byte[31], 0, 31);
		}
		return out.toByteArray();
	}

	/** The user who signed the request, or "" for a guest. */
	private static String viewer(Req req) throws Exception {
		try {
			return req.user().getString("userid");
		} catch (Server.Refused guest) {
			return "";
		}
	}

	private static JSONObject show(Store store, String id) throws Server.Refused {
		JSONObject xiu = store.find("xiu", "id", id);
		if (xiu == null) {
			throw new Server.Refused("该秀场已删除");
		}
		return xiu;
	}

	private static List<JSONObject> comments(Store store, String id) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject comment : store.table("xiu_pinglun")) {
			if (comment.optString("xiuid").equals(id)) {
				rows.add(comment);
			}
		}
		return rows;
	}

	private static boolean liked(JSONArray zan, String userid) {
		for (int i = 0; i < zan.length(); i++) {
			if (zan.optString(i).equals(userid)) {
				return true;
			}
		}
		return false;
	}

	/** The hall's grade group of a parent's child (nianji title): "1" preschool to grade 2, "2" grades 3 to 6, "3" junior high. */
	private static String gradeGroup(Store store, JSONObject user) {
		JSONObject grade = store.find("nianji", "id", user.optString("grade"));
		for (int group = 0; grade != null && group < GRADE_GROUPS.length; group++) {
			if (Arrays.asList(GRADE_GROUPS[group]).contains(grade.optString("title"))) {
				return String.valueOf(group + 1);
			}
		}
		return "";
	}

	/** Years since the birth date of the profile (ageyear, agemonth, ageday), "" without one. */
	private static String age(JSONObject user) {
		int year = user.optInt("ageyear");
		if (year == 0) {
			return "";
		}
		LocalDate born = LocalDate.of(year, Math.max(1, user.optInt("agemonth")), Math.max(1, user.optInt("ageday")));
		return String.valueOf(Period.between(born, LocalDate.now()).getYears());
	}

	/** Who posted a show or a comment, as the rows show it. */
	private static JSONObject person(Store store, String userid) throws Exception {
		JSONObject user = store.find("user", "userid", userid);
		JSONObject row = new JSONObject();
		row.put("userid", userid);
		row.put("realname", user.optString("realname"));
		row.put("age", age(user));
		row.put("sex", user.getString("sex"));
		row.put("avatar", user.getString("avatar"));
		return row;
	}

	/** A show as every list shows it; dianzan is "1" when the viewer liked it. */
	private static JSONObject showView(Store store, JSONObject xiu, String viewer) throws Exception {
		JSONObject row = person(store, xiu.getString("userid"));
		for (String key : new String[] { "id", "timeline", "filelength", "uploadfile" }) {
			row.put(key, xiu.getString(key));
		}
		row.put("zan", String.valueOf(xiu.getJSONArray("zanuser").length()));
		row.put("pinglun", String.valueOf(comments(store, xiu.getString("id")).size()));
		row.put("dianzan", liked(xiu.getJSONArray("zanuser"), viewer) ? "1" : "0");
		return row;
	}

	/**
	 * The counterparts of the user's orders that were paid (all but state 1), of one subject or of all
	 * ("0"), latest order first; dingdanguanxi is "1" while an order with them runs (2, 9 or 5).
	 */
	private static JSONArray friends(Store store, Req req, String mySide, String otherSide) throws Exception {
		String me = req.user().getString("userid");
		String changjing = req.get("changjing");
		Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
		List<JSONObject> orders = new ArrayList<JSONObject>(store.table("order"));
		Collections.reverse(orders);
		for (JSONObject order : orders) {
			String state = order.optString("card_zhuangtai");
			if (!order.optString(mySide).equals(me) || state.equals("1")
					|| !(changjing.isEmpty() || changjing.equals("0") || changjing.equals(order.optString("changjing")))) {
				continue;
			}
			String other = order.getString(otherSide);
			JSONObject row = rows.get(other);
			if (row == null) {
				JSONObject user = store.find("user", "userid", other);
				row = person(store, other);
				row.put("id", other);
				row.put("username", user.getString("username"));
				row.put("monolog", user.optString("monolog"));
				row.put("xs_name", order.getString("xs_name"));
				row.put("changjingname", order.getString("changjingname"));
				row.put("dingdanguanxi", "0");
				rows.put(other, row);
			} else if (!row.getString("changjingname").contains(order.getString("changjingname"))) {
				row.put("changjingname", row.getString("changjingname") + "、" + order.getString("changjingname"));
			}
			if (state.equals("2") || state.equals("9") || state.equals("5")) {
				row.put("dingdanguanxi", "1");
			}
		}
		return req.page(new ArrayList<JSONObject>(rows.values()));
	}
}
