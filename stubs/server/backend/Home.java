// Part of the backend stand-in (see Server): the start-up data (app.php, itemconfig.php).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home {
	static void register(Server s) {
		final Store store = s.store;
		s.on("app.php", req -> {
			req.extras.put("gonggao", new JSONArray(store.table("gonggao")));
			req.extras.put("fenlei", new JSONArray(store.table("fenlei")));
			return new JSONArray(store.table("banner"));
		});
		s.on("itemconfig.php?mod=tag", req -> new JSONArray(store.table("tag")));
		s.on("itemconfig.php?mod=changjing", req -> new JSONArray(store.table("changjing")));
		// the counts of the user's orders by state, on the user's side, the balance, the name and the avatar
		s.on("itemconfig.php?mod=dingdan", req -> {
			JSONObject user = store.find("user", "userid", req.get("userid"));
			if (user == null) {
				throw new Server.Refused("用户不存在");
			}
			String side = user.getInt("usertype") == 2 ? "ls_userid" : "xs_userid";
			int[] counts = new int[10];
			for (JSONObject order : store.table("order")) {
				if (order.getString(side).equals(user.getString("userid"))) {
					counts[order.getInt("card_zhuangtai")]++;
				}
			}
			JSONObject data = new JSONObject();
			data.put("daijiedan", String.valueOf(counts[2]));
			data.put("zhengzaifuwu", String.valueOf(counts[9]));
			data.put("daichuli", String.valueOf(counts[5]));
			data.put("hamoney", user.getString("hamoney"));
			data.put("realname", user.getString("realname"));
			data.put("avatar", user.getString("avatar"));
			return data;
		});
	}
}
