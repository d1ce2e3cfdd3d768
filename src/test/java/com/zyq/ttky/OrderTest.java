/*
 * Moves orders through their card_zhuangtai states on the order list (ttkyddlbActivity) and the
 * order page (ttkyddnyActivity), acting as either the parent or the teacher. Each test seeds one
 * order row straight into the store with order() and logs in through Harness.login. It then opens
 * the list for a state, taps the first row to reach the page, and taps an action. The row order()
 * returns is the store's own JSONObject, so assertions read the new state and timestamps from it
 * directly. returnTo then feeds the closed screen's result back to the list, and the test waits
 * for the list to reload. Seeded states are 1 (待付款), 2 (待接单), 9 (正在服务) and 5 (待确认). Steps lead to
 * 3 when the parent cancels, 4 when the teacher refuses, 5 when the teacher finishes, 6 when the
 * parent agrees, and 9 when the teacher accepts.
 */
package com.zyq.ttky;

import static com.zyq.ttky.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zhifu.PayService;
import com.zyq.ttky.activity.ttkyddlbActivity;
import com.zyq.ttky.activity.ttkyddnyActivity;
import com.zyq.ttky.activity.ttkyfwwjActivity;
import com.zyq.ttky.activity.ttkylsgrzyActivity;
import com.zyq.ttky.activity.ttkypjckActivity;
import com.zyq.ttky.activity.ttkyqrfkActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * TEACHER logs in as user 1, 王老师, an account the store holds from the start; PARENT is added
	 * in setUp.
	 */
	private static final String PARENT = "13800000201";
	private static final String TEACHER = "13900000001";
	private Server server;
	private JSONObject parent;

	@Before
	public void setUp() throws Exception {
		server = Harness.start();
		// Added with usertype 1, the parent role.
		parent = server.store.addUser(PARENT, "123456", 1, "陈家长");
	}

	@Test
	public void teacherAcceptsThePaidOrderFromAwaitingAcceptance() throws Exception {
		JSONObject order = order("2", "待接单");
		Harness.login(TEACHER, "123456");
		ttkyddlbActivity list = list("2");
		Harness.waitFor(() -> rows(list).getCount() == 1);
		View row = row(list, 0);
		// The row shows the seeded values: the subject, the unit price 500 with 元, and the total
		// 1000.
		assertEquals("待接单", text(row, R.id.user_ttky_ddlbitem_ddzt));
		assertEquals("数学", text(row, R.id.user_ttky_ddlbitem_lb));
		assertEquals("500元", text(row, R.id.user_ttky_ddlbitem_jg));
		assertEquals("1000", text(row, R.id.user_ttky_ddlbitem_sfje));
		assertEquals("查看详情", text(row, R.id.user_ttky_ddlbitem_btn));

		ttkyddnyActivity detail = open(list, "待接单");
		assertEquals("陈家长", text(detail, R.id.user_ttky_ddlbitem_nc));
		assertEquals("订单编号：" + order.getString("bianhao"), text(detail, R.id.user_ttky_ddny_ddbh));
		assertEquals("聊聊", text(detail, R.id.user_ttky_ddlbitem_btn));
		// On the teacher's view of a state-2 order, the cancel control is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.user_ttky_ddny_qxdd).getVisibility());
		Harness.click(detail, "接受订单");
		Harness.waitFor(detail::isFinishing);
		// Accepting moves the order to 9 and stamps card_jiedanshijian with a digits-only time.
		assertEquals("9", order.getString("card_zhuangtai"));
		assertTrue(order.getString("card_jiedanshijian").matches("\\d+"));
		Harness.noWorkerLeft();
		// Once the page's result reaches the list, the state-2 list reloads and is empty.
		returnTo(list, detail);
		Harness.waitFor(() -> rows(list).getCount() == 0);
	}

	@Test
	public void teacherFinishesTheOrderInService() throws Exception {
		JSONObject order = order("9", "正在服务");
		Harness.login(TEACHER, "123456");
		ttkyddlbActivity list = list("9");
		Harness.waitFor(() -> rows(list).getCount() == 1);
		ttkyddnyActivity detail = open(list, "正在服务");
		assertEquals(View.GONE, detail.findViewById(R.id.user_ttky_ddny_jsdd).getVisibility());
		Harness.click(detail, "完结订单");
		Harness.waitFor(detail::isFinishing);
		// Finishing sets result code 2 on the page, and the order becomes 5 with
		// card_wanjieshijian set.
		assertEquals(2, shadowOf(detail).getResultCode());
		assertEquals("5", order.getString("card_zhuangtai"));
		assertTrue(order.getString("card_wanjieshijian").matches("\\d+"));
	}

	@Test
	public void parentAgreesAndTheRatingShowsOnTheTeachersRatings() throws Exception {
		JSONObject order = order("5", "待确认");
		Harness.login(PARENT, "123456");
		ttkyddlbActivity list = list("5");
		Harness.waitFor(() -> rows(list).getCount() == 1);
		ttkyddnyActivity detail = open(list, "待确认");
		assertEquals("王老师", text(detail, R.id.user_ttky_ddlbitem_nc));
		Harness.click(detail, "同意");
		// Agreeing opens the rating form for the same order, showing the teacher's name and the
		// total.
		ttkyfwwjActivity rate = Harness.next(detail);
		assertEquals("王老师", text(rate, R.id.user_ttky_fwwj_nc));
		assertEquals("1000", text(rate, R.id.user_ttky_fwwj_jg));
		((RatingBar) rate.findViewById(R.id.user_ttky_fwwj_jxxf)).setRating(3);
		Harness.click(rate, "中评");
		((EditText) rate.findViewById(R.id.user_ttky_fwwj_pjnr)).setText("讲得清楚，偶尔迟到");
		Harness.click(rate, "发表评价");
		Harness.waitFor(rate::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		Harness.noWorkerLeft();
		assertEquals("6", order.getString("card_zhuangtai"));
		assertTrue(order.getString("card_tongyishijian").matches("\\d+"));
		// After agreement, user 1's hamoney reads 1000, the order's buy_zongjia.
		assertEquals("1000", server.store.find("user", "userid", "1").getString("hamoney"));
		returnTo(list, detail);
		Harness.waitFor(() -> rows(list).getCount() == 0);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ttkypjckActivity.class);
		// Opens user 1's ratings with the extra state set to 2.
		ttkypjckActivity ratings = Robolectric.buildActivity(ttkypjckActivity.class, intent.putExtra("userid", "1").putExtra("state", "2")).setup().get();
		ListView ratingList = (ListView) ratings.findViewById(R.id.user_ttky_pjck_pjlist);
		// Five rows are expected: the rating just posted plus those the store already holds for
		// user 1, with the newest first.
		Harness.waitFor(() -> rows(ratingList).getCount() == 5);
		assertEquals("共5人评价", text(ratings, R.id.user_ttky_pjck_pjrs));
		View newest = row(ratingList, 0);
		assertEquals("讲得清楚，偶尔迟到", text(newest, R.id.user_ttkypjck_item_pjnr));
		assertEquals("中评", text(newest, R.id.user_ttkypjck_item_pjlb));
		assertEquals("陈家长", text(newest, R.id.user_ttkypjck_item_nc));
		// RatingBar holds a float, so the score is compared within 0.05; it reads 4.3, not the 3
		// set on the one bar touched.
		assertEquals(4.3f, ((RatingBar) newest.findViewById(R.id.user_ttkypjck_item_pjfs)).getRating(), 0.05f);
	}

	@Test
	public void ratingWithTheServerDownShowsTheNetworkErrorAndClosesTheForm() throws Exception {
		order("5", "待确认");
		Harness.login(PARENT, "123456");
		ttkyddlbActivity list = list("5");
		Harness.waitFor(() -> rows(list).getCount() == 1);
		ttkyddnyActivity detail = open(list, "待确认");
		Harness.click(detail, "同意");
		ttkyfwwjActivity rate = Harness.next(detail);
		// Stopping the server after the form opens makes the post fail; the form still closes,
		// with the network error toast.
		server.stop();
		Harness.click(rate, "发表评价");
		Harness.waitFor(rate::isFinishing);
		assertEquals("网络连接错误，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void teacherRefusesAnOrderAndDoesNotSeeTheUnpaidOne() throws Exception {
		JSONObject order = order("2", "待接单");
		// A state-1 order with no payment time; the teacher's list for state 0 must show only the
		// paid order.
		order("1", "待付款").put("card_fukuanshijian", JSONObject.NULL);
		Harness.login(TEACHER, "123456");
		ttkyddlbActivity list = list("0");
		Harness.waitFor(() -> rows(list).getCount() == 1);
		ttkyddnyActivity detail = open(list, "待接单");
		Harness.click(detail, "拒绝订单");
		Harness.waitFor(detail::isFinishing);
		assertEquals("4", order.getString("card_zhuangtai"));
		assertTrue(order.getString("card_quxiaoshijian").matches("\\d+"));
		returnTo(list, detail);
		// After refusal the order stays on the state-0 list, shown as 已拒绝.
		Harness.waitFor(() -> text(row(list, 0), R.id.user_ttky_ddlbitem_ddzt).equals("已拒绝"));
	}

	@Test
	public void parentCancelsAnOrderAwaitingAcceptance() throws Exception {
		JSONObject order = order("2", "待接单");
		Harness.login(PARENT, "123456");
		ttkyddlbActivity list = list("2");
		Harness.waitFor(() -> rows(list).getCount() == 1);
		ttkyddnyActivity detail = open(list, "待接单");
		// The parent's view of the same state shows 查看TA on the button and hides the accept
		// control.
		assertEquals("查看TA", text(detail, R.id.user_ttky_ddlbitem_btn));
		assertEquals(View.GONE, detail.findViewById(R.id.user_ttky_ddny_jsdd).getVisibility());
		Harness.click(detail, "取消订单");
		Harness.waitFor(detail::isFinishing);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertEquals("3", order.getString("card_zhuangtai"));
		assertTrue(order.getString("card_quxiaoshijian").matches("\\d+"));
	}

	@Test
	public void unpaidOrderStaysUnpaidUntilTheBillingTakesThePaymentThenTheListReloads() throws Exception {
		Harness.login(PARENT, "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ttkylsgrzyActivity.class).putExtra("userid", "1");
		ttkylsgrzyActivity page = Robolectric.buildActivity(ttkylsgrzyActivity.class, intent).setup().get();
		Harness.waitFor(() -> text(page, R.id.user_ttky_lsgrzy_nc).equals("王老师"));
		// TeacherTest.buyTwoSevenDayPackages creates the order from the teacher's page; the
		// store's first order row is that order.
		Harness.next(TeacherTest.buyTwoSevenDayPackages(page));
		JSONObject order = server.store.table("order").get(0);
		ttkyddlbActivity list = list("0");
		Harness.waitFor(() -> rows(list).getCount() == 1);
		View button = row(list, 0).findViewById(R.id.user_ttky_ddlbitem_btn);
		// An unpaid row offers payment instead of 查看详情.
		assertEquals("立即支付", ((TextView) button).getText().toString());
		button.performClick();
		ttkyqrfkActivity confirm = Harness.next(list);
		assertEquals(order.getString("bianhao"), text(confirm, R.id.user_ttky_qrfk_ddbh));
		assertEquals("1000元", text(confirm, R.id.user_ttky_qrfk_je));
		Harness.click(confirm, "立即支付");
		// The first attempt is not approved by PayService, so the order stays 1 and the page
		// reports the unfinished payment.
		Harness.waitFor(() -> text(confirm, R.id.user_ttky_qrfk_zt).equals("支付未完成，订单尚未付款"));
		assertEquals("1", order.getString("card_zhuangtai"));

		// approveNext makes the following attempt succeed: the page finishes and the order becomes
		// 2 with a payment time.
		PayService.approveNext();
		Harness.click(confirm, "立即支付");
		Harness.waitFor(confirm::isFinishing);
		assertEquals("2", order.getString("card_zhuangtai"));
		assertTrue(order.getString("card_fukuanshijian").matches("\\d+"));
		returnTo(list, confirm);
		Harness.waitFor(() -> text(row(list, 0), R.id.user_ttky_ddlbitem_btn).equals("查看详情"));
		assertEquals("待接单", text(row(list, 0), R.id.user_ttky_ddlbitem_ddzt));
	}

	@Test
	public void stepFromAnotherStateIsRefusedAndTheOrderStays() throws Exception {
		JSONObject order = order("2", "待接单");
		Harness.login(TEACHER, "123456");
		ttkyddlbActivity list = list("2");
		Harness.waitFor(() -> rows(list).getCount() == 1);
		ttkyddnyActivity detail = open(list, "待接单");
		// the parent cancels while the teacher has the order open
		order.put("card_zhuangtai", "3").put("card_zhuangtai_tit", "已取消");
		Harness.click(detail, "接受订单");
		// The server checks the current state before a step. The toast names the state's title,
		// the page stays open and no acceptance time is set.
		Harness.waitFor(() -> "订单状态为已取消，不能进行此操作".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());
		assertEquals("3", order.getString("card_zhuangtai"));
		assertTrue(order.isNull("card_jiedanshijian"));
	}

	/** An order of the parent's for two of 王老师's seven-day packages of 数学, paid and in that state; answers its row. */
	private JSONObject order(String state, String title) throws Exception {
		// All values are strings. bianhao is TT plus the state, for example TT2, and buy_danjia
		// 500 times buy_shuliang 2 gives buy_zongjia 1000.
		JSONObject row = new JSONObject();
		String[][] keys = { { "bianhao", "TT" + state }, { "card_zhuangtai", state }, { "card_zhuangtai_tit", title },
				{ "card_fukuanshijian", "1700000000" }, { "ls_userid", "1" }, { "ls_name", "王老师" },
				{ "xs_userid", parent.getString("userid") }, { "xs_name", "陈家长" }, { "changjing", "2" },
				{ "changjingname", "数学" }, { "buy_danjia", "500" }, { "buy_shuliang", "2" }, { "buy_zongjia", "1000" },
				{ "buy_keshi", "2" }, { "card_miaoshu", "七天包" }, { "timeline", "1700000000" } };
		for (String[] key : keys) {
			row.put(key[0], key[1]);
		}
		// The four step timestamps start as JSON null, so a test can check them with isNull, or
		// after a step with a digits pattern.
		for (String key : new String[] { "card_jiedanshijian", "card_wanjieshijian", "card_quxiaoshijian", "card_tongyishijian" }) {
			row.put(key, JSONObject.NULL);
		}
		return server.store.insert("order", "id", row);
	}

	/** The order list as the "me" fragments open it. */
	private static ttkyddlbActivity list(String state) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ttkyddlbActivity.class).putExtra("state", state);
		return Robolectric.buildActivity(ttkyddlbActivity.class, intent).setup().get();
	}

	/** Taps the first row's button and waits for the order's page to show the state. */
	private static ttkyddnyActivity open(ttkyddlbActivity list, String state) throws Exception {
		// Row 0's view is built by getView each time, so the click goes to a view bound to the
		// list's current first item.
		row(list, 0).findViewById(R.id.user_ttky_ddlbitem_btn).performClick();
		ttkyddnyActivity detail = Harness.next(list);
		// Waiting for the status line makes sure the page has loaded the order before the test
		// taps an action.
		Harness.waitFor(() -> text(detail, R.id.user_ttky_ddny_ddzt).equals("订单状态：" + state));
		return detail;
	}

	/** Hands the list the result of the screen it started, as the system does when the list is back in front. */
	private static void returnTo(ttkyddlbActivity list, Activity closed) {
		// Replays the closed screen's Intent, result code and result data to the list, since the
		// test drives the activities itself.
		shadowOf(list).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	private static ListAdapter rows(Activity list) {
		return rows((ListView) list.findViewById(R.id.user_ttky_ddlb_list));
	}

	private static ListAdapter rows(ListView list) {
		// The list's adapter is a HeaderViewListAdapter; the wrapped adapter counts and builds
		// only the data rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(Activity list, int position) {
		return row((ListView) list.findViewById(R.id.user_ttky_ddlb_list), position);
	}

	private static View row(ListView list, int position) {
		return rows(list).getView(position, null, list);
	}
}
