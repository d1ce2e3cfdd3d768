// Part of the backend stand-in (see Server): accounts (passport.php, userinfo.php).
package backend;

import org.json.JSONObject;

public class Accounts {
	static void register(Server s) {
		final Store store = s.store;
		s.on("passport.php?mod=loginpost", req -> {
			JSONObject user = store.find("user", "username", req.get("username"));
			if (user == null) {
				throw new Server.Refused("用户不存在");
			}
			if (!user.getString("password").equals(req.get("password"))) {
				throw new Server.Refused("密码错误");
			}
			user.put("logintime", String.valueOf(System.currentTimeMillis() / 1000));
			req.extras.put("userinfo", OldApi.userinfo(user));
			return publicView(user);
		});
		s.on("passport.php?mod=SendSms", req -> {
			req.extras.put("smscode", store.sendSms(req.need("mobile"), req.get("job")));
			req.message = "验证码已发送";
			return null;
		});
		s.on("passport.php?mod=regpost", req -> {
			String mobile = req.need("mobile");
			store.checkSms(mobile, "reg", req.get("smscode"));
			if (store.find("user", "username", mobile) != null) {
				throw new Server.Refused("该手机号已注册");
			}
			JSONObject user = store.addUser(mobile, "", Integer.parseInt(req.need("usertype")), req.get("username"));
			user.put("password", req.need("password"));
			req.message = "注册成功";
			return null;
		});
		s.on("passport.php?mod=forget", req -> {
			String mobile = req.need("mobile");
			store.checkSms(mobile, "forget", req.get("smscode"));
			JSONObject user = store.find("user", "username", mobile);
			if (user == null) {
				throw new Server.Refused("用户不存在");
			}
			user.put("password", req.need("password"));
			req.message = "密码已修改";
			return null;
		});
		s.on("userinfo.php", req -> {
			JSONObject user = store.find("user", "username", req.get("username"));
			if (user == null) {
				throw new Server.Refused("用户不存在");
			}
			JSONObject data = new JSONObject();
			for (String key : new String[] { "realname", "username", "userid", "avatar" }) {
				data.put(key, user.get(key));
			}
			return data;
		});
	}

	/** A user's row as replies show it: everything but the password. */
	static JSONObject publicView(JSONObject user) throws Exception {
		JSONObject view = new JSONObject(user.toString());
		view.remove("password");
		return view;
	}
}
