/*
 * Robolectric tests of the login, registration and password-reset screens, run against a fresh
 * backend Server from Harness.start for each test. They tap through the screens as a user would,
 * read SMS codes straight from the server's store, and check the user rows saved there, the static
 * login state in versionHelper and the toasts shown. The private helpers chain the screens:
 * guestLogin opens the login screen, startRegistration runs up to the code step,
 * submitRegistration fills in the rest and taps register, and logIn returns whatever screen the
 * login opens.
 */
package com.zyq.ttky;

import static com.zyq.ttky.Harness.text;
import static com.zyq.ttky.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.easemob.chat.EMChatManager;
import com.zyq.ttky.activity.ttkyloginActivity;
import com.zyq.ttky.activity.ttkyzcActivity;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Server;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		// Harness.start stops any earlier server and points versionHelper.strUrl at the new one,
		// so each test sees only the seed data.
		server = Harness.start();
	}

	/**
	 * Registers a parent, then a teacher, checks the countdown, the terms screen and the stored
	 * user rows.
	 */
	@Test
	public void createsAParentAndATeacherAccount() throws Exception {
		ttkyzcActivity zc = startRegistration(guestLogin(), "我是家长/学生", "13822220001");
		// Moves the main looper clock 10.5 s on from where settle left it; the expected label pins
		// how far the resend countdown has run in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
		assertEquals("重新获取(50)", text(zc, R.id.user_ttky_btnhqyzm));
		Harness.click(zc, "《使用协议》");
		Activity terms = Harness.next(zc);
		// The terms screen shows the title and loads the URL that it received as intent extras.
		assertEquals(terms.getIntent().getStringExtra("title"), text(terms, R.id.ttky_webview_title));
		assertEquals(terms.getIntent().getStringExtra("url"), shadowOf((WebView) terms.findViewById(R.id.ttky_webview)).getLastLoadedUrl());
		submitRegistration(zc, "小明妈妈", "abc123");
		Activity login = Harness.next(zc);
		assertTrue(login instanceof ttkyloginActivity);
		// After a successful registration the login screen opens with the new mobile already
		// filled in.
		assertEquals("13822220001", text(login, R.id.user_ttky_login_name));
		JSONObject parent = server.store.find("user", "username", "13822220001");
		// Choosing the parent identity stores usertype 1; the teacher identity below stores 2.
		assertEquals(1, parent.getInt("usertype"));
		assertEquals("小明妈妈", parent.getString("realname"));
		// The server keeps the MD5 of the password, computed by Store.md5, rather than the typed
		// text.
		assertEquals(Store.md5("abc123"), parent.getString("password"));

		// The second registration starts from the login screen that the first one opened.
		zc = startRegistration(login, "我是老师", "13822220002");
		// The nickname row is hidden for teachers, which is why an empty nickname is submitted
		// next.
		assertEquals(View.GONE, zc.findViewById(R.id.user_ttky_zc_nclin).getVisibility());
		submitRegistration(zc, "", "abc123");
		assertTrue(Harness.next(zc) instanceof ttkyloginActivity);
		assertEquals(2, server.store.find("user", "username", "13822220002").getInt("usertype"));
		// Fails if an app worker thread is still parked in Looper.loop after its request has been
		// handled.
		Harness.noWorkerLeft();
	}

	@Test
	public void logsInAsATeacherOnTheLoginScreen() throws Exception {
		JSONObject user = server.store.addUser("13811110002", "abc123", 2, "小明");
		assertTrue(logIn(guestLogin(), "13811110002", "abc123") instanceof mainActivity);
		// A teacher login fills the static user id and identity in versionHelper and logs in to
		// the chat manager with the mobile as its user.
		assertEquals(user.getString("userid"), versionHelper.ttkystrUserId);
		assertEquals(2, versionHelper.ttkystrDlrSf);
		assertEquals("13811110002", EMChatManager.getInstance().getCurrentUser());
		Harness.noWorkerLeft();
	}

	@Test
	public void resetsAForgottenPassword() throws Exception {
		server.store.addUser("13833330001", "oldpass", 1, "王同学");
		Activity login = guestLogin();
		Harness.click(login, "忘记密码");
		Activity wjmm = Harness.next(login);
		type(wjmm, R.id.user_zhmm_sjhm, "13833330001");
		Harness.click(wjmm, "获取验证码");
		// The progress dialog closing marks the moment the code request has completed.
		Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The server keeps each sent code in its sms map, keyed by mobile plus "|forget".
		type(wjmm, R.id.user_zhmm_yzm, server.store.sms.get("13833330001|forget"));
		type(wjmm, R.id.user_zhmm_xmm, "newpass");
		type(wjmm, R.id.user_zhmm_qrmm, "newpass");
		Harness.click(wjmm, "确定");
		Harness.waitFor(wjmm::isFinishing);
		assertEquals(Store.md5("newpass"), server.store.find("user", "username", "13833330001").getString("password"));
		// The login screen is still present behind the finished reset screen, so logging in with
		// the new password is done from it.
		assertTrue(logIn(login, "13833330001", "newpass") instanceof mainActivity);
	}

	@Test
	public void refusesAWrongPasswordMissingOrShortInputAndATakenMobile() throws Exception {
		Activity login = guestLogin();
		// Each row holds a name, a password and the expected toast; the trailing spaces are part
		// of the match. The first row has an empty name, the second a five-character password, and
		// the third relies on the seed data's account.
		String[][] tries = { { "", "123456", "请正确输入账号和密码 " }, { "13900000001", "12345", "请正确输入密码 " },
				{ "13900000001", "654321", "密码错误" } };
		for (String[] attempt : tries) {
			type(login, R.id.user_ttky_login_name, attempt[0]);
			type(login, R.id.user_ttky_login_password, attempt[1]);
			Harness.click(login, "登录");
			Harness.waitFor(() -> attempt[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// None of the refused attempts started another screen or set a user id.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", versionHelper.ttkystrUserId);

		// 13900000002 is the seed teacher account, so registering it is refused as taken.
		ttkyzcActivity zc = startRegistration(login, "我是老师", "13900000002");
		submitRegistration(zc, "", "abc123");
		Harness.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(zc).getNextStartedActivity());
	}

	/** Starts the app with no saved login and opens the "me" tab: the login screen. */
	private Activity guestLogin() throws Exception {
		// Clears the static user id, which would otherwise carry over from an earlier test in the
		// same JVM.
		versionHelper.ttkystrUserId = "";
		// Stores a version and removes the saved password, so the app starts with no saved login.
		RuntimeEnvironment.getApplication().getSharedPreferences("ttkyuserInfo", 0).edit().putString("version", "1.0")
				.remove("userpass").commit();
		mainActivity home = Harness.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
		Harness.click(home, "我的");
		return Harness.next(home);
	}

	/** 创建账号, the identity, the mobile and the code the server sent, the clock held where the code was asked. */
	private ttkyzcActivity startRegistration(Activity login, String identity, String mobile) throws Exception {
		Harness.click(login, "创建账号");
		Activity zcsf = Harness.next(login);
		Harness.click(zcsf, identity);
		ttkyzcActivity zc = Harness.next(zcsf);
		type(zc, R.id.user_ttky_sjhm, mobile);
		Harness.click(zc, "获取验证码");
		// Uses settle rather than waitFor so the looper clock does not move and the countdown
		// stays where it started.
		settle(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Registration codes are keyed by mobile plus "|reg".
		type(zc, R.id.user_ttky_yzm, server.store.sms.get(mobile + "|reg"));
		return zc;
	}

	private void submitRegistration(ttkyzcActivity zc, String nickname, String password) {
		type(zc, R.id.user_ttky_nc, nickname);
		type(zc, R.id.user_ttky_mima, password);
		// The same password goes into both the password and the confirmation fields, so the
		// confirmation check passes.
		type(zc, R.id.user_ttky_qrmm, password);
		Harness.click(zc, "注册");
	}

	private Activity logIn(Activity login, String mobile, String password) throws Exception {
		type(login, R.id.user_ttky_login_name, mobile);
		type(login, R.id.user_ttky_login_password, password);
		Harness.click(login, "登录");
		// Returns whatever screen the tap starts, so callers check its type themselves.
		return Harness.next(login);
	}

	/** Runs what is due on the main looper, without moving its clock, until the condition holds. */
	private static void settle(Callable<Boolean> condition) throws Exception {
		// A wall-clock limit of 15 s, the same limit that Harness.waitFor uses.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idle() runs only the messages already due, unlike idleFor, which advances the clock.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
