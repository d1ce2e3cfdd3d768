/*
 * Checks the find-teacher tab and the screens it leads to: the teacher list, its filters, paging,
 * the home categories, a teacher's page, ratings, chat, complaints and buying. guest() starts the
 * app past its first run with no user, and findTeacher taps the tab and waits for the list view.
 * Rows are read from the adapter that the header and footer wrap, so position 0 is the first data
 * row. listRequests hooks user.php on the server to capture each request's fields and answer an
 * empty list. buyTwoSevenDayPackages is package-visible so other tests can reach the payment
 * screen the same way.
 */
package com.zyq.ttky;

import static com.zyq.ttky.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zyq.folterbar.ExpandTabView;
import com.zyq.ttky.activity.ttkykcgmActivity;
import com.zyq.ttky.activity.ttkyloginActivity;
import com.zyq.ttky.activity.ttkylsgrzyActivity;
import com.zyq.ttky.activity.ttkypjckActivity;
import com.zyq.ttky.activity.ttkyqrfkActivity;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.view.ChatActivity;
import com.zyq.ttky.view.tousuActivity;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.widget.XListView;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class TeacherTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = Harness.start();
	}

	@Test
	public void findTeacherTabListsTheTeachers() throws Exception {
		mainActivity home = guest();
		XListView list = findTeacher(home);
		// The store holds three teachers before any are added.
		Harness.waitFor(() -> names(list).size() == 3);
		// The tab's list replaces the home content.
		assertEquals(View.GONE, home.findViewById(R.id.main_home).getVisibility());
		View row = row(list, 0);
		assertEquals("王老师", text(row, R.id.user_ttky_zlsitem_nc));
		assertEquals("北京师范大学", text(row, R.id.user_ttky_zlsitem_xxmc));
		// The major is shown after a " / " separator.
		assertEquals(" / 数学与应用数学", text(row, R.id.user_ttky_zlsitem_zymc));
		assertEquals("50%", text(row, R.id.user_ttky_zlsitem_hpl));
		assertEquals("耐心细致", text(row, R.id.user_ttky_zlsitem_bq1));
		assertEquals("经验丰富", text(row, R.id.user_ttky_zlsitem_bq2));
		assertEquals("老师", text(row, R.id.user_ttky_zlsitem_rz1));
		assertEquals("实名认证", text(row, R.id.user_ttky_zlsitem_rz2));
		assertEquals(View.GONE, row.findViewById(R.id.user_ttky_zlsitem_rz4).getVisibility());
		assertNotNull(((ImageView) row.findViewById(R.id.user_ttky_zlsitem_tx)).getDrawable());
		// 张老师 has one tag: the recycled row shows it and none of 王老师's
		View recycled = rows(list).getView(2, row, list);
		// The recycled row shows the one tag and clears the second to "" instead of keeping 经验丰富.
		assertEquals("认真负责", text(recycled, R.id.user_ttky_zlsitem_bq1));
		assertEquals("", text(recycled, R.id.user_ttky_zlsitem_bq2));

		// Going back to the home tab hides the list again.
		home.findViewById(R.id.main_tab_sy).performClick();
		Harness.waitFor(() -> home.findViewById(R.id.main_home).getVisibility() == View.VISIBLE
				&& !list.isShown());
	}

	@Test
	public void filterTitlesAreSentAsTheirIds() throws Exception {
		// Hooked before the app starts, so the first request is captured too.
		List<Map<String, String>> sent = listRequests();
		mainActivity home = guest();
		findTeacher(home);
		Harness.waitFor(() -> sent.size() == 1);
		// The unfiltered first request sends kongyu "2", page "1" and the other fields empty.
		assertEquals(request("", "", "2", "", "1"), sent.get(0));
		choose(home, 0, "英语");
		Harness.waitFor(() -> sent.size() == 2);
		choose(home, 1, "女");
		Harness.waitFor(() -> sent.size() == 3);
		choose(home, 2, "最新注册");
		Harness.waitFor(() -> sent.size() == 4);
		choose(home, 3, "课程未满");
		Harness.waitFor(() -> sent.size() == 5);
		// 女 goes out as sex "2" and 英语 as kemu "3": ids, not titles.
		assertEquals(request("2", "3", "0", "1", "1"), sent.get(4));
		choose(home, 3, "全部");
		Harness.waitFor(() -> sent.size() == 6);
		// Only tab 3's choice changed, and only kongyu moved: 课程未满 sent "0" and 全部 sends "", while
		// zhuangtai stays "1".
		assertEquals(request("2", "3", "", "1", "1"), sent.get(5));
	}

	@Test
	public void filtersStillApplyOnceTheTabsViewIsCreatedAgain() throws Exception {
		List<Map<String, String>> sent = listRequests();
		mainActivity home = guest();
		findTeacher(home);
		Harness.waitFor(() -> sent.size() == 1);
		FragmentManager fm = home.getSupportFragmentManager();
		Fragment zls = fm.findFragmentById(R.id.main_content);
		// Detaching and attaching rebuilds the fragment's view, and the rebuilt view asks for the
		// list again.
		fm.beginTransaction().detach(zls).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(zls).commit();
		fm.executePendingTransactions();
		Harness.waitFor(() -> sent.size() == 2);
		choose(home, 1, "女");
		Harness.waitFor(() -> sent.size() == 3);
		// After the rebuild, choosing 女 still sends sex "2" with the default kongyu "2".
		assertEquals(request("2", "", "2", "", "1"), sent.get(2));
	}

	@Test
	public void loadMoreAppendsTheNextPage() throws Exception {
		for (int i = 0; i < 9; i++) {
			// Adds mobiles 13900000100 to 13900000108, so with the three teachers already there
			// the list holds 12: a page of ten, then two more.
			server.store.addUser("1390000010" + i, "123456", 2, "新老师" + i);
		}
		mainActivity home = guest();
		XListView list = findTeacher(home);
		Harness.waitFor(() -> names(list).size() == 10);
		footer(list).performClick();
		Harness.waitFor(() -> names(list).size() == 12);
		assertEquals("新老师8", names(list).get(11));
		// The next page is empty: the footer returns to 加载更多 and the count stays 12.
		footer(list).performClick();
		Harness.waitFor(() -> "加载更多".equals(text(footer(list), R.id.xlistview_footer_text)));
		assertEquals(12, names(list).size());
	}

	@Test
	public void homeCategoryOpensTheTabOnItsSubject() throws Exception {
		// a subject whose id (8) is not its place in the subject list, with its home category and 王老师's course
		server.store.table("changjing").add(new JSONObject().put("id", "8").put("title", "物理"));
		// Copied through toString so the original first category is left unchanged; the copy gets
		// id 8.
		server.store.table("fenlei").add(new JSONObject(server.store.table("fenlei").get(0).toString()).put("id", "8").put("title", "物理辅导"));
		// A copy of 王老师's course in subject 8, so exactly one teacher teaches it.
		server.store.insert("course", "id", new JSONObject(server.store.find("course", "userid", "1").toString()).put("changjing", "8"));
		mainActivity home = guest();
		GridView categories = (GridView) home.findViewById(R.id.main_kemu);
		// Category 1 opens the tab on 数学, which lists two teachers.
		category(categories, 1).performClick();
		Harness.waitFor(() -> home.findViewById(R.id.user_ttky_zls_list) != null);
		XListView list = (XListView) home.findViewById(R.id.user_ttky_zls_list);
		ExpandTabView tabs = (ExpandTabView) home.findViewById(R.id.user_ttky_zls_filterbar);
		Harness.waitFor(() -> names(list).equals(Arrays.asList("王老师", "张老师")));
		assertEquals("数学", tabs.getTitle(0));
		// The subject handed over from the home screen is cleared once it has been used.
		assertEquals("", versionHelper.ttkystrzlskmfromzy);

		home.findViewById(R.id.main_tab_sy).performClick();
		// Category 4 is the added one; the tab shows 物理 even though its id 8 is not its place in
		// the list.
		category(categories, 4).performClick();
		Harness.waitFor(() -> names(list).equals(Arrays.asList("王老师")) && list.isShown());
		assertEquals("物理", tabs.getTitle(0));
	}

	@Test
	public void teacherPageShowsTheTeacherAndTheCourse() throws Exception {
		mainActivity home = guest();
		// Position 2 is 张老师.
		ttkylsgrzyActivity page = openTeacher(home, 2);
		assertEquals("张老师", text(page, R.id.user_ttky_lsgrzy_nc));
		assertEquals("男", text(page, R.id.user_ttky_lsgrzy_xb));
		assertEquals("认真负责", text(page, R.id.user_ttky_lsgrzy_bq));
		assertEquals("喜欢和孩子一起读书写作。", text(page, R.id.user_ttky_lsgrzy_js));
		assertEquals("语文", text(page, R.id.user_ttky_lsgrzy_kcmc));
		assertEquals("60", text(page, R.id.user_ttky_lsgrzy_djkjg));
		assertEquals("0", text(page, R.id.user_ttky_lsgrzy_qtbjg));
		assertEquals("800", text(page, R.id.user_ttky_lsgrzy_bybjg));
		assertEquals("9点-18点", text(page, R.id.user_ttky_lsgrzy_fwsd));
		assertNotNull(((ImageView) page.findViewById(R.id.user_ttky_lsgrzy_tx)).getDrawable());
	}

	@Test
	public void ratingsShowUnderEachTab() throws Exception {
		mainActivity home = guest();
		ttkylsgrzyActivity page = openTeacher(home, 0);
		Harness.click(page, "查看评价");
		ttkypjckActivity ratings = Harness.next(page);
		XListView list = (XListView) ratings.findViewById(R.id.user_ttky_pjck_pjlist);
		Harness.waitFor(() -> rows(list).getCount() == 4);
		assertEquals("3.6分", text(ratings, R.id.user_ttky_pjck_pjzf));
		assertEquals("共4人评价", text(ratings, R.id.user_ttky_pjck_pjrs));
		assertEquals("3.5分", text(ratings, R.id.user_ttky_pjck_jxxffs));
		assertEquals("3.5分", text(ratings, R.id.user_ttky_pjck_jxtdfs));
		assertEquals("3.8分", text(ratings, R.id.user_ttky_pjck_xysdfs));
		View newest = row(list, 0);
		assertEquals("上课迟到了十分钟", text(newest, R.id.user_ttkypjck_item_pjnr));
		assertEquals("赵家长", text(newest, R.id.user_ttkypjck_item_nc));
		assertEquals("差评", text(newest, R.id.user_ttkypjck_item_pjlb));
		// Expected through the app's own date helper, applied to the newest rating's timeline.
		assertEquals(httpHelper.getDateToString(1718300000), text(newest, R.id.user_ttkypjck_item_pjsj));

		Harness.click(ratings, "好评");
		// Each tab shows only its own ratings, newest first.
		Harness.waitFor(() -> contents(list).equals(Arrays.asList("讲解清楚，作业批改认真", "王老师讲课很耐心，孩子进步很快")));
		Harness.click(ratings, "中评");
		Harness.waitFor(() -> contents(list).equals(Arrays.asList("整体还可以")));
		Harness.click(ratings, "差评");
		Harness.waitFor(() -> contents(list).equals(Arrays.asList("上课迟到了十分钟")));
		Harness.click(ratings, "全部");
		Harness.waitFor(() -> rows(list).getCount() == 4);
		// The total count stays 4 after filtering.
		assertEquals("共4人评价", text(ratings, R.id.user_ttky_pjck_pjrs));
		Harness.noWorkerLeft();
	}

	@Test
	public void parentChatsWithTheTeacherAndFilesAComplaintOnlyOnceATypeIsChosen() throws Exception {
		server.store.addUser("13800000103", "123456", 1, "陈家长");
		ttkylsgrzyActivity page = openTeacher(Harness.login("13800000103", "123456"), 1);
		Harness.click(page, "聊天");
		ChatActivity chat = Harness.next(page);
		// The chat is addressed by the teacher's mobile number.
		assertEquals("13900000002", chat.getIntent().getStringExtra("userId"));
		Harness.click(page, "投诉");
		tousuActivity complaint = Harness.next(page);
		int toasts = ShadowToast.shownToastCount();
		Harness.click(complaint, "提交");
		// Submitting with no type chosen shows a single empty toast, leaves the screen open and
		// stores nothing.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("", ShadowToast.getTextOfLatestToast());
		assertFalse(complaint.isFinishing());
		assertNull(shadowOf(complaint).getNextStartedActivity());
		assertTrue(server.store.table("complaint").isEmpty());
		// This type is stored as cptype "2".
		Harness.click(complaint, "资料不实");
		((EditText) complaint.findViewById(R.id.user_ts_tsnr)).setText("简历上的学校和实际不符");
		Harness.click(complaint, "提交");
		Harness.waitFor(complaint::isFinishing);
		Harness.noWorkerLeft();
		JSONObject row = server.store.table("complaint").get(0);
		assertEquals("2", row.getString("touid"));
		assertEquals("2", row.getString("cptype"));
		assertEquals("简历上的学校和实际不符", row.getString("content"));
		// The complaint is filed under the logged-in parent's userid.
		assertEquals(server.store.find("user", "username", "13800000103").getString("userid"), row.getString("userid"));
	}

	@Test
	public void parentBuysTwoLessonsOfAPackageOfTheChosenCourseAndTheOrderStaysUnpaid() throws Exception {
		server.store.addUser("13800000101", "123456", 1, "陈家长");
		ttkylsgrzyActivity page = openTeacher(Harness.login("13800000101", "123456"), 2);
		Harness.click(page, "切换课程");
		// Item 1 switches the page to the 数学 course, whose qtbjg price is 450.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("数学", text(page, R.id.user_ttky_lsgrzy_kcmc));
		assertEquals("450", text(page, R.id.user_ttky_lsgrzy_qtbjg));
		ttkykcgmActivity buy = buyTwoSevenDayPackages(page);
		assertEquals("张老师", text(buy, R.id.user_ttky_kcgm_nc));
		assertEquals("可以协商", text(buy, R.id.user_ttky_kcgm_fwsd));
		assertEquals("2", text(buy, R.id.user_ttky_kcgm_gmsl));
		// 2 × 450 shows as "900.0", while the order stores "900".
		assertEquals("900.0", text(buy, R.id.user_ttky_kcgm_zjg));
		ttkyqrfkActivity confirm = Harness.next(buy);
		JSONObject order = server.store.table("order").get(0);
		// A new order is stored as "1", unpaid.
		assertEquals("1", order.getString("card_zhuangtai"));
		assertEquals("3", order.getString("ls_userid"));
		assertEquals("2", order.getString("changjing"));
		assertEquals("2", order.getString("buy_keshi"));
		assertEquals("2", order.getString("buy_shuliang"));
		assertEquals("450", order.getString("buy_danjia"));
		assertEquals("900", order.getString("buy_zongjia"));
		// The confirmation shows the number the server gave the order.
		assertEquals(order.getString("bianhao"), text(confirm, R.id.user_ttky_qrfk_ddbh));
		assertEquals("900元", text(confirm, R.id.user_ttky_qrfk_je));
		Harness.noWorkerLeft();
	}

	@Test
	public void buyingRefusesAnEmptyQuantityAndClosesOnANetworkError() throws Exception {
		server.store.addUser("13800000101", "123456", 1, "陈家长");
		ttkylsgrzyActivity page = openTeacher(Harness.login("13800000101", "123456"), 2);
		Harness.click(page, "购买课程");
		ttkykcgmActivity buy = Harness.next(page);
		buy.findViewById(R.id.user_ttky_kcgm_qtblin).performClick();
		((EditText) buy.findViewById(R.id.user_ttky_kcgm_gmsl)).setText("");
		Dialog before = ShadowDialog.getLatestDialog();
		Harness.click(buy, "立即购买");
		assertEquals("购买数量允许值在1-99之间", ShadowToast.getTextOfLatestToast());
		// No new dialog opened, so nothing was sent.
		assertSame(before, ShadowDialog.getLatestDialog());

		((EditText) buy.findViewById(R.id.user_ttky_kcgm_gmsl)).setText("1");
		server.stop();
		// With the server down, the purchase fails: the screen closes with a network-error toast
		// and no order is stored.
		Harness.click(buy, "立即购买");
		Harness.waitFor(buy::isFinishing);
		assertEquals("网络连接错误，请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.table("order").isEmpty());
	}

	@Test
	public void guestWhoBuysOrChatsIsSentToLogIn() throws Exception {
		mainActivity home = guest();
		ttkylsgrzyActivity page = openTeacher(home, 0);
		Harness.click(page, "购买课程");
		// A guest is sent to log in both for buying and for chatting.
		assertTrue(Harness.next(page) instanceof ttkyloginActivity);
		Harness.click(page, "聊天");
		assertTrue(Harness.next(page) instanceof ttkyloginActivity);
	}

	/** On a teacher's page, buys two seven-day packages of the course shown: answers the purchase screen, which starts the payment confirmation. */
	static ttkykcgmActivity buyTwoSevenDayPackages(Activity page) throws Exception {
		Harness.click(page, "购买课程");
		ttkykcgmActivity buy = Harness.next(page);
		// Chooses the package whose price is qtbjg; 张老师's 语文 course lists it at 0.
		buy.findViewById(R.id.user_ttky_kcgm_qtblin).performClick();
		// Raises the quantity from 1 to 2.
		Harness.click(buy, "＋");
		Harness.click(buy, "立即购买");
		return buy;
	}

	/** Starts the app as a guest (not the first run): answers the home screen. */
	private static mainActivity guest() throws Exception {
		// An empty user id makes this start a guest's.
		versionHelper.ttkystrUserId = "";
		// Built without setup, only to get a context for the preferences.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).get();
		// A saved version marks the app as run before, so the splash skips the guide.
		splash.getSharedPreferences("ttkyuserInfo", 0).edit().putString("version", "1.0").commit();
		return Harness.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
	}

	/** Taps the "find teacher" tab: answers its list. */
	private static XListView findTeacher(mainActivity home) throws Exception {
		home.findViewById(R.id.main_tab_zls).performClick();
		// The list exists only once the tab's fragment has built its view.
		Harness.waitFor(() -> home.findViewById(R.id.user_ttky_zls_list) != null);
		return (XListView) home.findViewById(R.id.user_ttky_zls_list);
	}

	/** Opens the teacher at that position of the list and waits for the page. */
	private static ttkylsgrzyActivity openTeacher(mainActivity home, int position) throws Exception {
		XListView list = findTeacher(home);
		Harness.waitFor(() -> names(list).size() == 3);
		// The list position is one past the header; the id is the data position.
		list.performItemClick(row(list, position), position + 1, position);
		ttkylsgrzyActivity page = Harness.next(home);
		// Waits for the page's data to arrive.
		Harness.waitFor(() -> !text(page, R.id.user_ttky_lsgrzy_nc).isEmpty());
		return page;
	}

	/** Keeps the fields of each teacher-list request, answered with an empty list. */
	private List<Map<String, String>> listRequests() {
		// The handler adds from the server's side while the test reads the size in waitFor.
		List<Map<String, String>> sent = new CopyOnWriteArrayList<Map<String, String>>();
		server.on("user.php", req -> {
			// Copied so later requests cannot change a kept entry.
			sent.add(new HashMap<String, String>(req.fields));
			return new JSONArray();
		});
		return sent;
	}

	/** Opens the filter tab at that index and taps the option. */
	private static void choose(mainActivity home, int tab, String option) {
		((ViewGroup) home.findViewById(R.id.user_ttky_zls_filterbar)).getChildAt(tab).performClick();
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView options = (ListView) popup.getChildAt(0);
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			// Options are compared by equals, so the items are the option titles.
			if (options.getAdapter().getItem(i).equals(option)) {
				options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
				return;
			}
		}
		// Fails the test when the tab has no such option.
		throw new AssertionError("no option " + option);
	}

	/**
	 * Compared by equals with a full copy of a request, so any extra or missing field fails.
	 */
	private static Map<String, String> request(String sex, String kemu, String kongyu, String zhuangtai, String page) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("sex", sex);
		fields.put("kemu", kemu);
		fields.put("kongyu", kongyu);
		fields.put("zhuangtai", zhuangtai);
		fields.put("page", page);
		return fields;
	}

	private static View category(GridView categories, int position) {
		// The grid item's inner view is the one that takes the tap.
		return categories.getAdapter().getView(position, null, categories).findViewById(R.id.user_ttky_zykemuitem);
	}

	/** The adapter's rows, without the list's header and footer. */
	private static ListAdapter rows(ListView list) {
		// Fails if the list's adapter is not wrapped for a header or footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(ListView list, int position) {
		return rows(list).getView(position, null, list);
	}

	private static View footer(ListView list) {
		// The footer is the last view the adapter holds.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Stops at the wrapped adapter's count, so only data rows are named.
		for (int i = 0; i < rows(list).getCount(); i++) {
			names.add(text(row(list, i), R.id.user_ttky_zlsitem_nc));
		}
		return names;
	}

	private static List<String> contents(ListView list) {
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			contents.add(text(row(list, i), R.id.user_ttkypjck_item_pjnr));
		}
		return contents;
	}
}
