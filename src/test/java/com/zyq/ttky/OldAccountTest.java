/*
 * Drives the older account screens under Robolectric against the backend that Harness.start
 * returns: registration from zc0 through zc3, password login and its refusal, login from saved
 * preferences, the zc4 entry, password reset in zhmm, and regActivity's local form. Each test taps
 * views by label or id through Harness and follows each started screen with Harness.next. It then
 * checks two things: the rows the app left in the server's store, and the static session fields on
 * versionHelper. Because those fields are static, setUp blanks the ones that tests later compare
 * against.
 */
package com.zyq.ttky;

import static com.zyq.ttky.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.ljxmwebActivity;
import com.zyq.ttky.view.zc4Activity;
import com.zyq.ttky.view.zcsyxyActivity;
import com.zyq.ttky.view.zhmmActivity;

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

import backend.Server;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class OldAccountTest {
	/**
	 * Read by the tests to fetch SMS codes and to check the user rows the app wrote.
	 */
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = Harness.start();
		// Blanks the static session fields so each test starts with no logged-in user.
		// refusedLoginStaysOnTheLoginScreen expects strUserId still empty, and the saved-account
		// test waits for strDzzlb to turn into a specific list.
		versionHelper.strUserId = "";
		versionHelper.mobile = "";
		versionHelper.strDzzlb = "";
		versionHelper.ttkystrUserId = "";
		versionHelper.ttkycheckchar = "";
	}


	/** The seconds left on zc2's resend button. */
	private static int countdown(Activity zc2) {
		// Keeps only the digits of the button's label, so a label reading n seconds yields n; a
		// label with no digits makes parseInt throw.
		return Integer.parseInt(((TextView) zc2.findViewById(R.id.user_zc2_cxhq)).getText().toString().replaceAll("\\D", ""));
	}

	private static void waitForDialogClosed() throws Exception {
		// Used right after a tap that sends a request, so the next step sees that request's reply
		// already handled.
		Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void registerThroughZc0ToZc3ThenLogInOnTheLoginScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The join page opens as ljxmwebActivity and its 返回 button finishes it, leaving the login
		// screen to start registration from.
		Harness.click(login, "加入我们");
		Activity join = Harness.next(login);
		assertTrue(join instanceof ljxmwebActivity);
		Harness.click(join, "返回");
		assertTrue(join.isFinishing());

		Harness.click(login, "注册");
		Activity zc0 = Harness.next(login);
		Harness.click(zc0, "我是家长");
		Activity zc1 = Harness.next(zc0);
		// The agreement link opens zcsyxyActivity without leaving zc1, so the phone number can
		// still be typed on zc1 afterwards.
		Harness.click(zc1, "注册使用协议");
		assertTrue(Harness.next(zc1) instanceof zcsyxyActivity);
		type(zc1, R.id.user_zc1_sjhm, "13800000011");
		zc1.findViewById(R.id.user_zc1_btnDl).performClick();

		Activity zc2 = Harness.next(zc1);
		// zc2 receives the number typed on zc1 and shows it.
		assertEquals("13800000011", ((TextView) zc2.findViewById(R.id.user_zc2_sjhm)).getText().toString());
		zc2.findViewById(R.id.user_zc2_cxhq).performClick();
		waitForDialogClosed();
		// The main looper's clock is moved by hand. If the countdown reads n after the first
		// second, five more seconds must leave exactly n - 5, one tick per second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int left = countdown(zc2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(left - 5, countdown(zc2));
		// The code is read from the server's SMS map, keyed by phone number and purpose, here reg.
		type(zc2, R.id.user_zc2_yzm, server.store.sms.get("13800000011|reg"));
		type(zc2, R.id.user_zc2_mm, "abc123");
		type(zc2, R.id.user_zc2_qrmm, "abc123");
		zc2.findViewById(R.id.user_zc2_zc).performClick();

		Activity zc3 = Harness.next(zc2);
		type(zc3, R.id.user_zc3_nc, "小明妈妈");
		// One click on the sex control is what makes the stored sex read 1 below.
		zc3.findViewById(R.id.user_zc3_xb).performClick();
		zc3.findViewById(R.id.user_zc3_btnzc).performClick();
		LoginActivity again = Harness.next(zc3);
		JSONObject user = server.store.find("user", "username", "13800000011");
		assertEquals(1, user.getInt("usertype"));
		assertEquals("小明妈妈", user.getString("realname"));
		assertEquals("1", user.getString("sex"));
		// The server keeps the MD5 of the password, as Store.md5 computes it, rather than the
		// password itself.
		assertEquals(Store.md5("abc123"), user.getString("password"));

		type(again, R.id.user_login_name, "13800000011");
		type(again, R.id.user_login_password, "abc123");
		Harness.click(again, "登录");
		assertTrue(Harness.next(again) instanceof mainActivity);
		// After login the session lives in versionHelper: user id, role 1 for this parent, sex and
		// mobile. The chat client is logged in under the phone number, and the plain password is
		// saved in ttkyuserInfo.
		assertEquals(user.getString("userid"), versionHelper.strUserId);
		assertEquals(1, versionHelper.strDlrSf);
		assertEquals("1", versionHelper.sex);
		assertEquals("13800000011", versionHelper.mobile);
		assertEquals("13800000011", EMChatManager.getInstance().getCurrentUser());
		assertEquals("abc123", again.getSharedPreferences("ttkyuserInfo", 0).getString("userpass", ""));
	}

	@Test
	public void refusedLoginStaysOnTheLoginScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The known teacher number with a wrong password; the reply comes back asynchronously, so
		// the toast is awaited rather than read at once.
		type(login, R.id.user_login_name, "13900000001");
		type(login, R.id.user_login_password, "wrong");
		Harness.click(login, "登录");
		Harness.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login starts no screen, sets no user id and saves no password.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", versionHelper.strUserId);
		assertFalse(login.getSharedPreferences("ttkyuserInfo", 0).contains("userpass"));
	}

	@Test
	public void savedAccountLogsInOnTheLoginScreenAndListsOrderCounterparts() throws Exception {
		JSONObject parent = server.store.addUser("13800000013", "abc123", 1, "小华家长");
		// Links this parent to user 1 in an order of state 9. After login, strDzzlb should hold
		// user 1's phone number followed by a comma.
		server.store.insert("order", "id", new JSONObject().put("ls_userid", "1")
				.put("xs_userid", parent.getString("userid")).put("card_zhuangtai", "9"));
		// Saving username and userpass before the screen starts makes LoginActivity log in on its
		// own, with no taps.
		RuntimeEnvironment.getApplication().getSharedPreferences("ttkyuserInfo", 0).edit().putString("username", "13800000013")
				.putString("userpass", "abc123").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(Harness.next(login) instanceof mainActivity);
		Harness.waitFor(() -> "13900000001,".equals(versionHelper.strDzzlb));
		Harness.noWorkerLeft();
	}

	@Test
	public void zc4LogsInThroughTheOldApi() throws Exception {
		// zc4 gets the account and password from Intent extras. 直接进入 logs in as user 1, giving
		// role 2, sex 2 and the name 王老师.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), zc4Activity.class).putExtra("userBh", "13900000001")
				.putExtra("password", "123456");
		zc4Activity zc4 = Robolectric.buildActivity(zc4Activity.class, intent).setup().get();
		Harness.click(zc4, "直接进入");
		assertTrue(Harness.next(zc4) instanceof mainActivity);
		assertEquals("1", versionHelper.strUserId);
		assertEquals(2, versionHelper.strDlrSf);
		assertEquals("2", versionHelper.sex);
		assertEquals("王老师", versionHelper.realname);
	}

	@Test
	public void resetPasswordWithTheTypedPhoneNumber() throws Exception {
		zhmmActivity zhmm = Robolectric.buildActivity(zhmmActivity.class).setup().get();
		// a refused request (a number that is not registered) lets the user ask again at once
		type(zhmm, R.id.user_zhmm_sjhm, "13800000099");
		Harness.click(zhmm, "获取验证码");
		waitForDialogClosed();
		// The second number belongs to user 2, whose code is read from the SMS map under the
		// forget purpose.
		type(zhmm, R.id.user_zhmm_sjhm, "13900000002");
		Harness.click(zhmm, "获取验证码");
		waitForDialogClosed();
		type(zhmm, R.id.user_zhmm_yzm, server.store.sms.get("13900000002|forget"));
		type(zhmm, R.id.user_zhmm_xmm, "654321");
		type(zhmm, R.id.user_zhmm_qrmm, "654321");
		Harness.click(zhmm, "确定");
		// Success finishes zhmm, after which user 2's stored password is the MD5 of the new one.
		Harness.waitFor(zhmm::isFinishing);
		assertEquals(Store.md5("654321"), server.store.find("user", "userid", "2").getString("password"));
	}

	@Test
	public void regActivityStoresItsFormAndClearsItsMessageOnAMismatch() throws Exception {
		regActivity reg = Robolectric.buildActivity(regActivity.class).setup().get();
		// txtZctsxx is the message line; tapping 女 writes the chosen sex into it.
		TextView message = (TextView) reg.findViewById(R.id.txtZctsxx);
		type(reg, R.id.txtsjh, "13800000012");
		type(reg, R.id.txtMm, "abc123");
		type(reg, R.id.txtQrmm, "abc124");
		type(reg, R.id.txtNc, "小红");
		Harness.click(reg, "女");
		assertEquals("女", message.getText().toString());
		// With the confirmation differing, btnZc clears the message, keeps the screen open and
		// saves nothing to userInfo.
		reg.findViewById(R.id.btnZc).performClick();
		SharedPreferences saved = reg.getSharedPreferences("userInfo", 0);
		assertEquals("", message.getText().toString());
		assertFalse(reg.isFinishing());
		assertFalse(saved.contains("username"));

		// A matching confirmation lets the same tap finish the screen and save username, password,
		// sex and nickname in userInfo.
		type(reg, R.id.txtQrmm, "abc123");
		reg.findViewById(R.id.btnZc).performClick();
		assertTrue(reg.isFinishing());
		assertEquals("13800000012", saved.getString("username", ""));
		assertEquals("abc123", saved.getString("userpass", ""));
		assertEquals("女", saved.getString("sex", ""));
		assertEquals("小红", saved.getString("nickname", ""));
	}
}
