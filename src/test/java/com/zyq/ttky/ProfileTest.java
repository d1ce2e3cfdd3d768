/*
 * Exercises the parent's profile, avatar, password change and settings screens. Each is reached
 * from the 我的 tab of the mainActivity that setUp logs in as a freshly added parent. fromCentre is
 * the path to every screen: switch tabs, idle the main looper, tap a row, and take the started
 * activity. The region and grade pickers are driven with pick, and their results are handed back
 * with returnResult. setUp saves three static versionHelper paths and tearDown restores them,
 * since the cache test points them at temporary folders.
 */
package com.zyq.ttky;

import static com.zyq.ttky.Harness.text;
import static com.zyq.ttky.Harness.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.easemob.chat.EMChatManager;
import com.zyq.ttky.activity.ttkyjzgrzlActivity;
import com.zyq.ttky.activity.ttkyloginActivity;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import backend.Server;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private Server server;
	private JSONObject parent;
	private mainActivity main;
	/**
	 * The static paths as they stood after login, put back in tearDown.
	 */
	private String picPath, voicePath, avatarPath;
	/**
	 * Gives the cache test fresh folders that JUnit deletes after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		server = Harness.start();
		parent = server.store.addUser("13844440001", "abc123", 1, "小明妈妈");
		// The main screen returned by the login; fromCentre starts every screen from its 我的 tab.
		main = Harness.login("13844440001", "abc123");
		picPath = versionHelper.strPicPath;
		voicePath = versionHelper.strLyPath;
		avatarPath = versionHelper.ttkyyhtx;
	}

	/** The cache test points these at its own folders, gone after it. */
	@After
	public void tearDown() {
		versionHelper.strPicPath = picPath;
		versionHelper.strLyPath = voicePath;
		versionHelper.ttkyyhtx = avatarPath;
	}

	@Test
	public void editsTheParentProfileAndTheValuesStay() throws Exception {
		ttkyjzgrzlActivity zl = openParentProfile();
		type(zl, R.id.user_ttky_jzgrzl_nc, "小明");
		zl.findViewById(R.id.user_ttky_jzgrzl_nv).performClick();
		zl.findViewById(R.id.user_ttky_jzgrzl_csrq).performClick();
		AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2012, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		zl.findViewById(R.id.user_ttky_jzgrzl_dq).performClick();
		Activity region = Harness.next(zl);
		// Province and city are picked in the same picker screen, whose result then goes back to
		// the profile.
		pick(region, "广东省");
		pick(region, "深圳市");
		returnResult(zl, region);
		zl.findViewById(R.id.user_ttky_jzgrzl_nj).performClick();
		Activity grade = Harness.next(zl);
		pick(grade, "二年级");
		returnResult(zl, grade);
		type(zl, R.id.user_ttky_jzgrzl_xq, "喜欢画画");
		Harness.click(zl, "保存");
		Harness.waitFor(zl::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小明", versionHelper.ttkyyhnc);

		ttkyjzgrzlActivity again = openParentProfile();
		assertEquals("小明", text(again, R.id.user_ttky_jzgrzl_nc));
		assertTrue(((RadioButton) again.findViewById(R.id.user_ttky_jzgrzl_nv)).isChecked());
		assertEquals("2012-03-05", text(again, R.id.user_ttky_jzgrzl_csrq));
		// The region shows the province and city joined by two spaces.
		assertEquals("广东省  深圳市", text(again, R.id.user_ttky_jzgrzl_dq));
		assertEquals("二年级", text(again, R.id.user_ttky_jzgrzl_nj));
		assertEquals("喜欢画画", text(again, R.id.user_ttky_jzgrzl_xq));
		Harness.noWorkerLeft();
	}

	@Test
	public void keepsAGradeWhoseIdHasAZero() throws Exception {
		server.store.table("nianji").add(new JSONObject().put("id", "10").put("title", "初三"));
		// Adds grade id 10 and fills the parent's saved profile. The screen must show 初三 for grade
		// 10 and save 10 back unchanged.
		parent.put("ageyear", "2012").put("agemonth", "03").put("ageday", "05").put("provinceid", "1").put("cityid", "4")
				.put("grade", "10");
		ttkyjzgrzlActivity zl = openParentProfile();
		assertEquals("初三", text(zl, R.id.user_ttky_jzgrzl_nj));
		type(zl, R.id.user_ttky_jzgrzl_nc, "小明");
		Harness.click(zl, "保存");
		Harness.waitFor(zl::isFinishing);
		assertEquals("10", parent.getString("grade"));
	}

	@Test
	public void changesTheAvatarFromTheCamera() throws Exception {
		ttkyjzgrzlActivity zl = openParentProfile();
		Harness.click(zl, "上传头像");
		Activity sctx = Harness.next(zl);
		Harness.click(sctx, "拍照");
		// The camera intent is captured, not run; its EXTRA_OUTPUT names the file the app expects
		// the photo in.
		Intent camera = shadowOf(sctx).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The test writes an image there itself, then hands the screen RESULT_OK as a camera
		// would.
		Files.write(photo.toPath(), Store.image("#336699"));
		shadowOf(sctx).receiveResult(camera, Activity.RESULT_OK, null);
		Harness.waitFor(sctx::isFinishing);
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		// On success the screen finishes with a result other than 2, and ttkyyhtx points at the
		// photo. The server's file under the parent's new avatar key holds the same bytes.
		assertNotEquals(2, shadowOf(sctx).getResultCode());
		assertEquals(photo.getPath(), versionHelper.ttkyyhtx);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.store.files.get(parent.getString("avatar")));
	}

	@Test
	public void savingWithTheServerDownShowsTheNetworkError() throws Exception {
		// With the profile filled and the server stopped, the save fails. The toast shows the
		// network error, the dialog closes, and the screen stays open with the stored name
		// unchanged.
		parent.put("ageyear", "2012").put("agemonth", "03").put("ageday", "05").put("provinceid", "1").put("cityid", "4")
				.put("grade", "3");
		ttkyjzgrzlActivity zl = openParentProfile();
		server.stop();
		type(zl, R.id.user_ttky_jzgrzl_nc, "小明");
		Harness.click(zl, "保存");
		Harness.waitFor(() -> "网络连接返回错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
		Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(zl.isFinishing());
		assertEquals("小明妈妈", parent.getString("realname"));
	}

	@Test
	public void changesThePasswordAndLogsInWithIt() throws Exception {
		Activity xgmm = openPasswordChange();
		type(xgmm, R.id.user_ttky_xgmm_jmm, "abc123");
		type(xgmm, R.id.user_ttky_xgmm_xmm, "xyz789");
		type(xgmm, R.id.user_ttky_xgmm_qrmm, "xyz789");
		Harness.click(xgmm, "确定");
		Harness.waitFor(xgmm::isFinishing);
		assertEquals(Store.md5("xyz789"), parent.getString("password"));
		// the app starts again and logs in with the password it saved
		versionHelper.ttkystrUserId = "";
		Harness.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(parent.getString("userid"), versionHelper.ttkystrUserId);
	}

	@Test
	public void refusesAWrongOldPasswordAndAConfirmationThatDiffers() throws Exception {
		Activity xgmm = openPasswordChange();
		type(xgmm, R.id.user_ttky_xgmm_jmm, "abc123");
		type(xgmm, R.id.user_ttky_xgmm_xmm, "xyz789");
		type(xgmm, R.id.user_ttky_xgmm_qrmm, "xyz788");
		Harness.click(xgmm, "确定");
		// The mismatch is caught on the screen itself, so the toast is read at once without
		// waiting for the server.
		assertEquals("两次密码输入不一致，请重试", ShadowToast.getTextOfLatestToast());
		// Now the confirmation matches but the old password is wrong; that refusal comes from the
		// server, so the toast is awaited.
		type(xgmm, R.id.user_ttky_xgmm_jmm, "abc124");
		type(xgmm, R.id.user_ttky_xgmm_qrmm, "xyz789");
		Harness.click(xgmm, "确定");
		Harness.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(xgmm.isFinishing());
		assertEquals(Store.md5("abc123"), parent.getString("password"));
		// A refused change leaves both the stored hash and the saved password as they were.
		assertEquals("abc123", xgmm.getSharedPreferences("ttkyuserInfo", 0).getString("userpass", ""));
	}

	@Test
	public void updateCheckDismissesItsProgressDialogWhenItCompletes() throws Exception {
		Activity xtsz = fromCentre(R.id.user_ttky_jzgrzx_xtszlin);
		Dialog before = ShadowDialog.getLatestDialog();
		Harness.click(xtsz, "检查更新");
		// A new dialog appeared for the update check, and by the time the click returns it is
		// already hidden.
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void clearsTheCacheButKeepsTheAvatar() throws Exception {
		versionHelper.strPicPath = folder.newFolder() + "/";
		versionHelper.strLyPath = folder.newFolder() + "/";
		// Three one-byte files: the avatar, another photo and a voice file. ttkyyhtx names the
		// avatar, so clearing must spare it.
		File avatar = new File(versionHelper.strPicPath, "android4000.jpg");
		File photo = new File(versionHelper.strPicPath, "android4001.jpg");
		File voice = new File(versionHelper.strLyPath, "android4002.amr");
		for (File file : new File[] { avatar, photo, voice }) {
			Files.write(file.toPath(), new byte[] { 1 });
		}
		versionHelper.ttkyyhtx = avatar.getPath();
		Activity xtsz = fromCentre(R.id.user_ttky_jzgrzx_xtszlin);
		// The local database xmwdb.db exists before clearing and is gone after, together with the
		// other photo and the voice file.
		assertTrue(xtsz.getDatabasePath("xmwdb.db").exists());
		Harness.click(xtsz, "清空缓存");
		assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
		assertTrue(avatar.exists());
		assertFalse(photo.exists());
		assertFalse(voice.exists());
		assertFalse(xtsz.getDatabasePath("xmwdb.db").exists());
	}

	@Test
	public void logsOutBackToTheLoginScreen() throws Exception {
		Activity xtsz = fromCentre(R.id.user_ttky_jzgrzx_xtszlin);
		Harness.click(xtsz, "退出登录");
		// Only these two flags are masked, so any other flags on the Intent do not matter; both
		// must be set.
		int clearsTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(clearsTask, shadowOf(xtsz).peekNextStartedActivity().getFlags() & clearsTask);
		assertTrue(Harness.next(xtsz) instanceof ttkyloginActivity);
		assertTrue(xtsz.isFinishing());
		assertEquals("", versionHelper.ttkystrUserId);
		assertFalse(xtsz.getSharedPreferences("ttkyuserInfo", 0).contains("userpass"));
		// Logging out also leaves the chat client with no current user.
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	/** The password change, opened from the settings. */
	private Activity openPasswordChange() throws Exception {
		Activity xtsz = fromCentre(R.id.user_ttky_jzgrzx_xtszlin);
		Harness.click(xtsz, "修改密码");
		return Harness.next(xtsz);
	}

	/** The parent's profile screen, its profile loaded. */
	private ttkyjzgrzlActivity openParentProfile() throws Exception {
		ttkyjzgrzlActivity zl = fromCentre(R.id.user_ttky_jzgrzx_grzllin);
		// A filled nickname means the profile reply has been applied to the screen.
		Harness.waitFor(() -> !text(zl, R.id.user_ttky_jzgrzl_nc).isEmpty());
		return zl;
	}

	/** The screen that a row of the parent's centre on the "me" tab opens. */
	private <T extends Activity> T fromCentre(int row) throws Exception {
		Harness.click(main, "我的");
		// Runs queued main-thread work so the tab's rows exist before findViewById looks for them.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		return Harness.next(main);
	}

	/** Taps the row of a picker's list that shows the title, once the list shows it. */
	static void pick(Activity picker, String title) throws Exception {
		ListView list = picker.findViewById(R.id.user_ttky_xzlb_list);
		// Waits for the list to load, then clicks with the row's view and its index passed as both
		// position and id.
		Harness.waitFor(() -> position(list, title) >= 0);
		int i = position(list, title);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static int position(ListView list, String title) {
		ListAdapter adapter = list.getAdapter();
		// A null adapter, which a picker has until it loads, counts as not found.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each item is a Map whose title key holds the text the row shows.
			if (title.equals(((Map<?, ?>) adapter.getItem(i)).get("title"))) {
				return i;
			}
		}
		return -1;
	}

	/** Hands the result the finished screen set back to the screen that started it. */
	static void returnResult(Activity caller, Activity picker) {
		// The picker must have finished, since only then is the result it set final.
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
