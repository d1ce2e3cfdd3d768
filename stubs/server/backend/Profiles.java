// Part of the backend stand-in (see Server): profiles, avatars and passwords (member/profile.php), and the
// region and grade lists that the profile pickers show (itemconfig.php?mod=diqu, mod=nianji).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profiles {
	/** The profile as both profile screens read it, each key with its value while the user has not set it. */
	private static final Object[][] PROFILE = { { "realname", "" }, { "sex", "1" }, { "monolog", "" }, { "ageyear", "0" },
			{ "agemonth", "0" }, { "ageday", "0" }, { "provinceid", "" }, { "cityid", "" }, { "grade", "0" }, { "school", "" },
			{ "course", "" }, { "ide", "" }, { "tag", "" }, { "uploadfiles", JSONObject.NULL }, { "sfrz", "0" } };
	/** What saveprofile keeps: from both sides, then from a parent (usertype 1) and from a teacher (usertype 2). */
	private static final String[] SAVED = { "realname", "sex", "ageyear", "agemonth", "ageday", "provinceid", "cityid", "monolog" };
	private static final String[] PARENT = { "grade" };
	private static final String[] TEACHER = { "school", "course", "ide", "tag" };

	static void register(Server s) {
		final Store store = s.store;
		s.on("member/profile.php?action=profile", req -> {
			JSONObject user = req.user();
			JSONObject data = new JSONObject();
			for (Object[] key : PROFILE) {
				data.put((String) key[0], user.has((String) key[0]) ? user.get((String) key[0]) : key[1]);
			}
			data.put("proname", title(store, "diqu", data.getString("provinceid")));
			data.put("cityname", title(store, "diqu", data.getString("cityid")));
			data.put("gradetitle", title(store, "nianji", data.getString("grade")));
			return data;
		});
		// multipart: a teacher's voice introduction comes as the part uploadfile
		s.on("member/profile.php?action=saveprofile", req -> {
			JSONObject user = req.user();
			for (String[] keys : new String[][] { SAVED, user.getInt("usertype") == 2 ? TEACHER : PARENT }) {
				for (String key : keys) {
					user.put(key, req.get(key));
				}
			}
			if (req.files.containsKey("uploadfile")) {
				user.put("uploadfiles", store.saveFile("voice" + user.getString("userid"), req.files.get("uploadfile"), "amr"));
			}
			req.message = "保存成功";
			return null;
		});
		// multipart: the new avatar comes as the part uploadfile
		s.on("member/profile.php?action=touxiang", req -> {
			JSONObject user = req.user();
			if (!req.files.containsKey("uploadfile")) {
				throw new Server.Refused("请选择头像图片");
			}
			user.put("avatar", store.saveFile("avatar" + user.getString("userid"), req.files.get("uploadfile"), "jpg"));
			req.message = "头像上传成功";
			return new JSONObject().put("avatar", user.getString("avatar"));
		});
		// both passwords come as MD5, as the login sends them
		s.on("member/profile.php?action=xiugaimima", req -> {
			JSONObject user = req.user();
			if (!user.getString("password").equals(req.get("oldpassword"))) {
				throw new Server.Refused("原密码错误");
			}
			user.put("password", req.need("password"));
			req.message = "密码修改成功";
			return null;
		});
		// the provinces (parentid 0) or one province's cities
		s.on("itemconfig.php?mod=diqu", req -> {
			JSONArray rows = new JSONArray();
			for (JSONObject row : store.table("diqu")) {
				if (row.getString("parentid").equals(req.get("parentid"))) {
					rows.put(row);
				}
			}
			return rows;
		});
		s.on("itemconfig.php?mod=nianji", req -> new JSONArray(store.table("nianji")));
	}

	/** The title of a row of the table, null when there is none (the app shows 未设置). */
	private static Object title(Store store, String table, String id) throws Exception {
		JSONObject row = store.find(table, "id", id);
		return row == null ? JSONObject.NULL : row.getString("title");
	}
}
