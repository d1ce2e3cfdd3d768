/*
 * Robolectric tests of the "me" tab for a teacher and for a parent, run against a fresh backend
 * Server. They seed orders and user fields in the server's store and check the counts, names and
 * balance shown in each centre, whether those refresh, and which list each row opens. Other tests
 * cover a reload that fails after the centre is destroyed, a recreated centre with no login, and
 * the teacher profile: editing it with a recorded voice intro through the ShowTest.Microphone
 * shadow and checking which tags are chosen and sent. The statics in versionHelper are shared
 * across tests, so setUp clears the ones the waits depend on.
 */
package com.zyq.ttky;

import static com.zyq.ttky.Harness.text;
import static com.zyq.ttky.Harness.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zyq.ttky.activity.ttkyddlbActivity;
import com.zyq.ttky.activity.ttkyloginActivity;
import com.zyq.ttky.activity.ttkylsgrzlActivity;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.yykplyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import backend.Server;

/** The "me" tab: both centres and the teacher's profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShowTest.Microphone.class)
public class MeTest {
	private Server server;
	/**
	 * The seed row with userid 2; its values are changed in place with put and read back through
	 * the server, as the refresh test relies on.
	 */
	private JSONObject teacher;

	@Before
	public void setUp() throws Exception {
		server = Harness.start();
		// Sets the row's sfrz field to "0" before each test.
		teacher = server.store.find("user", "userid", "2").put("sfrz", "0");
		// loginTeacher waits for the start to fill this static list: an earlier test's tags would pass that wait
		versionHelper.ttkybqlist.clear();
		// A chained assignment that empties all three count strings, so the waits on them cannot
		// pass on an earlier test's values.
		versionHelper.ttkydjdsl = versionHelper.ttkyfwzsl = versionHelper.ttkyddclsl = "";
	}

	@Test
	public void theTeacherCentreShowsTheNameCountsAndBalanceAndRefreshesThem() throws Exception {
		teacher.put("hamoney", "120");
		// Orders in states 2, 9, 9, 5 and 6 give 1 waiting (the 2), 2 in service (the two 9s) and
		// 1 in the last counter; since the parent test's 2, 5, 5 gives 2 there, state 5 is what
		// that counter counts.
		for (String state : new String[] { "2", "9", "9", "5", "6" }) {
			order(state);
		}
		mainActivity main = loginTeacher();
		// the start's load sets the counts one after another: wait for the last, so the first tap shows them all
		Harness.waitFor(() -> "1".equals(versionHelper.ttkyddclsl));
		Harness.click(main, "我的");
		// Runs the work that the tab switch posted before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Opening "me" hides the home panel.
		assertEquals(View.GONE, main.findViewById(R.id.main_home).getVisibility());
		assertEquals("李老师", text(main, R.id.user_ttky_lsgrzx_nc));
		assertEquals("1", text(main, R.id.user_ttky_lsgrzx_ddjdsl));
		assertEquals("2", text(main, R.id.user_ttky_lsgrzx_zzfwsl));
		assertEquals("1", text(main, R.id.user_ttky_lsgrzx_ddclsl));
		assertEquals("120", text(main, R.id.user_ttky_lsgrzx_zhye));
		// The avatar has been decoded into a real bitmap, not just given a placeholder.
		assertNotNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.user_ttky_lsgrzx_tx)).getDrawable()).getBitmap());

		// the teacher accepts the order elsewhere and the balance and name change: the centre shows them once refreshed
		server.store.find("order", "card_zhuangtai", "2").put("card_zhuangtai", "9");
		// With the state-2 order moved to 9, the counts should become 0 waiting and 3 in service,
		// and the balance 150.
		teacher.put("hamoney", "150").put("realname", "李明");
		// Leaving the tab and coming back is what makes the centre fetch again; the wait ends once
		// the new name shows.
		Harness.click(main, "首页");
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_home).getVisibility());
		Harness.click(main, "我的");
		Harness.waitFor(() -> "李明".equals(text(main, R.id.user_ttky_lsgrzx_nc)));
		assertEquals("0", text(main, R.id.user_ttky_lsgrzx_ddjdsl));
		assertEquals("3", text(main, R.id.user_ttky_lsgrzx_zzfwsl));
		assertEquals("150", text(main, R.id.user_ttky_lsgrzx_zhye));

		// The in-service row opens the order list filtered to state "9".
		main.findViewById(R.id.user_ttky_lsgrzx_zzfwlin).performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(ttkyddlbActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("9", list.getStringExtra("state"));
		Harness.noWorkerLeft();
	}

	@Test
	public void aReloadStartedOnPauseThatFailsOnceTheCentreIsGoneShowsTheNetworkError() throws Exception {
		// Builds a second home screen from the logged-in one's intent, so that the test controls
		// its lifecycle.
		ActivityController<mainActivity> home = Robolectric.buildActivity(mainActivity.class, loginTeacher().getIntent()).setup();
		Harness.click(home.get(), "我的");
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch gone = new CountDownLatch(1);
		// The server blocks this request until the latch opens and then fails it, so the failure
		// arrives only after the activity is destroyed.
		server.on("itemconfig.php?mod=dingdan", req -> {
			gone.await();
			throw new IllegalStateException("网络中断");
		});
		// The whole pause, stop and destroy sequence runs while the reload is still blocked on the
		// server.
		home.pause().stop().destroy();
		gone.countDown();
		// Even with the centre gone, the network-error toast is still expected.
		Harness.waitFor(() -> "网络连接错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRestoredTeacherCentreThatFindsNoTeacherLoggedInOpensTheLoginOnAFreshTask() throws Exception {
		ActivityController<mainActivity> home = Robolectric.buildActivity(mainActivity.class, loginTeacher().getIntent()).setup();
		Harness.click(home.get(), "我的");
		shadowOf(Looper.getMainLooper()).idle();
		// the app's process ended in the background: the restored centre finds the login gone
		versionHelper.ttkystrDlrSf = 0;
		home.recreate();
		Intent login;
		// Skips any screens started earlier until it reaches the login screen's intent.
		while (!(login = shadowOf(home.get()).getNextStartedActivity()).getComponent().getClassName().equals(ttkyloginActivity.class.getName())) {
		}
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masks the flags so only NEW_TASK and CLEAR_TASK are checked, and both must be set.
		assertEquals(flags, login.getFlags() & flags);
	}

	@Test
	public void theParentCentreShowsTheNameAndCountsAndTheTabsHideOneAnother() throws Exception {
		// An eight-character name; the centre is expected to show its first six characters,
		// "小明的妈妈王".
		JSONObject parent = server.store.addUser("13844440002", "abc123", 1, "小明的妈妈王女士");
		for (String state : new String[] { "2", "5", "5" }) {
			// The orders are moved to the parent's id, so the parent's centre counts them.
			order(state).put("xs_userid", parent.getString("userid"));
		}
		mainActivity main = Harness.login("13844440002", "abc123");
		Harness.waitFor(() -> "2".equals(versionHelper.ttkyddclsl));
		Harness.click(main, "我的");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小明的妈妈王", text(main, R.id.user_ttky_jzgrzx_nc));
		assertEquals("1", text(main, R.id.user_ttky_jzgrzx_ddjdsl));
		assertEquals("0", text(main, R.id.user_ttky_jzgrzx_zzfwsl));
		// States 5 and 5 give 2 here, while the single 2 gives 1 waiting.
		assertEquals("2", text(main, R.id.user_ttky_jzgrzx_ddclsl));
		// The teacher centre's views are not part of the parent's layout at all.
		assertNull(main.findViewById(R.id.user_ttky_lsgrzx_nc));

		Harness.click(main, "找老师");
		shadowOf(Looper.getMainLooper()).idle();
		// Each tab hides the other's panel: the parent centre after "找老师", and the teacher list
		// after "我的".
		assertFalse(main.findViewById(R.id.user_ttky_jzgrzx_nc).isShown());
		Harness.click(main, "我的");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.user_ttky_jzgrzx_nc).isShown());
		assertFalse(main.findViewById(R.id.user_ttky_zls_list).isShown());

		main.findViewById(R.id.user_ttky_jzgrzx_ddgl).performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(ttkyddlbActivity.class.getName(), list.getComponent().getClassName());
		// The parent's order-management row opens the list with state "0".
		assertEquals("0", list.getStringExtra("state"));
		Harness.noWorkerLeft();
	}

	@Test
	public void editsTheTeacherProfileWithAVoiceIntroductionAndTheValuesStay() throws Exception {
		mainActivity main = loginTeacher();
		ttkylsgrzlActivity zl = openTeacherProfile(main);
		type(zl, R.id.user_ttky_lsgrzl_xm, "李明");
		zl.findViewById(R.id.user_ttky_lsgrzl_nv).performClick();
		zl.findViewById(R.id.user_ttky_lsgrzl_ls).performClick();
		zl.findViewById(R.id.user_ttky_lsgrzl_csrq).performClick();
		AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(1995, 6, 9);
		// DatePicker months count from 0, so month 6 becomes July and the field later reads
		// 1995-07-09.
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		zl.findViewById(R.id.user_ttky_lsgrzl_dq).performClick();
		Activity region = Harness.next(zl);
		// ProfileTest.pick taps a province and then a city, and returnResult hands the picker's
		// result back to the profile screen.
		ProfileTest.pick(region, "广东省");
		ProfileTest.pick(region, "深圳市");
		ProfileTest.returnResult(zl, region);
		type(zl, R.id.user_ttky_lsgrzl_xx, "深圳大学");
		type(zl, R.id.user_ttky_lsgrzl_zy, "英语教育");
		// Starting from 幽默风趣 and 认真负责 chosen, these taps drop 认真负责 and add 耐心细致, which is why
		// "3,1" is saved below.
		Harness.click(zl, "认真负责");
		Harness.click(zl, "耐心细致");
		type(zl, R.id.user_ttky_lsgrzl_zwjs, "发音标准，善于鼓励");
		zl.findViewById(R.id.user_ttky_lsgrzl_yy).performClick();
		yykplyActivity recorder = Harness.next(zl);
		View button = recorder.findViewById(R.id.user_yykply_ly);
		// Holds the record button for 6.5 s of looper time between down and up.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Harness.click(recorder, "保存");
		ProfileTest.returnResult(zl, recorder);
		assertEquals("已完成录音", text(zl, R.id.user_ttky_lsgrzl_yy));
		Harness.click(zl, "保存");
		Harness.waitFor(zl::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3,1", teacher.getString("tag"));
		// The bytes uploaded for the saved file path must equal the file that the shadow
		// microphone wrote.
		assertArrayEquals(Files.readAllBytes(ShowTest.Microphone.lastFile.toPath()), server.store.files.get(teacher.getString("uploadfiles")));
		Harness.noWorkerLeft();

		// Reopening the screen loads the profile again from the server, so every value below has
		// to have been saved.
		ttkylsgrzlActivity again = openTeacherProfile(main);
		assertEquals("李明", text(again, R.id.user_ttky_lsgrzl_xm));
		assertTrue(((RadioButton) again.findViewById(R.id.user_ttky_lsgrzl_nv)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.user_ttky_lsgrzl_ls)).isChecked());
		assertEquals("1995-07-09", text(again, R.id.user_ttky_lsgrzl_csrq));
		assertEquals("广东省  深圳市", text(again, R.id.user_ttky_lsgrzl_dq));
		assertEquals("深圳大学", text(again, R.id.user_ttky_lsgrzl_xx));
		assertEquals("英语教育", text(again, R.id.user_ttky_lsgrzl_zy));
		// The titles come in the grid's own order, not the order in which they were tapped.
		assertEquals("耐心细致,幽默风趣", chosenTags());
		assertEquals("发音标准，善于鼓励", text(again, R.id.user_ttky_lsgrzl_zwjs));
		assertEquals("已完成录音", text(again, R.id.user_ttky_lsgrzl_yy));
	}

	@Test
	public void aTagTappedOnAVisitLeftUnsavedIsNotShownAsChosenNextTime() throws Exception {
		mainActivity main = loginTeacher();
		ttkylsgrzlActivity zl = openTeacherProfile(main);
		Harness.click(zl, "耐心细致");
		Harness.click(zl, "返回");
		openTeacherProfile(main);
		// The tap made before leaving with "返回" is not kept, so the original pair still shows as
		// chosen.
		assertEquals("幽默风趣,认真负责", chosenTags());
	}

	@Test
	public void aTagDroppedAndOneChosenAfterAFailedSaveAreSentAsTheirOwnIds() throws Exception {
		server.store.table("tag").add(new JSONObject().put("id", "13").put("title", "循循善诱"));
		// The saved tags end with a trailing comma and include id 13, the tag added just above.
		teacher.put("tag", "3,13,").put("ageyear", "1995").put("agemonth", "07").put("ageday", "09").put("provinceid", "1")
				.put("cityid", "3").put("uploadfiles", "uploads/voice2.amr");
		ttkylsgrzlActivity zl = openTeacherProfile(loginTeacher());
		List<String> sent = new CopyOnWriteArrayList<String>();
		// Records the tag parameter of each save and then fails it, so the screen stays open for a
		// second attempt.
		server.on("member/profile.php?action=saveprofile", req -> {
			sent.add(req.get("tag"));
			throw new IllegalStateException("网络中断");
		});
		Harness.click(zl, "幽默风趣");
		Harness.click(zl, "保存");
		// Waits until the first save has been sent and its progress dialog has closed before
		// tapping again.
		Harness.waitFor(() -> sent.size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		Harness.click(zl, "耐心细致");
		Harness.click(zl, "保存");
		Harness.waitFor(() -> sent.size() == 2);
		// The first save drops 3 and leaves "13"; the second, made after the failure, keeps that
		// and adds 1, with no trailing comma in either.
		assertEquals(Arrays.asList("13", "13,1"), sent);
	}

	private mainActivity loginTeacher() throws Exception {
		// Logs in with the seed teacher account.
		mainActivity main = Harness.login("13900000002", "123456");
		// Waits until the app's static tag list holds as many entries as the server's tag table.
		Harness.waitFor(() -> versionHelper.ttkybqlist.size() == server.store.table("tag").size());
		return main;
	}

	/** The teacher's profile screen from the "me" tab, its profile loaded. */
	private static ttkylsgrzlActivity openTeacherProfile(mainActivity main) throws Exception {
		Harness.click(main, "我的");
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.user_ttky_lsgrzx_grzllin).performClick();
		ttkylsgrzlActivity zl = Harness.next(main);
		// The name field fills in only once the profile request returns.
		Harness.waitFor(() -> !text(zl, R.id.user_ttky_lsgrzl_xm).isEmpty());
		return zl;
	}

	/** An order of 李老师's in that state, with the keys the order screens read; answers its row. */
	private JSONObject order(String state) throws Exception {
		JSONObject row = new JSONObject();
		// Each row gets bianhao "TT" plus its state, belongs to teacher 2 and student 4, and
		// carries fixed values for the other keys that the order screens read.
		String[][] keys = { { "bianhao", "TT" + state }, { "card_zhuangtai", state }, { "card_zhuangtai_tit", "" },
				{ "card_fukuanshijian", "1700000000" }, { "card_jiedanshijian", "" }, { "card_wanjieshijian", "" },
				{ "card_quxiaoshijian", "" }, { "card_tongyishijian", "" }, { "ls_userid", "2" }, { "ls_name", "李老师" },
				{ "xs_userid", "4" }, { "xs_name", "刘家长" }, { "changjing", "2" }, { "changjingname", "英语" },
				{ "buy_danjia", "100" }, { "buy_shuliang", "1" }, { "buy_zongjia", "100" }, { "buy_keshi", "1" },
				{ "card_miaoshu", "" }, { "timeline", "1700000000" } };
		for (String[] key : keys) {
			row.put(key[0], key[1]);
		}
		// insert puts the row into the order table, keyed by its "id" field, and returns it, so
		// callers can change it further.
		return server.store.insert("order", "id", row);
	}

	/** The titles of the tags the grid shows as chosen. */
	private static String chosenTags() {
		StringBuilder titles = new StringBuilder();
		for (Map<String, Object> tag : versionHelper.ttkybqlist) {
			// A tag counts as chosen when its check value is "1"; the titles are joined by commas
			// in list order.
			if ("1".equals(tag.get("check"))) {
				titles.append(titles.length() > 0 ? "," : "").append(tag.get("title"));
			}
		}
		return titles.toString();
	}
}
