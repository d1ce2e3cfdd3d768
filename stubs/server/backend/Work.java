// Part of the backend stand-in (see Server): teachers' verification, courses and money.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Work {
	/** Order states that were paid and not cancelled or refused. */
	static final List<String> PAID = Arrays.asList("2", "9", "5", "6");

	static void register(Server s) {
		final Store store = s.store;

		// verification: one row per user and kind in table "auth"; jujue is empty until a review
		// rejects it, and the user's flag (sfrz, zsrz, jnrz) stays "0" until a review passes it
		s.on("member/auth.php?action=shiming", req -> {
			JSONObject row = auth(store, req.user(), "shiming");
			if (row == null) {
				throw new Server.Refused("您还没有提交实名认证");
			}
			return pick(row, "jujue", "cardname", "cardnum", "cardzhengmian", "cardbeimian");
		});
		s.on("member/auth.php?action=shangchuanshiming", req -> {
			JSONObject user = req.user();
			String name = req.need("username");
			String card = req.need("usercard");
			if (!req.files.containsKey("uploadfile_1") || !req.files.containsKey("uploadfile_2")) {
				throw new Server.Refused("请上传身份证正反面照片");
			}
			JSONObject row = submit(store, user, "shiming", "sfrz");
			row.put("cardname", name);
			row.put("cardnum", card);
			row.put("cardzhengmian", photo(store, user, req.files.get("uploadfile_1")));
			row.put("cardbeimian", photo(store, user, req.files.get("uploadfile_2")));
			req.message = "提交成功，请等待审核";
			return null;
		});
		s.on("member/auth.php?action=shenfenzheng", req -> {
			JSONObject row = auth(store, req.user(), "zhengshu");
			return row == null ? slots(new JSONObject(), 1) : pick(row, "jujue", "uploadfile_1", "title_1");
		});
		s.on("member/auth.php?action=shangchuanshenfen", req -> {
			JSONObject user = req.user();
			String title = req.need("title_1");
			if (!req.files.containsKey("uploadfile")) {
				throw new Server.Refused("请上传证书照片");
			}
			JSONObject row = submit(store, user, "zhengshu", "zsrz");
			row.put("uploadfile_1", photo(store, user, req.files.get("uploadfile")));
			row.put("title_1", title);
			req.message = "提交成功，请等待审核";
			return null;
		});
		s.on("member/auth.php?action=skillinfo", req -> {
			JSONObject row = auth(store, req.user(), "jineng");
			return row == null ? slots(new JSONObject(), 3) : pick(row, "jujue", "uploadfile_1", "title_1", "uploadfile_2",
					"title_2", "uploadfile_3", "title_3");
		});
		// the skills upload: uploadfile_1..3 with title_1..3, packed from 1
		s.on("member/auth.php", req -> {
			JSONObject user = req.user();
			if (!req.files.containsKey("uploadfile_1")) {
				throw new Server.Refused("请至少选择一张技能认证图片");
			}
			JSONObject row = slots(submit(store, user, "jineng", "jnrz"), 3);
			for (int i = 1; i <= 3 && req.files.containsKey("uploadfile_" + i); i++) {
				row.put("uploadfile_" + i, photo(store, user, req.files.get("uploadfile_" + i)));
				row.put("title_" + i, req.get("title_" + i));
			}
			req.message = "提交成功，请等待审核";
			return null;
		});

		// courses: every subject, youxiao "1" once the teacher has published it (table "course")
		s.on("member/fabukecheng.php?action=changjinglist", req -> {
			JSONObject user = req.user();
			JSONArray rows = new JSONArray();
			for (JSONObject subject : store.table("changjing")) {
				JSONObject course = course(store, user, subject.getString("id"));
				JSONObject row = pick(subject, "id", "title");
				row.put("youxiao", course == null ? "0" : course.getString("youxiao"));
				rows.put(row);
			}
			return rows;
		});
		s.on("member/fabukecheng.php?action=changjing", req -> {
			JSONObject course = course(store, req.user(), req.get("changjing"));
			if (course == null) {
				throw new Server.Refused("该课程尚未发布");
			}
			JSONObject data = pick(course, "fuwushiduan", "qishishiduan", "jieshushiduan");
			data.put("dankecheng", course.getString("jgdjk"));
			data.put("qitianbao", course.getString("jgqtb"));
			data.put("banyuebao", course.getString("jgbyb"));
			return data;
		});
		s.on("member/fabukecheng.php?action=fabu", req -> {
			JSONObject user = req.user();
			JSONObject subject = store.find("changjing", "id", req.get("changjing"));
			if (subject == null) {
				throw new Server.Refused("课程不存在");
			}
			String[] prices = { req.get("dankecheng"), req.get("qitianbao"), req.get("banyuebao") };
			for (String price : prices) {
				if (!price.matches("\\d{1,6}")) {
					throw new Server.Refused("请正确填写价格，价格为不小于0的整数");
				}
			}
			String type = req.get("fuwushiduan");
			String start = req.get("qishishiduan");
			String end = req.get("jieshushiduan");
			if (type.equals("2")) {
				if (!start.matches("\\d+") || !end.matches("\\d+") || Integer.parseInt(start) < 5 || Integer.parseInt(end) > 23
						|| Integer.parseInt(start) >= Integer.parseInt(end)) {
					throw new Server.Refused("服务时段限制为5-23点之间，且开始时间须早于结束时间");
				}
			} else if (type.equals("1")) {
				start = "0";
				end = "0";
			} else {
				throw new Server.Refused("请选择服务时段");
			}
			JSONObject course = course(store, user, subject.getString("id"));
			if (course == null) {
				course = new JSONObject();
				course.put("userid", user.getString("userid"));
				course.put("changjing", subject.getString("id"));
				course.put("changjingname", subject.getString("title"));
				store.insert("course", "id", course);
			}
			course.put("jgdjk", prices[0]);
			course.put("jgqtb", prices[1]);
			course.put("jgbyb", prices[2]);
			course.put("fuwushiduan", type);
			course.put("qishishiduan", start);
			course.put("jieshushiduan", end);
			course.put("youxiao", "1");
			req.message = "发布成功";
			return null;
		});
		s.on("member/other.php?action=updatefreetime", req -> {
			JSONObject user = req.user();
			String freetime = req.get("freetime");
			if (!freetime.equals("0") && !freetime.equals("1")) {
				throw new Server.Refused("参数错误");
			}
			user.put("freetime", freetime);
			req.message = "设置成功";
			return null;
		});

		// money: the bound Alipay account (table "bank"), withdrawals (table "tixian")
		s.on("member/userbank.php?action=mybank", req -> {
			JSONObject user = req.user();
			JSONObject bank = store.find("bank", "userid", user.getString("userid"));
			if (req.get("bankcard").isEmpty()) {
				if (bank == null) {
					throw new Server.Refused("您还没有绑定支付宝账号");
				}
				req.message = "您已绑定支付宝账号" + bank.getString("bankcard");
				return pick(bank, "username", "usercard", "bankcard");
			}
			String name = req.need("username");
			String card = req.need("usercard");
			if (!user.getString("password").equals(req.get("password"))) {
				throw new Server.Refused("登录密码错误");
			}
			if (bank == null) {
				bank = new JSONObject();
				bank.put("userid", user.getString("userid"));
				store.table("bank").add(bank);
			}
			bank.put("username", name);
			bank.put("usercard", card);
			bank.put("bankcard", req.get("bankcard"));
			req.message = "绑定成功";
			return null;
		});
		s.on("member/caiwu.php", req -> {
			JSONObject user = req.user();
			JSONObject bank = store.find("bank", "userid", user.getString("userid"));
			if (bank == null) {
				throw new Server.Refused("请先绑定支付宝账号");
			}
			store.checkSms(user.getString("username"), "with", req.get("smscode"));
			String money = req.get("money");
			if (!money.matches("\\d{1,9}") || Integer.parseInt(money) < 50) {
				throw new Server.Refused("每次提现金额不能小于50元");
			}
			int balance = Integer.parseInt(user.getString("hamoney"));
			if (Integer.parseInt(money) > balance) {
				throw new Server.Refused("账户余额不足");
			}
			user.put("hamoney", String.valueOf(balance - Integer.parseInt(money)));
			JSONObject row = new JSONObject();
			row.put("userid", user.getString("userid"));
			row.put("tixianyinhang", "支付宝 " + bank.getString("bankcard"));
			row.put("tixianjine", money);
			row.put("timeline", String.valueOf(System.currentTimeMillis() / 1000));
			store.insert("tixian", "id", row);
			req.message = "提现申请已提交";
			return null;
		});
		s.on("member/caiwu.php?action=tixianlist", req -> {
			String userid = req.user().getString("userid");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : store.table("tixian")) {
				if (row.getString("userid").equals(userid)) {
					rows.add(pick(row, "id", "tixianyinhang", "tixianjine", "timeline"));
				}
			}
			return req.page(newestFirst(rows));
		});
		// a parent's spending: their orders that were paid and not cancelled or refused
		s.on("member/caiwu.php?action=xiaofeilist", req -> {
			String userid = req.user().getString("userid");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject order : store.table("order")) {
				if (order.getString("xs_userid").equals(userid) && PAID.contains(order.getString("card_zhuangtai"))) {
					JSONObject row = pick(order, "id", "ls_name", "changjingname", "buy_zongjia");
					row.put("timeline", order.getString("card_fukuanshijian"));
					rows.add(row);
				}
			}
			return req.page(newestFirst(rows));
		});
	}

	static List<JSONObject> newestFirst(List<JSONObject> rows) {
		rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("timeline")).reversed());
		return rows;
	}

	static JSONObject auth(Store store, JSONObject user, String kind) {
		for (JSONObject row : store.table("auth")) {
			if (row.optString("userid").equals(user.optString("userid")) && row.optString("kind").equals(kind)) {
				return row;
			}
		}
		return null;
	}

	/** The user's row of that kind, made or kept, pending a review again. */
	static JSONObject submit(Store store, JSONObject user, String kind, String flag) throws Exception {
		JSONObject row = auth(store, user, kind);
		if (row == null) {
			row = new JSONObject();
			row.put("userid", user.getString("userid"));
			row.put("kind", kind);
			store.table("auth").add(row);
		}
		row.put("jujue", "");
		user.put(flag, "0");
		return row;
	}

	/** Empty photo slots uploadfile_1..n and title_1..n, and no rejection. */
	static JSONObject slots(JSONObject row, int n) throws Exception {
		row.put("jujue", "");
		for (int i = 1; i <= n; i++) {
			row.put("uploadfile_" + i, "");
			row.put("title_" + i, "");
		}
		return row;
	}

	static String photo(Store store, JSONObject user, byte[] bytes) {
		return store.saveFile("auth" + user.optString("userid"), bytes, "jpg");
	}

	static JSONObject course(Store store, JSONObject user, String changjing) {
		for (JSONObject row : store.table("course")) {
			if (row.optString("userid").equals(user.optString("userid")) && row.optString("changjing").equals(changjing)) {
				return row;
			}
		}
		return null;
	}

	static JSONObject pick(JSONObject row, String... keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			out.put(key, row.get(key));
		}
		return out;
	}

}
