// Part of the backend stand-in (see Server): orders and their states. An order (table "order", made by
// goumai in Teachers) goes 1 unpaid -(zhifu)-> 2 awaiting acceptance -(jiedan, teacher)-> 9 in service
// -(wanjie, teacher)-> 5 to confirm -(baocunpingjia, parent)-> 6 done; from 2 the teacher may refuse it
// (jujue -> 4) or the parent cancel it (quxiao -> 3).
package backend;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Orders {
	static void register(Server s) {
		final Store store = s.store;
		// the user's orders (as teacher or as parent) in a state ("0" all), newest first, a teacher's without
		// the unpaid ones (1); each row also carries the teacher's avatar, shown beside the teacher's name ls_name
		s.on("member/order.php?action=liebiao", req -> {
			JSONObject user = req.user();
			String state = req.get("state");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject order : store.table("order")) {
				if (order.getString(side(user)).equals(user.getString("userid"))
						&& (state.equals("0") || state.equals(order.getString("card_zhuangtai")))
						&& !(user.getInt("usertype") == 2 && order.getString("card_zhuangtai").equals("1"))) {
					JSONObject row = copy(order);
					row.put("avatar", store.find("user", "userid", order.getString("ls_userid")).getString("avatar"));
					rows.add(row);
				}
			}
			rows.sort(Comparator.comparingInt((JSONObject row) -> row.optInt("id")).reversed());
			return req.page(rows);
		});
		// one order for either of its sides, with the counterpart's avatar and chat name (username)
		s.on("member/order.php?action=xiangqing", req -> {
			JSONObject user = req.user();
			JSONObject order = mine(store, user, req.get("id"));
			String counterpart = order.getString(side(user).equals("ls_userid") ? "xs_userid" : "ls_userid");
			JSONObject other = store.find("user", "userid", counterpart);
			JSONObject data = copy(order);
			data.put("avatar", other.getString("avatar"));
			data.put("username", other.getString("username"));
			return data;
		});
		s.on("member/order.php?action=jiedan", req -> {
			step(store, req, 2, "2", "9", "card_jiedanshijian");
			req.message = "已接受订单";
			return null;
		});
		s.on("member/order.php?action=jujue", req -> {
			step(store, req, 2, "2", "4", "card_quxiaoshijian");
			req.message = "已拒绝订单";
			return null;
		});
		s.on("member/order.php?action=quxiao", req -> {
			step(store, req, 1, "2", "3", "card_quxiaoshijian");
			req.message = "订单已取消";
			return null;
		});
		s.on("member/order.php?action=wanjie", req -> {
			step(store, req, 2, "9", "5", "card_wanjieshijian");
			req.message = "订单已完结，等待家长确认";
			return null;
		});
		// the parent agrees that the order is done and rates the teacher, who is then paid the total
		s.on("member/order.php?action=baocunpingjia", req -> {
			JSONObject user = req.user();
			JSONObject order = mine(store, user, req.get("id"));
			String goods = req.get("goods");
			if (!goods.matches("1|0|-1")) {
				throw new Server.Refused("请选择评价类型");
			}
			String[] stars = new String[3];
			for (int i = 0; i < 3; i++) {
				stars[i] = req.get("star_" + (i + 1));
				if (!stars[i].matches("[0-5](\\.\\d+)?") || Double.parseDouble(stars[i]) > 5) {
					throw new Server.Refused("请为老师打分");
				}
			}
			step(store, req, 1, "5", "6", "card_tongyishijian");
			JSONObject rating = new JSONObject();
			rating.put("ls_userid", order.getString("ls_userid"));
			rating.put("xs_userid", order.getString("xs_userid"));
			rating.put("dingdanid", order.getString("id"));
			for (int i = 0; i < 3; i++) {
				rating.put("star_" + (i + 1), stars[i]);
			}
			rating.put("goods", goods);
			rating.put("content", req.get("content"));
			rating.put("timeline", order.getString("card_tongyishijian"));
			store.insert("pingjia", "id", rating);
			JSONObject teacher = store.find("user", "userid", order.getString("ls_userid"));
			teacher.put("hamoney", new BigDecimal(teacher.getString("hamoney")).add(new BigDecimal(order.getString("buy_zongjia"))).toPlainString());
			req.message = "评价成功";
			return null;
		});
	}

	/** The names of the states. */
	static String title(String state) {
		switch (state) {
		case "1":
			return "待付款";
		case "2":
			return "待接单";
		case "9":
			return "正在服务";
		case "5":
			return "待确认";
		case "6":
			return "已完成";
		case "3":
			return "已取消";
		default:
			return "已拒绝";
		}
	}

	/** The order's key that names this user: ls_userid for a teacher, xs_userid for a parent. */
	static String side(JSONObject user) throws Exception {
		return user.getInt("usertype") == 2 ? "ls_userid" : "xs_userid";
	}

	/** The order of that id whose either side is the user, or refused. */
	static JSONObject mine(Store store, JSONObject user, String id) throws Exception {
		JSONObject order = store.find("order", "id", id);
		if (order == null || !(order.getString("ls_userid").equals(user.getString("userid"))
				|| order.getString("xs_userid").equals(user.getString("userid")))) {
			throw new Server.Refused("订单不存在");
		}
		return order;
	}

	/**
	 * Moves the order named by cardid (or id) from one state to the next, for the user on the side that
	 * may take the step (usertype 1 parent, 2 teacher), and sets the step's time.
	 */
	static JSONObject step(Store store, Req req, int usertype, String from, String to, String timeKey) throws Exception {
		JSONObject user = req.user();
		JSONObject order = mine(store, user, req.fields.containsKey("cardid") ? req.get("cardid") : req.get("id"));
		if (user.getInt("usertype") != usertype || !order.getString(side(user)).equals(user.getString("userid"))) {
			throw new Server.Refused(usertype == 2 ? "只有老师可以进行此操作" : "只有家长可以进行此操作");
		}
		if (!order.getString("card_zhuangtai").equals(from)) {
			throw new Server.Refused("订单状态为" + order.getString("card_zhuangtai_tit") + "，不能进行此操作");
		}
		order.put("card_zhuangtai", to);
		order.put("card_zhuangtai_tit", title(to));
		order.put(timeKey, String.valueOf(System.currentTimeMillis() / 1000));
		return order;
	}

	static JSONObject copy(JSONObject row) throws Exception {
		JSONObject copy = new JSONObject();
		for (Iterator<String> keys = row.keys(); keys.hasNext();) {
			String key = keys.next();
			copy.put(key, row.get(key));
		}
		return copy;
	}
}
