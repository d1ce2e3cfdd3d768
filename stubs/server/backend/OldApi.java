// Part of the backend stand-in (see Server): the old API (api/mobile/index.php).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class OldApi {
	static final String API = "api/mobile/index.php?action=";

	static void register(Server s) {
		final Store store = s.store;
		// job "reg" for a new mobile, "forget" for a registered one
		s.on(API + "getSendSms", req -> {
			String mobile = req.need("mobile");
			boolean registered = store.find("user", "mobile", mobile) != null;
			if (req.get("job").equals("reg") && registered) {
				throw new Server.Refused(1, "该手机号已注册");
			}
			if (req.get("job").equals("forget") && !registered) {
				throw new Server.Refused(2, "该手机号尚未注册");
			}
			req.extras.put("smscode", store.sendSms(mobile, req.get("job")));
			return null;
		});
		// the password comes as its MD5; utype 1 parent or student, 2 teacher
		s.on(API + "getRegPost", req -> {
			String mobile = req.need("mobile");
			if (store.find("user", "mobile", mobile) != null) {
				throw new Server.Refused(1, "该手机号已注册");
			}
			store.checkSms(mobile, "reg", req.get("smscode"));
			String utype = req.need("utype");
			if (!utype.equals("1") && !utype.equals("2")) {
				throw new Server.Refused("注册身份不正确");
			}
			JSONObject user = store.addUser(mobile, "", Integer.parseInt(utype), req.need("nickname"));
			user.put("password", req.need("password"));
			user.put("sex", req.need("sex"));
			return null;
		});
		s.on(API + "getPasswordForget", req -> {
			String mobile = req.need("mobile");
			JSONObject user = store.find("user", "mobile", mobile);
			if (user == null) {
				throw new Server.Refused("该手机号尚未注册");
			}
			store.checkSms(mobile, "forget", req.get("smscode"));
			user.put("password", req.need("password"));
			return null;
		});
		s.on(API + "getLoginPost", req -> {
			JSONObject user = store.find("user", "username", req.get("username"));
			if (user == null) {
				throw new Server.Refused(-5, "用户不存在");
			}
			if (!user.getString("password").equals(req.get("password"))) {
				throw new Server.Refused(-3, "密码错误");
			}
			req.extras.put("userinfo", userinfo(user));
			return null;
		});
		// the usernames of the user's order counterparts (job "order") or friends (job "friend": rows of
		// table "friend" are {userid, friendid})
		s.on(API + "getMemberFriendList", req -> {
			JSONObject user = signer(req);
			String me = user.getString("userid");
			JSONArray data = new JSONArray();
			Set<String> ids = new LinkedHashSet<String>();
			if (req.get("job").equals("order")) {
				for (JSONObject order : store.table("order")) {
					if (order.optString("ls_userid").equals(me)) {
						ids.add(order.optString("xs_userid"));
					} else if (order.optString("xs_userid").equals(me)) {
						ids.add(order.optString("ls_userid"));
					}
				}
			} else if (req.get("job").equals("friend")) {
				for (JSONObject friend : store.table("friend")) {
					if (friend.optString("userid").equals(me)) {
						ids.add(friend.optString("friendid"));
					}
				}
			} else {
				throw new Server.Refused("未知的列表类型");
			}
			for (String id : ids) {
				JSONObject other = store.find("user", "userid", id);
				if (other != null) {
					data.put(new JSONObject().put("username", other.getString("username")));
				}
			}
			return data;
		});
		// a complaint by the signing user about user touid, of type cptype
		s.on(API + "getComplaintPost", req -> {
			JSONObject user = signer(req);
			String touid = req.need("touid");
			if (store.find("user", "userid", touid) == null) {
				throw new Server.Refused("被投诉的用户不存在");
			}
			JSONObject complaint = new JSONObject();
			complaint.put("userid", user.getString("userid"));
			complaint.put("touid", touid);
			complaint.put("cptype", req.need("cptype"));
			complaint.put("content", req.get("content"));
			complaint.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
			store.insert("complaint", "id", complaint);
			return null;
		});
	}

	/** The old API names the signing user by userid, where the other requests send r1. */
	private static JSONObject signer(Req req) throws Server.Refused {
		req.fields.put("r1", req.get("userid"));
		return req.user();
	}

	/** The user as the old screens read userinfo[0]: "" for what the account has not filled in. */
	static JSONArray userinfo(JSONObject user) throws Exception {
		JSONObject info = new JSONObject();
		for (String key : new String[] { "userid", "usertype", "checkchar", "cityid", "provinceid", "progress", "monolog",
				"birthday", "jobs", "sex", "inorder", "proname", "hamoney", "avatar", "solveorder", "prof", "username", "astro",
				"age", "waitorder", "edu", "cityname", "realname", "specialty", "jobsid", "education", "voicefeel", "mobile",
				"custom_in", "custom_wait", "custom_join", "wait_jobs" }) {
			info.put(key, user.optString(key));
		}
		return new JSONArray().put(info);
	}
}
