package com.zyq.ttky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zyq.ttky.activity.ttkylsgrzlActivity;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.yykplyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import backend.Server;

/** The "me" tab: both centres and the teacher's profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShowTest.Microphone.class)
public class MeTest {
	private Server server;
	private JSONObject teacher;

	@Before
	public void setUp() throws Exception {
		server = Harness.start();
		teacher = server.store.find("user", "userid", "2").put("sfrz", "0");
		// the start adds the tags to this static list; earlier starts' tags are gone with their servers
		versionHelper.ttkybqlist.clear();
	}

	@Test
	public void editsTheTeacherProfileWithAVoiceIntroductionAndTheValuesStay() throws Exception {
		loginTeacher();
		ttkylsgrzlActivity zl = openTeacherProfile();
		type(zl, R.id.user_ttky_lsgrzl_xm, "李明");
		zl.findViewById(R.id.user_ttky_lsgrzl_nv).performClick();
		zl.findViewById(R.id.user_ttky_lsgrzl_ls).performClick();
		zl.findViewById(R.id.user_ttky_lsgrzl_csrq).performClick();
		AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(1995, 6, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		zl.findViewById(R.id.user_ttky_lsgrzl_dq).performClick();
		Activity region = Harness.next(zl);
		pick(region, "广东省");
		pick(region, "深圳市");
		returnResult(zl, region);
		type(zl, R.id.user_ttky_lsgrzl_xx, "深圳大学");
		type(zl, R.id.user_ttky_lsgrzl_zy, "英语教育");
		Harness.click(zl, "认真负责");
		Harness.click(zl, "耐心细致");
		type(zl, R.id.user_ttky_lsgrzl_zwjs, "发音标准，善于鼓励");
		zl.findViewById(R.id.user_ttky_lsgrzl_yy).performClick();
		yykplyActivity recorder = Harness.next(zl);
		View button = recorder.findViewById(R.id.user_yykply_ly);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Harness.click(recorder, "保存");
		returnResult(zl, recorder);
		assertEquals("已完成录音", text(zl, R.id.user_ttky_lsgrzl_yy));
		Harness.click(zl, "保存");
		Harness.waitFor(zl::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3,1", teacher.getString("tag"));
		assertArrayEquals(Files.readAllBytes(ShowTest.Microphone.lastFile.toPath()), server.store.files.get(teacher.getString("uploadfiles")));

		ttkylsgrzlActivity again = openTeacherProfile();
		assertEquals("李明", text(again, R.id.user_ttky_lsgrzl_xm));
		assertTrue(((RadioButton) again.findViewById(R.id.user_ttky_lsgrzl_nv)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.user_ttky_lsgrzl_ls)).isChecked());
		assertEquals("1995-07-09", text(again, R.id.user_ttky_lsgrzl_csrq));
		assertEquals("广东省  深圳市", text(again, R.id.user_ttky_lsgrzl_dq));
		assertEquals("深圳大学", text(again, R.id.user_ttky_lsgrzl_xx));
		assertEquals("英语教育", text(again, R.id.user_ttky_lsgrzl_zy));
		assertEquals("耐心细致,幽默风趣", chosenTags());
		assertEquals("发音标准，善于鼓励", text(again, R.id.user_ttky_lsgrzl_zwjs));
		assertEquals("已完成录音", text(again, R.id.user_ttky_lsgrzl_yy));
	}

	@Test
	public void aTagTappedOnAVisitLeftUnsavedIsNotShownAsChosenNextTime() throws Exception {
		loginTeacher();
		ttkylsgrzlActivity zl = openTeacherProfile();
		Harness.click(zl, "耐心细致");
		Harness.click(zl, "返回");
		openTeacherProfile();
		assertEquals("幽默风趣,认真负责", chosenTags());
	}

	private void loginTeacher() throws Exception {
		Harness.login("13900000002", "123456");
		Harness.waitFor(() -> versionHelper.ttkybqlist.size() == server.store.table("tag").size());
	}

	/** The teacher's profile screen, its profile loaded. */
	private static ttkylsgrzlActivity openTeacherProfile() throws Exception {
		ttkylsgrzlActivity zl = Robolectric.buildActivity(ttkylsgrzlActivity.class).setup().get();
		Harness.waitFor(() -> !text(zl, R.id.user_ttky_lsgrzl_xm).isEmpty());
		return zl;
	}

	/** The titles of the tags the grid shows as chosen. */
	private static String chosenTags() {
		StringBuilder titles = new StringBuilder();
		for (Map<String, Object> tag : versionHelper.ttkybqlist) {
			if ("1".equals(tag.get("check"))) {
				titles.append(titles.length() > 0 ? "," : "").append(tag.get("title"));
			}
		}
		return titles.toString();
	}

	/** Taps the row of a picker's list that shows the title, once the list shows it. */
	private static void pick(Activity picker, String title) throws Exception {
		ListView list = picker.findViewById(R.id.user_ttky_xzlb_list);
		Harness.waitFor(() -> position(list, title) >= 0);
		int i = position(list, title);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static int position(ListView list, String title) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (title.equals(((Map<?, ?>) adapter.getItem(i)).get("title"))) {
				return i;
			}
		}
		return -1;
	}

	/** Hands the result the finished screen set back to the screen that started it. */
	private static void returnResult(Activity caller, Activity started) {
		assertTrue(started.isFinishing());
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
