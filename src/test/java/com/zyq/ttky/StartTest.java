/*
 * Checks how the app starts: a first run goes splash, guide, home, and a later run goes straight
 * home. A saved account is logged in at start and fills versionHelper's statics and the chat
 * session. A wrong password, a locked account, a server that is down or a failed chat login each
 * still reach the home screen, mostly as a guest. Harness.login drives such a start with a saved
 * account. setUp clears the statics that earlier tests leave set.
 */
package com.zyq.ttky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.BannerView;
import com.zyq.ttky.yd.GuideActivity;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		// Each test changes this server's store before the app reads it.
		server = Harness.start();
		// a guest start and the counts the start loads: earlier tests leave their logins' values
		versionHelper.ttkystrUserId = "";
		versionHelper.ttkydjdsl = versionHelper.ttkyfwzsl = versionHelper.ttkyddclsl = "";
	}

	@Test
	public void firstRunShowsTheGuideThenHomeAndLaterGoesStraightHome() throws Exception {
		// Harness.next answers the activity the splash started.
		Activity guide = Harness.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertTrue(guide instanceof GuideActivity);
		Harness.click(guide, "立即体验");
		mainActivity home = Harness.next(guide);
		LinearLayout banner = (LinearLayout) home.findViewById(R.id.main_banner);
		assertTrue(banner.getChildAt(0) instanceof BannerView);
		assertEquals(3, versionHelper.xmsyimages.length);
		ViewPager pages = (ViewPager) banner.findViewById(R.id.banner_vwp);
		// Waits for the banner to reach its third page by itself, so its three images and its
		// auto-scroll are both shown.
		Harness.waitFor(() -> pages.getCurrentItem() == 2);
		assertTrue(((TextView) home.findViewById(R.id.main_gg)).getText().toString().contains("暑期班火热报名中"));
		assertEquals(4, ((GridView) home.findViewById(R.id.main_kemu)).getAdapter().getCount());
		assertEquals("", versionHelper.ttkystrUserId);

		Activity again = Harness.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertTrue(again instanceof mainActivity);
		// On the second start the notice is the joined items, each followed by four spaces.
		assertEquals("暑期班火热报名中    老师认证通过后即可接单    ", ((TextView) again.findViewById(R.id.main_gg)).getText().toString());
	}

	@Test
	public void savedAccountLogsInAtStart() throws Exception {
		// Set on the server row before login, so the login itself must load the balance into
		// ttkyzhye.
		server.store.find("user", "userid", "2").put("hamoney", "88.5");
		Harness.login("13900000002", "123456");
		assertEquals("2", versionHelper.ttkystrUserId);
		assertEquals(2, versionHelper.ttkystrDlrSf);
		assertEquals("李老师", versionHelper.ttkyyhnc);
		// The counts load after login on another thread, hence the wait.
		Harness.waitFor(() -> "0".equals(versionHelper.ttkydjdsl));
		assertEquals("88.5", versionHelper.ttkyzhye);
		// The chat session is opened under the mobile number.
		assertEquals("13900000002", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void refusedSavedPasswordGoesOnAsGuest() throws Exception {
		mainActivity home = Harness.login("13900000003", "wrong");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// The refused password is removed from the saved preferences, so the next start does not
		// try it again.
		assertFalse(home.getSharedPreferences("ttkyuserInfo", 0).contains("userpass"));
		assertEquals("", versionHelper.ttkystrUserId);
	}

	@Test
	public void lockedAccountIsNotLoggedIn() throws Exception {
		JSONObject user = server.store.find("user", "userid", "1");
		user.put("islock", "1");
		Harness.login("13900000001", "123456");
		assertEquals("您的账户已经被锁定，暂时不能登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", versionHelper.ttkystrUserId);
	}

	@Test
	public void startWithTheServerDownStillLeavesTheSplashAsGuest() throws Exception {
		// Stopped before the saved login is tried.
		server.stop();
		assertTrue(Harness.login("13900000002", "123456") instanceof mainActivity);
		assertEquals("", versionHelper.ttkystrUserId);
		Harness.noWorkerLeft();
	}

	@Test
	public void savedAccountWhoseChatLoginFailsStillGoesHome() throws Exception {
		JSONObject user = server.store.addUser("13900000077", "abc123", 1, "小林家长");
		// A chat account with a different password makes the chat login fail while the app login
		// succeeds.
		EMChatManager.getInstance().createAccountOnServer("13900000077", "another");
		assertTrue(Harness.login("13900000077", "abc123") instanceof mainActivity);
		assertEquals(user.getString("userid"), versionHelper.ttkystrUserId);
	}
}
