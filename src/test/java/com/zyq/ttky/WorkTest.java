/*
 * Drives the teacher's verification, course, timetable and finance screens and a parent's spending
 * list end to end under Robolectric, against an in-process backend server that setUp starts fresh
 * for every test. Each test seeds the server's store, logs in through Harness, opens activities
 * directly or by tapping through from a hub, fills fields and fakes camera results, then checks
 * the toast, the rows the store ends up holding and, often, what a reopened screen loads back.
 * Camera shots are simulated by writing a 60-pixel-wide JPEG where the capture intent asks, so
 * isJpeg and shows recognise the test photo by that width alone.
 */
package com.zyq.ttky;

import static com.zyq.ttky.Harness.text;
import static com.zyq.ttky.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zyq.ttky.activity.ttkyglkcActivity;
import com.zyq.ttky.activity.ttkyjnrzActivity;
import com.zyq.ttky.activity.ttkykcxxActivity;
import com.zyq.ttky.activity.ttkylscwzxActivity;
import com.zyq.ttky.activity.ttkyrzszActivity;
import com.zyq.ttky.activity.ttkysfrzActivity;
import com.zyq.ttky.activity.ttkysfzsActivity;
import com.zyq.ttky.activity.ttkyszjlActivity;
import com.zyq.ttky.chat.ShowBigImage;
import com.zyq.ttky.tools.versionHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class WorkTest {
	/**
	 * Login name of the seeded teacher; withdraw also uses it to look up the SMS code the store
	 * recorded under this name plus "|with".
	 */
	private static final String TEACHER = "13900000009";
	/**
	 * Replaced in every setUp, so no store rows or files carry over between tests.
	 */
	private Server server;
	/** A new teacher's user id: no course or verification yet. */
	private String teacher;

	@Before
	public void setUp() throws Exception {
		server = Harness.start();
		// The role argument is 2 here, while parents in the spending tests are added with 1; the
		// returned row's userid is what later store lookups are keyed on.
		teacher = server.store.addUser(TEACHER, "123456", 2, "周老师").getString("userid");
	}

	@Test
	public void submitsTheIdCardWithTwoPhotosAndShowsItPending() throws Exception {
		// Marks the skill check as done in the store before login, so the hub shows skill verified
		// while identity verification stays unverified.
		server.store.find("user", "userid", teacher).put("jnrz", "1");
		Harness.login(TEACHER, "123456");
		Activity hub = Robolectric.buildActivity(ttkyrzszActivity.class).setup().get();
		assertEquals("未认证", text(hub, R.id.user_ttky_rzsz_sfrzzt));
		assertEquals("已认证", text(hub, R.id.user_ttky_rzsz_jnrzzt));
		Activity sfrz = fromHub(hub, R.id.user_ttky_rzsz_sfrzlin);
		// Opening the identity screen with nothing submitted yet raises this prompt.
		toast("您还没有提交实名认证");
		type(sfrz, R.id.user_ttky_sfrz_xm, "王芳");
		type(sfrz, R.id.user_ttky_sfrz_zjhm, "110101199001011234");
		// Front and back of the card each go through their own camera round trip, and both must be
		// stored as the test JPEG.
		takePhoto(sfrz, () -> sfrz.findViewById(R.id.user_ttky_sfrz_scsfzimg).performClick());
		takePhoto(sfrz, () -> sfrz.findViewById(R.id.user_ttky_sfrz_sfzbmimg).performClick());
		Harness.click(sfrz, "提交");
		// Submission runs asynchronously; the screen finishing is the sign that the server
		// accepted it.
		Harness.waitFor(sfrz::isFinishing);
		toast("提交成功，请等待审核");
		JSONObject row = server.store.find("auth", "kind", "shiming");
		assertEquals("王芳", row.getString("cardname"));
		// An empty rejection reason is what marks the record as pending rather than refused.
		assertEquals("", row.getString("jujue"));
		assertTrue(isJpeg(row.getString("cardzhengmian")) && isJpeg(row.getString("cardbeimian")));

		// A fresh instance has to fetch the saved record from the server, so the waits below prove
		// the round trip and not just the fields still typed.
		Activity again = Robolectric.buildActivity(ttkysfrzActivity.class).setup().get();
		Harness.waitFor(() -> text(again, R.id.user_ttky_sfrz_xm).equals("王芳"));
		assertEquals("110101199001011234", text(again, R.id.user_ttky_sfrz_zjhm));
		assertEquals("", text(again, R.id.user_ttky_sfrz_shbtgyy));
		assertTrue(shows(again, R.id.user_ttky_sfrz_scsfzimg) && shows(again, R.id.user_ttky_sfrz_sfzbmimg));
		// Reopening started background loading, so this checks that it has finished before the
		// test ends.
		Harness.noWorkerLeft();
	}

	@Test
	public void submitsTheCertificateAndShowsItPending() throws Exception {
		Harness.login(TEACHER, "123456");
		// Captured before the upload so the check after submitting can prove that posting a
		// certificate photo leaves the cached avatar value untouched.
		String avatar = versionHelper.ttkyyhtx;
		Activity sfzs = fromHub(Robolectric.buildActivity(ttkyrzszActivity.class).setup().get(), R.id.user_ttky_rzsz_zsrzlin);
		// The certificate screen opens with a loading dialog; settle runs queued main-looper work
		// until it closes, without moving the clock.
		settle(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(sfzs, R.id.user_ttky_sfzs_jnmc, "教师资格证");
		takePhoto(sfzs, () -> sfzs.findViewById(R.id.user_ttky_sfzs_img).performClick());
		// The typed name is copied into the label beside the photo once the camera result comes
		// back.
		assertEquals("教师资格证", text(sfzs, R.id.user_ttky_sfzs_mc));
		Harness.click(sfzs, "提交");
		Harness.waitFor(sfzs::isFinishing);
		JSONObject row = server.store.find("auth", "kind", "zhengshu");
		assertEquals("教师资格证", row.getString("title_1"));
		assertTrue(isJpeg(row.getString("uploadfile_1")));
		assertEquals(avatar, versionHelper.ttkyyhtx);

		Activity again = Robolectric.buildActivity(ttkysfzsActivity.class).setup().get();
		Harness.waitFor(() -> text(again, R.id.user_ttky_sfzs_jnmc).equals("教师资格证"));
		assertEquals("", text(again, R.id.user_ttky_sfzs_cwts));
		assertTrue(shows(again, R.id.user_ttky_sfzs_img));
		Harness.noWorkerLeft();
	}

	@Test
	public void aCertificatePhotoWhoseCameraWasCancelledIsNotSubmitted() throws Exception {
		Harness.login(TEACHER, "123456");
		Activity sfzs = fromHub(Robolectric.buildActivity(ttkyrzszActivity.class).setup().get(), R.id.user_ttky_rzsz_zsrzlin);
		settle(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(sfzs, R.id.user_ttky_sfzs_jnmc, "教师资格证");
		sfzs.findViewById(R.id.user_ttky_sfzs_img).performClick();
		// A cancelled camera returns RESULT_CANCELED with no data, so no photo is recorded and
		// submitting must be refused with no zhengshu row stored.
		shadowOf(sfzs).receiveResult(shadowOf(sfzs).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		Harness.click(sfzs, "提交");
		toast("请先完成认证项目");
		assertNull(server.store.find("auth", "kind", "zhengshu"));
	}

	@Test
	public void submitsThreeSkillPhotosViewsOneFullSizeAndShowsThemPending() throws Exception {
		Harness.login(TEACHER, "123456");
		Activity jnrz = fromHub(Robolectric.buildActivity(ttkyrzszActivity.class).setup().get(), R.id.user_ttky_rzsz_jnrzlin);
		settle(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Each skill name is typed before its photo so that name goes with the next free slot;
		// three rounds fill slots 1 to 3 in this order.
		for (String skill : new String[] { "钢琴", "书法", "围棋" }) {
			type(jnrz, R.id.user_ttky_jnrz_jnmc, skill);
			takePhoto(jnrz, () -> Harness.click(jnrz, "拍照"));
		}
		// A fourth photo is refused before the camera opens, so no capture intent is consumed
		// here.
		type(jnrz, R.id.user_ttky_jnrz_jnmc, "象棋");
		Harness.click(jnrz, "拍照");
		toast("最多允许上传3张图片");
		// Slot 2 holds the second skill taken, which shows that slots fill in the order photos
		// were taken.
		assertEquals("书法", text(jnrz, R.id.user_ttky_jnrz_jnmc2));
		// Tapping a filled slot opens the full-size viewer, which must show the same 60-pixel-wide
		// photo.
		jnrz.findViewById(R.id.user_ttky_jnrz_jn2).performClick();
		Activity big = Harness.next(jnrz);
		assertTrue(big instanceof ShowBigImage);
		assertTrue(shows(big, R.id.show_big_image));
		Harness.click(jnrz, "提交");
		Harness.waitFor(jnrz::isFinishing);
		JSONObject row = server.store.find("auth", "kind", "jineng");
		// The store keeps one title per slot under title_1 to title_3, joined here in slot order.
		assertEquals("钢琴书法围棋", row.getString("title_1") + row.getString("title_2") + row.getString("title_3"));
		assertTrue(isJpeg(row.getString("uploadfile_3")));

		Activity again = Robolectric.buildActivity(ttkyjnrzActivity.class).setup().get();
		Harness.waitFor(() -> text(again, R.id.user_ttky_jnrz_jnmc3).equals("围棋"));
		assertEquals("", text(again, R.id.user_ttky_jnrz_shbtgyy));
		assertTrue(shows(again, R.id.user_ttky_jnrz_jn1) && shows(again, R.id.user_ttky_jnrz_jn2) && shows(again, R.id.user_ttky_jnrz_jn3));
		Harness.noWorkerLeft();
	}

	@Test
	public void aCancelledSkillPhotoFillsNoSlot() throws Exception {
		Harness.login(TEACHER, "123456");
		Activity jnrz = fromHub(Robolectric.buildActivity(ttkyrzszActivity.class).setup().get(), R.id.user_ttky_rzsz_jnrzlin);
		settle(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(jnrz, R.id.user_ttky_jnrz_jnmc, "钢琴");
		Harness.click(jnrz, "拍照");
		shadowOf(jnrz).receiveResult(shadowOf(jnrz).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// The cancelled photo leaves slot 1 empty, so the later submit finds no picture and raises
		// the at-least-one-picture toast.
		assertEquals("", text(jnrz, R.id.user_ttky_jnrz_jnmc1));
		Harness.click(jnrz, "提交");
		assertEquals("请至少选择一张技能认证图片提交认证", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setsACoursesPricesAndHours() throws Exception {
		Harness.login(TEACHER, "123456");
		Activity glkc = Robolectric.buildActivity(ttkyglkcActivity.class).setup().get();
		// The course list fills asynchronously, so rows are searched until the subject appears
		// among the laid-out children.
		Harness.waitFor(() -> course(glkc, "数学") != null);
		// A course not yet priced shows ico_choice_2; after saving, the same row switches to
		// ico_choice_1.
		assertEquals(R.drawable.ico_choice_2, icon(course(glkc, "数学")));
		// Kept so the started intent can build the detail screen and so its result can be fed back
		// to the list later.
		ShadowActivity.IntentForResult opened = openCourse(glkc, "数学");
		Activity kcxx = Robolectric.buildActivity(ttkykcxxActivity.class, opened.intent).setup().get();
		assertEquals("数学", text(kcxx, R.id.ttky_kcxx_name));
		type(kcxx, R.id.user_kcxx_djkjiage, "100");
		type(kcxx, R.id.user_kcxx_qtbjiage, "650");
		type(kcxx, R.id.user_kcxx_bybjiage, "1400");
		((View) kcxx.findViewById(R.id.user_ttky_kcxx_fwsd).getParent()).performClick();
		// The first dialog's negative button leads on to a second dialog for choosing hours; this
		// choice is saved as fuwushiduan 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the dismissal and the newly posted hours dialog run before that dialog is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog hours = ShadowAlertDialog.getLatestAlertDialog();
		// Three taps each on btn_jia1 and btn_jian2 move the span to what the label then shows as
		// 8点-20点, stored below as start 8 and end 20.
		for (int i = 0; i < 3; i++) {
			hours.findViewById(R.id.btn_jia1).performClick();
			hours.findViewById(R.id.btn_jian2).performClick();
		}
		hours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("8点-20点", text(kcxx, R.id.user_ttky_kcxx_fwsd));
		Harness.click(kcxx, "保存");
		Harness.waitFor(kcxx::isFinishing);
		toast("发布成功");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		JSONObject saved = server.store.find("course", "userid", teacher);
		// Worked example of the saved row: scene 2, prices 100, 650 and 1400 from the three
		// fields, hours choice 2, span 8 to 20, and valid flag 1, joined with bars.
		assertEquals("2|100|650|1400|2|8|20|1", String.join("|", saved.getString("changjing"), saved.getString("jgdjk"),
				saved.getString("jgqtb"), saved.getString("jgbyb"), saved.getString("fuwushiduan"),
				saved.getString("qishishiduan"), saved.getString("jieshushiduan"), saved.getString("youxiao")));

		// Hands the detail screen's result back to the list as Android would, which should make it
		// reload and flip the row's icon.
		shadowOf(glkc).receiveResult(opened.intent, shadowOf(kcxx).getResultCode(), shadowOf(kcxx).getResultIntent());
		Harness.waitFor(() -> icon(course(glkc, "数学")) == R.drawable.ico_choice_1);
		// Opening the now-priced course again must load the saved prices and span back from the
		// server.
		Activity edit = Robolectric.buildActivity(ttkykcxxActivity.class, openCourse(glkc, "数学").intent).setup().get();
		Harness.waitFor(() -> text(edit, R.id.user_kcxx_djkjiage).equals("100"));
		assertEquals("1400", text(edit, R.id.user_kcxx_bybjiage));
		assertEquals("8点-20点", text(edit, R.id.user_ttky_kcxx_fwsd));
		Harness.noWorkerLeft();
	}

	@Test
	public void marksTheLessonsFullAndNotFull() throws Exception {
		Harness.login(TEACHER, "123456");
		Activity glkc = Robolectric.buildActivity(ttkyglkcActivity.class).setup().get();
		View notFull = glkc.findViewById(R.id.user_ttky_glkc_kswmdh);
		View full = glkc.findViewById(R.id.user_ttky_glkc_ksymdh);
		// The resource a background was created from tells which tab is highlighted: pic_left_lan
		// for not full, pic_right_lan for full.
		assertEquals(R.drawable.pic_left_lan, shadowOf(notFull.getBackground()).getCreatedFromResId());
		full.performClick();
		// The cached flag changes only after the server has answered, and the store's freetime
		// must then agree with it.
		Harness.waitFor(() -> versionHelper.ttkyfreetime.equals("1"));
		assertEquals("1", server.store.find("user", "userid", teacher).getString("freetime"));
		assertEquals(R.drawable.pic_right_lan, shadowOf(full.getBackground()).getCreatedFromResId());
		notFull.performClick();
		Harness.waitFor(() -> versionHelper.ttkyfreetime.equals("0"));
		assertEquals("0", server.store.find("user", "userid", teacher).getString("freetime"));
		assertEquals(R.drawable.pic_left_lan, shadowOf(notFull.getBackground()).getCreatedFromResId());
	}

	@Test
	public void bindsAnAccountWithdrawsAndShowsTheRecord() throws Exception {
		// Gives the teacher a balance of 500 so a 200 withdrawal leaves 300.
		server.store.find("user", "userid", teacher).put("hamoney", "500");
		Harness.login(TEACHER, "123456");
		Activity cwzx = Robolectric.buildActivity(ttkylscwzxActivity.class).setup().get();
		Harness.click(cwzx, "绑定支付宝");
		Activity bdzfb = Harness.next(cwzx);
		settle(() -> !ShadowDialog.getLatestDialog().isShowing());
		bind(bdzfb, "123456");
		Harness.waitFor(bdzfb::isFinishing);
		toast("绑定成功");
		Harness.noWorkerLeft();
		assertEquals("wang@example.com", server.store.find("bank", "userid", teacher).getString("bankcard"));
		// Once an account is bound, the binding screen finishes at once with a toast naming the
		// account instead of showing the form.
		Harness.click(cwzx, "绑定支付宝");
		Activity bound = Harness.next(cwzx);
		Harness.waitFor(bound::isFinishing);
		toast("您已绑定支付宝账号wang@example.com");

		Harness.click(cwzx, "账户提现");
		Activity zhtx = Harness.next(cwzx);
		assertEquals("500", text(zhtx, R.id.user_ttky_zhtx_zhye));
		withdraw(zhtx, "200");
		Harness.waitFor(zhtx::isFinishing);
		toast("提现申请已提交");
		// 500 minus 200 gives 300 both in the store and in the cached balance shown across
		// screens.
		assertEquals("300", server.store.find("user", "userid", teacher).getString("hamoney"));
		assertEquals("300", versionHelper.ttkyzhye);
		Harness.noWorkerLeft();

		Harness.click(cwzx, "提现记录");
		Activity szjl = Harness.next(cwzx);
		// The record list shows the payout account and the amount, found anywhere in the window's
		// view tree.
		Harness.waitFor(() -> texts(szjl.getWindow().getDecorView()).contains("支付宝 wang@example.com"));
		assertTrue(texts(szjl.getWindow().getDecorView()).contains("200"));
	}

	@Test
	public void showsAParentsPaidOrdersAsSpending() throws Exception {
		JSONObject parent = server.store.addUser("13800000009", "abc123", 1, "小明妈妈");
		// Three orders differing in state and payment time; only the state 6 order is expected on
		// the spending list, and the other two must stay hidden.
		order(parent, "6", "数学", "300", "1700000000");
		order(parent, "1", "英语", "90", "");
		order(parent, "3", "美术", "70", "1700000100");
		Harness.login("13800000009", "abc123");
		Activity szjl = Robolectric.buildActivity(ttkyszjlActivity.class).setup().get();
		Harness.waitFor(() -> texts(szjl.getWindow().getDecorView()).contains("数学"));
		List<String> shown = texts(szjl.getWindow().getDecorView());
		assertTrue(shown.contains("王老师") && shown.contains("300"));
		assertFalse(shown.contains("英语") || shown.contains("美术"));
		Harness.noWorkerLeft();
	}

	@Test
	public void spendingLoadsAgainThePageWhoseLoadMoreFailed() throws Exception {
		JSONObject parent = server.store.addUser("13800000009", "abc123", 1, "小明妈妈");
		// Twelve orders with distinct payment times, and so distinct order numbers, give one full
		// page of ten plus two more.
		for (int i = 0; i < 12; i++) {
			order(parent, "6", "数学", "300", String.valueOf(1700000000 + i));
		}
		Harness.login("13800000009", "abc123");
		ttkyszjlActivity szjl = Robolectric.buildActivity(ttkyszjlActivity.class).setup().get();
		ListView list = (ListView) szjl.findViewById(R.id.user_ttky_szjl_pjlist);
		Harness.waitFor(() -> rows(list) == 10);
		String url = versionHelper.strUrl;
		// Nothing listens on port 1, so this load-more request fails; the real address is restored
		// only after its dialog has closed.
		versionHelper.strUrl = "http://127.0.0.1:1/";
		szjl.onLoadMore();
		Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		versionHelper.strUrl = url;
		// The retry must ask for the same second page again, bringing the list to 12 rows rather
		// than skipping or repeating rows.
		szjl.onLoadMore();
		Harness.waitFor(() -> rows(list) == 12);
	}

	@Test
	public void refusesWithdrawalsAndBindingsAndPricesTheServerRejects() throws Exception {
		// A balance of 100 with no bound account, so the withdrawal must be refused before any
		// money moves.
		server.store.find("user", "userid", teacher).put("hamoney", "100");
		Harness.login(TEACHER, "123456");
		Activity cwzx = Robolectric.buildActivity(ttkylscwzxActivity.class).setup().get();
		Harness.click(cwzx, "账户提现");
		Activity zhtx = Harness.next(cwzx);
		withdraw(zhtx, "60");
		toast("请先绑定支付宝账号");
		assertFalse(zhtx.isFinishing());
		assertEquals("100", server.store.find("user", "userid", teacher).getString("hamoney"));
		// Neither the balance nor the tixian table may change when the server refuses.
		assertTrue(server.store.table("tixian").isEmpty());

		Harness.click(cwzx, "绑定支付宝");
		Activity bdzfb = Harness.next(cwzx);
		settle(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The seeded login password is 123456, so this one is refused and no bank row is written.
		bind(bdzfb, "654321");
		toast("登录密码错误");
		assertNull(server.store.find("bank", "userid", teacher));

		// The course screen is built straight from an intent shaped like the one the list sends
		// for a new course.
		Intent course = new Intent().putExtra("isedit", "0").putExtra("kcid", "2").putExtra("kcmc", "数学");
		Activity kcxx = Robolectric.buildActivity(ttkykcxxActivity.class, course).setup().get();
		type(kcxx, R.id.user_kcxx_djkjiage, "");
		((View) kcxx.findViewById(R.id.user_ttky_kcxx_fwsd).getParent()).performClick();
		// The positive choice closes the first dialog without opening the hours dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Harness.click(kcxx, "保存");
		toast("请正确填写价格，价格为不小于0的整数");
		// No progress dialog means the empty price was rejected locally and no save request was
		// sent, which the empty course table confirms.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertNull(server.store.find("course", "userid", teacher));
	}

	/** Fills the binding form with a login password and submits it. */
	private static void bind(Activity bdzfb, String password) {
		type(bdzfb, R.id.user_ttky_bdzfb_zhxm, "王芳");
		type(bdzfb, R.id.user_ttky_bdzfb_sfzhm, "110101199001011234");
		type(bdzfb, R.id.user_ttky_bdzfb_zfbzh, "wang@example.com");
		type(bdzfb, R.id.user_ttky_bdzfb_dlmm, password);
		Harness.click(bdzfb, "绑定");
	}

	/** Asks for the SMS code (the countdown runs once a second), types it with the amount and confirms. */
	private void withdraw(Activity zhtx, String amount) throws Exception {
		// The code request shows a dialog that must close before the countdown is timed.
		Harness.click(zhtx, "获取验证码");
		settle(() -> !ShadowDialog.getLatestDialog().isShowing());
		// 10.5 seconds of looper time runs ten once-a-second ticks and keeps the label check off a
		// tick boundary.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
		assertEquals("重新获取(50)", text(zhtx, R.id.user_ttky_zhtx_cxhq));
		type(zhtx, R.id.user_ttky_zhtx_txje, amount);
		// The code is read from the SMS map the server filled, so the test never depends on a real
		// message.
		type(zhtx, R.id.user_ttky_zhtx_smscode, server.store.sms.get(TEACHER + "|with"));
		Harness.click(zhtx, "确定");
	}

	/** An order of the parent's with 王老师, in table "order" with the keys the order screens read. */
	private void order(JSONObject parent, String state, String subject, String total, String paid) throws Exception {
		JSONObject row = new JSONObject();
		// Payment time doubles as the order-number suffix, for example 1700000000 gives
		// TT1700000000; teacher id, scene and timeline are fixed, and the unit price equals the
		// total because quantity is 1.
		String[][] keys = { { "bianhao", "TT" + paid }, { "card_zhuangtai", state }, { "card_zhuangtai_tit", "" },
				{ "card_fukuanshijian", paid }, { "card_jiedanshijian", "" }, { "card_wanjieshijian", "" },
				{ "card_quxiaoshijian", "" }, { "card_tongyishijian", "" }, { "ls_userid", "1" }, { "ls_name", "王老师" },
				{ "xs_userid", parent.getString("userid") }, { "xs_name", parent.getString("realname") }, { "changjing", "2" },
				{ "changjingname", subject }, { "buy_danjia", total }, { "buy_shuliang", "1" }, { "buy_zongjia", total },
				{ "buy_keshi", "1" }, { "card_miaoshu", "" }, { "timeline", "1699990000" } };
		for (String[] key : keys) {
			row.put(key[0], key[1]);
		}
		// Stored in table "order" with "id" as the key column the insert uses.
		server.store.insert("order", "id", row);
	}

	/**
	 * Taps a hub row and returns the activity that tap started, as reported by Harness.next.
	 */
	private static Activity fromHub(Activity hub, int row) throws Exception {
		hub.findViewById(row).performClick();
		return Harness.next(hub);
	}

	/** Taps what opens the camera, "takes" a small JPEG where the camera was told to put it, and returns. */
	private static void takePhoto(Activity activity, Runnable tap) throws Exception {
		// Looper time is advanced a second before the tap and again before the result, so the
		// screen's posted or delayed work runs first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tap.run();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen picks the output file, so the fake photo is written exactly where the screen
		// will look for it.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The result carries no data intent, so the screen can only find the photo through the
		// output file.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private boolean isJpeg(String path) throws Exception {
		// Decodes the bytes the store saved under this path; a 60-pixel width identifies the test
		// photo, and undecodable bytes make ImageIO.read return null and fail the test.
		return ImageIO.read(new java.io.ByteArrayInputStream(server.store.files.get(path))).getWidth() == 60;
	}

	/** Whether the view shows a photo the size the test took (60 wide). */
	private static boolean shows(Activity activity, int id) {
		Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
		// Any other drawable type, such as a placeholder, counts as not showing the photo.
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 60;
	}

	/** The course list's row that shows this subject, or null. */
	private static View course(Activity glkc, String subject) {
		ListView list = (ListView) glkc.findViewById(R.id.user_ttky_glkc_kclist);
		// Only children currently laid out are searched, so a row scrolled out of view would give
		// null.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.user_ttky_glkcitem_mc)).getText().toString().equals(subject)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static int icon(View row) {
		// Names the resource the status icon was created from, compared with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.user_ttky_glkcitem_zt)).getDrawable()).getCreatedFromResId();
	}

	private static ShadowActivity.IntentForResult openCourse(Activity glkc, String subject) {
		course(glkc, subject).performClick();
		// The click starts the detail screen for a result; the recorded intent and request are
		// returned so the caller can build it.
		return shadowOf(glkc).getNextStartedActivityForResult();
	}

	/** How many rows the list's adapter holds, without its header and footer. */
	private static int rows(ListView list) {
		// Adapter counts include header and footer views, so both are subtracted; this is how the
		// first page is seen as 10 and the full list as 12.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Collects every TextView's text depth-first, each view before its children, so list rows can
	 * be checked without knowing their layout.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	private static void toast(String text) throws Exception {
		// Only the latest toast is compared, so a later toast replaces an earlier one before it
		// can be matched.
		Harness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs what is due on the main looper, without moving its clock, until the condition holds. */
	private static void settle(Callable<Boolean> condition) throws Exception {
		// Gives up after 1500 rounds of about 10 ms, roughly 15 seconds; idle runs only tasks
		// already due, unlike idleFor, which moves the clock forward.
		for (int tries = 0; !condition.call(); tries++) {
			assertTrue("timed out", tries < 1500);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
