// Part of the backend stand-in (see Server): finding teachers, a teacher's page, buying lessons, ratings.
// Tables: "course" (a teacher's published subject: userid, changjing, changjingname, jgdjk, jgqtb, jgbyb,
// fuwushiduan "1" negotiable or "2" from qishishiduan to jieshushiduan, youxiao) and "pingjia" (a rating:
// ls_userid the teacher, xs_userid the parent, dingdanid, star_1..3, goods "1" good "0" neutral "-1" bad,
// content, timeline); orders go to the shared table "order".
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Teachers {
	/** The packages by buy_keshi 1, 2, 3: their price keys in "course" and their names. */
	static final String[] PRICES = { "jgdjk", "jgqtb", "jgbyb" };
	static final String[] PACKAGES = { "单节课", "七天包", "半月包" };

	static void register(Server s) {
		final Store store = s.store;
		// teachers by subject (kemu), sex, free hours (kongyu "0" not full, "1" full; anything else all),
		// sorted by zhuangtai: "1" newest registered, "2" recently logged in
		s.on("user.php", req -> {
			String kemu = req.get("kemu");
			String sex = req.get("sex");
			String kongyu = req.get("kongyu");
			List<JSONObject> teachers = new ArrayList<JSONObject>();
			for (JSONObject user : store.table("user")) {
				if (user.getInt("usertype") != 2 || !(sex.isEmpty() || sex.equals("0") || sex.equals(user.getString("sex")))
						|| (kongyu.equals("0") || kongyu.equals("1")) && !kongyu.equals(user.getString("freetime"))
						|| !(kemu.isEmpty() || kemu.equals("0") || course(store, user.getString("userid"), kemu) != null)) {
					continue;
				}
				teachers.add(user);
			}
			if (req.get("zhuangtai").equals("1")) {
				teachers.sort(Comparator.comparingLong((JSONObject user) -> user.optLong("regtime")).reversed());
			} else if (req.get("zhuangtai").equals("2")) {
				teachers.sort(Comparator.comparingLong((JSONObject user) -> user.optLong("logintime")).reversed());
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject user : teachers) {
				rows.add(row(store, user));
			}
			return req.page(rows);
		});
		// one teacher's page: the profile, the first published course and each published course (kecheng)
		s.on("user.php?mod=zhuye", req -> {
			JSONObject user = store.find("user", "userid", req.get("userid"));
			if (user == null || user.getInt("usertype") != 2) {
				throw new Server.Refused("该老师不存在");
			}
			JSONObject data = new JSONObject();
			for (String key : new String[] { "userid", "username", "realname", "sex", "avatar" }) {
				data.put(key, user.getString(key));
			}
			data.put("monolog", user.optString("monolog"));
			data.put("bqinfo", tags(store, user));
			offer(data, course(store, user.getString("userid"), null));
			JSONArray courses = new JSONArray();
			for (JSONObject course : store.table("course")) {
				if (course.optString("userid").equals(user.getString("userid")) && course.optString("youxiao").equals("1")) {
					courses.put(offer(new JSONObject(), course));
				}
			}
			data.put("kecheng", courses);
			return data;
		});
		// buy_changjing is the course's id, buy_keshi the package (1, 2, 3), buy_shuliang the number
		s.on("member/order.php?action=goumai", req -> {
			JSONObject user = req.user();
			JSONObject course = store.find("course", "id", req.get("buy_changjing"));
			if (course == null || !course.optString("youxiao").equals("1")) {
				throw new Server.Refused("课程不存在");
			}
			int keshi = req.get("buy_keshi").matches("[123]") ? Integer.parseInt(req.get("buy_keshi")) : 0;
			String price = keshi == 0 ? "0" : course.getString(PRICES[keshi - 1]);
			if (!price.matches("[1-9]\\d*")) {
				throw new Server.Refused("请先选择课程套餐");
			}
			if (!req.get("buy_shuliang").matches("[1-9]\\d?")) {
				throw new Server.Refused("购买数量允许值在1-99之间");
			}
			int number = Integer.parseInt(req.get("buy_shuliang"));
			JSONObject teacher = store.find("user", "userid", course.getString("userid"));
			Date now = new Date();
			JSONObject order = new JSONObject();
			order.put("card_zhuangtai", "1");
			order.put("card_zhuangtai_tit", "待付款");
			for (String key : new String[] { "card_fukuanshijian", "card_jiedanshijian", "card_wanjieshijian",
					"card_quxiaoshijian", "card_tongyishijian" }) {
				order.put(key, JSONObject.NULL);
			}
			order.put("ls_userid", teacher.getString("userid"));
			order.put("ls_name", teacher.getString("realname"));
			order.put("xs_userid", user.getString("userid"));
			order.put("xs_name", user.getString("realname"));
			order.put("changjing", course.getString("changjing"));
			order.put("changjingname", course.getString("changjingname"));
			order.put("buy_danjia", price);
			order.put("buy_shuliang", String.valueOf(number));
			order.put("buy_zongjia", String.valueOf(Integer.parseInt(price) * number));
			order.put("buy_keshi", String.valueOf(keshi));
			order.put("card_miaoshu", PACKAGES[keshi - 1]);
			order.put("timeline", String.valueOf(now.getTime() / 1000));
			store.insert("order", "id", order);
			order.put("bianhao", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + order.getString("id"));
			JSONObject data = new JSONObject();
			data.put("dealid", order.getString("id"));
			data.put("orderid", order.getString("id"));
			data.put("bianhao", order.getString("bianhao"));
			data.put("payid", order.getString("bianhao"));
			data.put("money", order.getString("buy_zongjia"));
			return data;
		});
		// the payment confirmation's notice that the billing took the money: the order awaits acceptance
		s.on("member/order.php?action=zhifu", req -> {
			JSONObject user = req.user();
			JSONObject order = store.find("order", "id", req.get("orderid"));
			if (order == null || !order.getString("xs_userid").equals(user.getString("userid"))) {
				throw new Server.Refused("订单不存在");
			}
			if (!order.getString("card_zhuangtai").equals("1")) {
				throw new Server.Refused("该订单已付款");
			}
			order.put("card_zhuangtai", "2");
			order.put("card_zhuangtai_tit", "待接单");
			order.put("card_fukuanshijian", String.valueOf(System.currentTimeMillis() / 1000));
			req.message = "支付成功";
			return null;
		});
		// a teacher's (id) ratings by leibie: "2" all, "1" good, "0" neutral, "-1" bad; newest first;
		// every row carries the summary of all the teacher's ratings
		s.on("pingjia.php", req -> {
			String teacher = req.get("id");
			String leibie = req.get("leibie");
			List<JSONObject> all = ratings(store, teacher);
			double[] sums = new double[3];
			for (JSONObject rating : all) {
				for (int i = 0; i < 3; i++) {
					sums[i] += rating.getDouble("star_" + (i + 1));
				}
			}
			int count = Math.max(all.size(), 1);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject rating : all) {
				if (!leibie.equals("2") && !leibie.equals(rating.getString("goods"))) {
					continue;
				}
				JSONObject parent = store.find("user", "userid", rating.getString("xs_userid"));
				JSONObject row = new JSONObject();
				row.put("id", rating.getString("id"));
				row.put("timeline", rating.getString("timeline"));
				row.put("content", rating.getString("content"));
				row.put("realname", parent.getString("realname"));
				row.put("avatar", parent.getString("avatar"));
				row.put("goods", rating.getString("goods").equals("1") ? "好评" : rating.getString("goods").equals("0") ? "中评" : "差评");
				row.put("zonghe", score((rating.getDouble("star_1") + rating.getDouble("star_2") + rating.getDouble("star_3")) / 3));
				row.put("pj_xingxing", score((sums[0] + sums[1] + sums[2]) / 3 / count));
				row.put("pj_renshu", String.valueOf(all.size()));
				for (int i = 0; i < 3; i++) {
					row.put("pj_star_" + (i + 1), score(sums[i] / count));
				}
				rows.add(row);
			}
			rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("timeline")).reversed());
			return req.page(rows);
		});
	}

	/** A teacher's row in the list, every row with the same keys. */
	static JSONObject row(Store store, JSONObject user) throws Exception {
		String userid = user.getString("userid");
		JSONObject row = new JSONObject();
		row.put("id", userid);
		row.put("userid", userid);
		row.put("avatar", user.getString("avatar"));
		row.put("realname", user.getString("realname"));
		int lessons = 0;
		for (JSONObject order : store.table("order")) {
			if (order.getString("ls_userid").equals(userid) && order.getString("card_zhuangtai").equals("6")) {
				lessons += Integer.parseInt(order.getString("buy_shuliang"));
			}
		}
		row.put("peilianshichang", lessons + "课时");
		row.put("school", user.optString("school"));
		row.put("course", user.optString("course"));
		List<JSONObject> ratings = ratings(store, userid);
		int good = 0;
		for (JSONObject rating : ratings) {
			good += rating.getString("goods").equals("1") ? 1 : 0;
		}
		row.put("goods", String.valueOf(ratings.isEmpty() ? 0 : good * 100 / ratings.size()));
		row.put("bqinfo", tags(store, user));
		String ide = user.optString("ide");
		row.put("ide", ide);
		row.put("shenfen", ide.equals("1") ? "在校生" : ide.equals("2") ? "老师" : "专业人士");
		row.put("shiming", user.optString("sfrz").equals("1") ? "实名认证" : "");
		row.put("zhengshu", user.optString("zsrz").equals("1") ? "证书认证" : "");
		row.put("jineng", user.optString("jnrz").equals("1") ? "技能认证" : "");
		return row;
	}

	/** Puts the course's id (cjid), subject name, prices and service hours into data ("-" with no course). */
	static JSONObject offer(JSONObject data, JSONObject course) throws Exception {
		data.put("cjid", course == null ? "" : course.getString("id"));
		data.put("changjingname", course == null ? "-" : course.getString("changjingname"));
		for (String key : new String[] { "jgdjk", "jgqtb", "jgbyb", "fuwushiduan", "qishishiduan", "jieshushiduan" }) {
			data.put(key, course == null ? "-" : course.getString(key));
		}
		return data;
	}

	/** The titles of the user's tags (ids "1,3,"), joined by commas. */
	static String tags(Store store, JSONObject user) throws Exception {
		StringBuilder titles = new StringBuilder();
		for (String id : user.optString("tag").split(",")) {
			JSONObject tag = store.find("tag", "id", id);
			if (tag != null) {
				titles.append(titles.length() > 0 ? "," : "").append(tag.getString("title"));
			}
		}
		return titles.toString();
	}

	/** The teacher's published course of that subject, or the first one when subject is null. */
	static JSONObject course(Store store, String userid, String subject) {
		for (JSONObject course : store.table("course")) {
			if (course.optString("userid").equals(userid) && course.optString("youxiao").equals("1")
					&& (subject == null || course.optString("changjing").equals(subject))) {
				return course;
			}
		}
		return null;
	}

	static List<JSONObject> ratings(Store store, String teacher) {
		List<JSONObject> ratings = new ArrayList<JSONObject>();
		for (JSONObject rating : store.table("pingjia")) {
			if (rating.optString("ls_userid").equals(teacher)) {
				ratings.add(rating);
			}
		}
		return ratings;
	}

	static String score(double value) {
		return String.format(Locale.ROOT, "%.1f", value);
	}

}
