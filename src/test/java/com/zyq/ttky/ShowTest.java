/*
 * Drives the voice-show screens under Robolectric against the server that Harness.start returns.
 * Each test logs in a new parent, builds the activities and waits on the loading dialog through
 * loaded() before it reads list rows from the adapters. It then checks the server's store tables
 * and files directly. The Microphone shadow makes each MediaRecorder write a real clip on stop, so
 * an upload can be compared byte for byte with what was recorded. Every MediaPlayer the app
 * creates is kept in players, so a test can take the newest one or find the one given a file or
 * URL. The media-info provider set in setUp decides each player's length and preparation delay,
 * and a test may replace it.
 */
package com.zyq.ttky;

import static com.zyq.ttky.Harness.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zyq.ttky.activity.ttkykyxxxActivity;
import com.zyq.ttky.activity.ttkylsgrzyActivity;
import com.zyq.ttky.activity.ttkywdlsActivity;
import com.zyq.ttky.activity.ttkywdkyxActivity;
import com.zyq.ttky.activity.ttkyxcdtActivity;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.ChatActivity;
import com.zyq.ttky.view.lycgxactivity;
import com.zyq.ttky.view.yykplyActivity;
import com.zyq.ttky.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Server;
import backend.Shows;

/**
 * The Config below installs Microphone for every test, so each MediaRecorder the app builds
 * records through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShowTest.Microphone.class)
public class ShowTest {
	/**
	 * Replaced in each setUp; tests seed rows into server.store before opening a screen and read
	 * the same tables afterwards.
	 */
	private Server server;
	/**
	 * Filled in creation order by the create listener, so its last element is always the most
	 * recently created player.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/**
	 * The device's microphone: on stop the recorder's file holds an AMR clip as long as the recording; a press
	 * too short for any sound makes stop fail, as on a device.
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Static so a test can read the newest clip without holding the shadow; each successful
		 * stop overwrites it.
		 */
		static File lastFile;
		/**
		 * Uptime at start, used both for the one-second floor and for the clip's length.
		 */
		private long started;

		@Implementation
		protected void start() {
			super.start();
			// Robolectric's SystemClock moves only when the main looper is idled, so the time
			// record() holds the button is exactly what this measures.
			started = SystemClock.uptimeMillis();
		}

		@Implementation
		protected void stop() {
			super.stop();
			// A hold of under a second fails, as a real recorder does with no audio:
			// record(button, 0) holds 500 ms and lands here.
			if (SystemClock.uptimeMillis() - started < 1000) {
				throw new RuntimeException("stop failed.");
			}
			lastFile = new File(getOutputPath());
			try {
				// Integer division truncates, so a 6500 ms hold gives a 6-second clip, which
				// matches the "00:00:06" and filelength "6" asserted later.
				Files.write(lastFile.toPath(), Shows.amr((int) ((SystemClock.uptimeMillis() - started) / 1000)));
			} catch (Exception e) {
				// Files.write throws checked exceptions that stop() cannot declare, so they are
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		server = Harness.start();
		// Every source reports 60000 ms of sound and a preparation delay of 0, so a prepared
		// player starts on the next idle; some tests replace this.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Records each player as it is created, including players the app creates and later
		// releases.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/**
	 * Covers too-short recordings, publishing, the hall listing, playing, a single like, a comment
	 * seen on the detail screen, and deletion from the parent's own list.
	 */
	@Test
	public void parentPublishesAVoiceShowThatTheHallListsAndLikesOnceThenDeletesIt() throws Exception {
		parent("13800000011");
		ttkywdkyxActivity mine = Robolectric.buildActivity(ttkywdkyxActivity.class).setup().get();
		loaded();
		Harness.click(mine, "发布");
		yykplyActivity recorder = Harness.next(mine);
		View button = recorder.findViewById(R.id.user_yykply_ly);
		// A 500 ms hold makes Microphone's stop throw, yet the app still answers with the
		// minimum-length toast.
		record(button, 0);
		assertEquals("录音时长不能小于5秒，请重新录音", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion can only pass on a new toast.
		ShadowToast.reset();
		// 3.5 s passes the one-second floor but truncates to 3 s, under the app's five.
		record(button, 3);
		assertEquals("录音时长不能小于5秒，请重新录音", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// With no accepted recording, publishing is refused and no screen is started.
		Harness.click(recorder, "发布");
		assertEquals("录音时长不能小于5秒，请重新录音", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(recorder).peekNextStartedActivity());

		// 6.5 s truncates to 6 s, which the length label shows.
		record(button, 6);
		assertEquals("00:00:06", text(recorder, R.id.user_yykply_lysj));
		Harness.click(recorder, "发布");
		ttkyxcdtActivity hall = Harness.next(recorder);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// store.insert appends, so the last row is the show just published.
		List<JSONObject> shows = server.store.table("xiu");
		JSONObject show = shows.get(shows.size() - 1);
		assertEquals("6", show.getString("filelength"));
		// The server holds exactly the bytes Microphone wrote.
		assertArrayEquals(Files.readAllBytes(Microphone.lastFile.toPath()), server.store.files.get(show.getString("uploadfile")));

		loaded();
		ListView list = (ListView) hall.findViewById(R.id.user_ttky_xcdt_list);
		// After sort option 1 the new show is row 0, as the nickname asserted below shows.
		filter(hall, "排序", 1);
		assertEquals(shows.size(), rows(list));
		View row = row(list, 0);
		assertEquals("陈家长", text(row, R.id.user_ttky_xcdtitem_nc));
		// The expected label comes from the same helper the app uses, so only the value passed in
		// is checked.
		assertEquals(versionHelper.fun_getbfsc("6"), text(row, R.id.user_ttky_xcdtitem_bfsj));

		row.findViewById(R.id.user_ttky_xcdtitem_bfsj).performClick();
		// Found by its full URL, the base URL joined with the uploaded file name.
		MediaPlayer player = player(versionHelper.strUrl + show.getString("uploadfile"));
		// The zero preparation delay lets one idle complete the preparation.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());

		// The like goes through the network, hence the waits; each row is fetched again because
		// row() builds a new view on every call.
		row.findViewById(R.id.user_ttky_xcdtitem_zanlin).performClick();
		Harness.waitFor(() -> text(row(list, 0), R.id.user_ttky_xcdtitem_zansl).equals("1"));
		// A second like by the same user is refused: the server keeps one zanuser and the count
		// stays at 1.
		row(list, 0).findViewById(R.id.user_ttky_xcdtitem_zanlin).performClick();
		Harness.waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, show.getJSONArray("zanuser").length());
		assertEquals("1", text(row(list, 0), R.id.user_ttky_xcdtitem_zansl));

		// Inserted straight into the store as user 1, so the detail screen must load it from the
		// server; timeline is in seconds.
		JSONObject comment = new JSONObject().put("xiuid", show.getString("id")).put("userid", "1").put("content", "读得很流利")
				.put("filelength", "0").put("timeline", String.valueOf(System.currentTimeMillis() / 1000)).put("uploadfile", "");
		server.store.insert("xiu_pinglun", "id", comment);
		row(list, 0).findViewById(R.id.user_ttky_xcdtitem_pllin).performClick();
		ttkykyxxxActivity one = Harness.next(hall);
		loaded();
		assertEquals("陈家长", text(one, R.id.user_ttky_kyxxx_nc));
		assertEquals("1", text(one, R.id.user_ttky_kyxxx_zansl));
		ListView comments = (ListView) one.findViewById(R.id.user_ttky_kyxxx_pllist);
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals("王老师", text(row(comments, 0), R.id.user_ttky_kyxxplitem_nc));
		assertEquals("读得很流利", text(row(comments, 0), R.id.user_ttky_kyxxiplitem_plwznr));

		// Called directly as the list's refresh listener, so the own list loads the new show.
		mine.onRefresh();
		loaded();
		ListView myList = (ListView) mine.findViewById(R.id.user_ttky_wfbdkyx_list);
		assertEquals(1, rows(myList));
		row(myList, 0).findViewById(R.id.user_ttky_wfbdyitem_sclin).performClick();
		Harness.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		loaded();
		assertEquals(0, rows(myList));
		// JSONObject does not override equals, so this checks that this very row object left the
		// table.
		assertFalse(server.store.table("xiu").contains(show));
		Harness.noWorkerLeft();
	}

	@Test
	public void aShowPlaysOnceItsStreamIsReadyWithoutHoldingTheScreenAndEachPlayerIsReleasedWhenReplaced() throws Exception {
		// A 2000 ms preparation delay: a player can start only after the looper clock has moved 2
		// s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 2000));
		JSONObject parent = parent("13800000017");
		// Handing seeded show 1 to the new parent puts it in the own list as well as in the hall.
		server.store.find("xiu", "id", "1").put("userid", parent.getString("userid"));
		ttkywdkyxActivity mine = Robolectric.buildActivity(ttkywdkyxActivity.class).setup().get();
		loaded();
		ttkyxcdtActivity hall = Robolectric.buildActivity(ttkyxcdtActivity.class).setup().get();
		loaded();
		// Per screen, the list's id and the id of its rows' play button, own list first and hall
		// second, in the same order as pulls.
		int[][] screens = { { R.id.user_ttky_wfbdkyx_list, R.id.user_ttky_wfbdyitem_bfsj }, { R.id.user_ttky_xcdt_list, R.id.user_ttky_xcdtitem_bfsj } };
		XListView.IXListViewListener[] pulls = { mine, hall };
		for (int i = 0; i < 2; i++) {
			ListView list = (ListView) (i == 0 ? mine : hall).findViewById(screens[i][0]);
			List<MediaPlayer> played = new ArrayList<MediaPlayer>();
			for (int tap = 0; tap < 2; tap++) {
				// The clock is unchanged across the tap, so the tap did not wait for preparation
				// on the main thread.
				long tapped = SystemClock.uptimeMillis();
				row(list, 0).findViewById(screens[i][1]).performClick();
				assertEquals(tapped, SystemClock.uptimeMillis());
				// The newest player is the one this tap created.
				played.add(players.get(players.size() - 1));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
				assertTrue(played.get(tap).isPlaying());
			}
			// The second tap moved the first player to END, so replacing a player releases it.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(played.get(0)).getState());
			// A refresh releases the player that is still playing.
			pulls[i].onRefresh();
			loaded();
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(played.get(1)).getState());
		}
	}

	/**
	 * Runs the same failing-then-retried load-more on the own list, the hall and the teachers
	 * list.
	 */
	@Test
	public void aLoadMoreThatFailsIsAskedForAgainByTheNextOne() throws Exception {
		JSONObject parent = parent("13800000018");
		for (int i = 0; i < 12; i++) {
			// Distinct timelines keep the 12 shows in a fixed order.
			server.store.insert("xiu", "id", new JSONObject().put("userid", parent.getString("userid")).put("filelength", "5")
					.put("timeline", String.valueOf(1720000000 + i)).put("grade", "1").put("zanuser", new JSONArray()).put("uploadfile", ""));
			// Gives the parent 12 teachers, so the teachers list also overflows one page.
			order(parent, server.store.addUser(String.format("139200000%02d", i), "123456", 2, "老师" + i).getString("userid"), "9", "3", "英语");
		}
		ttkywdkyxActivity mine = Robolectric.buildActivity(ttkywdkyxActivity.class).setup().get();
		// The own list holds just the 12 new shows.
		loadMoreFailingOnce(mine, (ListView) mine.findViewById(R.id.user_ttky_wfbdkyx_list), 12);
		ttkyxcdtActivity hall = Robolectric.buildActivity(ttkyxcdtActivity.class).setup().get();
		// The hall shows the 12 new shows plus those already in the store, 15 in all.
		loadMoreFailingOnce(hall, (ListView) hall.findViewById(R.id.user_ttky_xcdt_list), 15);
		ttkywdlsActivity teachers = Robolectric.buildActivity(ttkywdlsActivity.class).setup().get();
		loadMoreFailingOnce(teachers, (ListView) teachers.findViewById(R.id.user_ttky_wdls_pjlist), 12);
	}

	/** Once the first page shows, loads more with the network down, then again with it back: the list then shows all its rows. */
	private static void loadMoreFailingOnce(XListView.IXListViewListener screen, ListView list, int all) throws Exception {
		loaded();
		// A page holds ten rows, so two or more are left for the load-more.
		assertEquals(10, rows(list));
		String url = versionHelper.strUrl;
		// Loopback port 1 normally refuses connections, so the first load-more fails.
		versionHelper.strUrl = "http://127.0.0.1:1/";
		screen.onLoadMore();
		// Waits for the failed attempt to end before the address is put back.
		loaded();
		versionHelper.strUrl = url;
		// This retry must ask again for the page that failed; had that page been counted as
		// loaded, the request would skip it and the list would stay short of all rows.
		screen.onLoadMore();
		loaded();
		assertEquals(all, rows(list));
	}

	@Test
	public void recordingsAreKeptAsDraftsThatPlayForTheirLengthDeleteThroughTheActionSheetAndGoBackToTheRecorder() throws Exception {
		parent("13800000013");
		ttkywdkyxActivity mine = Robolectric.buildActivity(ttkywdkyxActivity.class).setup().get();
		loaded();
		Harness.click(mine, "发布");
		yykplyActivity recorder = Harness.next(mine);
		View button = recorder.findViewById(R.id.user_yykply_ly);
		record(button, 7);
		// Kept because the next recording overwrites lastFile.
		File seven = Microphone.lastFile;
		// the seven-second clip's sound ends after two seconds, before its ticks do
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				source.equals(DataSource.toDataSource(seven.getPath())) ? 2000 : 60000, 0));
		// 9.5 s truncates to 9 s, and lastFile now names this clip.
		record(button, 9);
		Harness.click(recorder, "存稿箱");
		// Built from the intent the recorder started, so its result can be handed back to the
		// recorder below.
		ActivityController<lycgxactivity> box = Robolectric.buildActivity(lycgxactivity.class,
				shadowOf(recorder).getNextStartedActivity()).setup();
		lycgxactivity drafts = box.get();
		// the drafts box's player refuses a call in the wrong state, as on a device
		shadowOf(players.get(players.size() - 1)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		ListView list = (ListView) drafts.findViewById(R.id.user_lycgx_list);
		// Both drafts are listed, oldest first, each named by its length in seconds.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("录音7秒", text(row(list, 0), R.id.user_yycgxchild_yyname));
		assertEquals("录音9秒", text(row(list, 1), R.id.user_yycgxchild_yyname));

		// Plays the seven-second draft for 3 s: past the 2 s its sound lasts, short of its 7 s
		// length.
		row(list, 0).findViewById(R.id.user_yycgx_one).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Switches drafts while the first one's count would still be running.
		row(list, 1).findViewById(R.id.user_yycgx_one).performClick();
		// lastFile still names the nine-second clip, so this is that draft's player.
		MediaPlayer player = player(Microphone.lastFile.getPath());
		// At 8.5 s it still plays; one more second, at 9.5 s, it has stopped, although its source
		// reports 60 s: play is held to the recorded 9 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8500));
		assertTrue(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(player.isPlaying());

		// The action sheet's content view confirms the delete.
		row(list, 1).findViewById(R.id.delete_action).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.content).performClick();
		// Only the seven-second draft is left.
		assertEquals(1, list.getAdapter().getCount());
		row(list, 0).findViewById(R.id.user_yycgx_one).performClick();
		row(list, 0).findViewById(R.id.send_action).performClick();
		// Robolectric does not route results by itself, so the drafts box's result is passed to
		// the recorder by hand.
		shadowOf(recorder).receiveResult(drafts.getIntent(), shadowOf(drafts).getResultCode(), shadowOf(drafts).getResultIntent());
		// sent while it plays: the closed drafts box lets its player go, and no tick of it is left
		box.destroy();
		// 8 s is longer than the 7 s clip, so any tick left from it would have run by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// The recorder now holds the seven-second draft.
		assertEquals("00:00:07", text(recorder, R.id.user_yykply_lysj));
		Harness.click(recorder, "发布");
		assertEquals(ttkyxcdtActivity.class, Harness.next(recorder).getClass());
		List<JSONObject> shows = server.store.table("xiu");
		JSONObject show = shows.get(shows.size() - 1);
		assertEquals("7", show.getString("filelength"));
		// The upload is the seven-second file's bytes.
		assertArrayEquals(Files.readAllBytes(seven.toPath()), server.store.files.get(show.getString("uploadfile")));
	}

	/**
	 * Covers the sixty-second cap on the recording and a trial play that is moved to the earpiece
	 * by the proximity sensor.
	 */
	@Test
	@Config(qualifiers = "xxhdpi")
	public void aRecordingStopsAtSixtySecondsWithTheBarFullAndItsTrialCountsOnThroughARouteSwitch() throws Exception {
		parent("13800000017");
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// The event sent later carries 0, below this range.
		shadowOf(proximity).setMaximumRange(5);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(proximity);
		yykplyActivity recorder = Robolectric.buildActivity(yykplyActivity.class, new Intent().putExtra("ly", "xc")).setup().get();
		// A 61.5 s hold, yet the time label stops at one minute.
		record(recorder.findViewById(R.id.user_yykply_ly), 61);
		assertEquals("00:01:00", text(recorder, R.id.user_yykply_lysj));
		// A real pixel width, not one of the negative layout constants MATCH_PARENT (-1) or
		// WRAP_CONTENT (-2).
		assertTrue(recorder.findViewById(R.id.user_yykply_imgjd3).getLayoutParams().width >= 0);

		recorder.findViewById(R.id.user_yykply_st).performClick();
		// 2.5 s into the trial the counter reads 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("2", text(recorder, R.id.user_yykply_stsj));
		// the phone is held to the ear: the clip plays again from its start through the earpiece
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity)
				.setValues(new float[] { 0 }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		// 3.5 s after the switch the counter reads 3, counted from the restart and not carried on
		// to 6.
		assertEquals("3", text(recorder, R.id.user_yykply_stsj));
		// 60 more seconds outruns the sixty-second clip, so the trial has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("试听结束", text(recorder, R.id.user_yykply_stsj));
	}

	@Test
	public void myTeachersListTheTeachersOfPaidOrdersAndOpenTheirPageAndMyStudentsOpenTheChat() throws Exception {
		JSONObject parent = parent("13800000015");
		// Arguments are teacher, state, changjing and changjingname: teacher 1 in state 2, teacher
		// 2 in state 1 (the state of an unpaid order, as in TeacherTest) and teacher 3 in state 6.
		order(parent, "1", "2", "3", "英语");
		order(parent, "2", "1", "2", "数学");
		order(parent, "3", "6", "2", "数学");
		ttkywdlsActivity teachers = Robolectric.buildActivity(ttkywdlsActivity.class).setup().get();
		loaded();
		assertEquals("我的老师", text(teachers, R.id.user_ttky_wdls_headname));
		ListView list = (ListView) teachers.findViewById(R.id.user_ttky_wdls_pjlist);
		// Only teachers 3 and 1 are listed; teacher 2's state-1 order is left out.
		assertEquals(2, rows(list));
		assertEquals("张老师", text(row(list, 0), R.id.user_ttky_wdlsitem_nc));
		// The marker is hidden for the state-6 order and shown for the state-2 order.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.ser_ttky_wdlsitem_zt).getVisibility());
		assertEquals("王老师", text(row(list, 1), R.id.user_ttky_wdlsitem_nc));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ser_ttky_wdlsitem_zt).getVisibility());
		// The option index is looked up in ttkykemuarr, so the test follows that array's order.
		filter(teachers, "筛选课程", Arrays.asList(versionHelper.ttkykemuarr).indexOf("英语"));
		assertEquals(1, rows(list));
		// The second line shows the teacher's monolog from the user row.
		assertEquals(server.store.find("user", "userid", "1").getString("monolog"), text(row(list, 0), R.id.user_ttky_wdlsitem_grjs));
		// Position and id 1 are passed along with row 0's view.
		list.performItemClick(row(list, 0), 1, 1);
		Intent page = shadowOf(teachers).getNextStartedActivity();
		assertEquals(ttkylsgrzyActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("1", page.getStringExtra("userid"));

		// Logs in as teacher 1, whose one order with this parent makes the parent its only
		// student.
		Harness.login("13900000001", "123456");
		ttkywdlsActivity students = Robolectric.buildActivity(ttkywdlsActivity.class).setup().get();
		loaded();
		assertEquals("我的学生", text(students, R.id.user_ttky_wdls_headname));
		ListView studentList = (ListView) students.findViewById(R.id.user_ttky_wdls_pjlist);
		assertEquals(1, rows(studentList));
		assertEquals("陈家长", text(row(studentList, 0), R.id.user_ttky_wdlsitem_nc));
		assertEquals("英语", text(row(studentList, 0), R.id.user_ttky_wdlsitem_grjs));
		// A student row opens the chat, addressed by the parent's mobile number.
		studentList.performItemClick(row(studentList, 0), 1, 1);
		Intent chat = shadowOf(students).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800000015", chat.getStringExtra("userId"));
	}

	@Test
	public void myTeachersLoadTheNextPageFromTheListsFooter() throws Exception {
		JSONObject parent = parent("13800000016");
		// 12 teachers, two more than fit on one page.
		for (int i = 0; i < 12; i++) {
			order(parent, server.store.addUser(String.format("139100000%02d", i), "123456", 2, "老师" + i).getString("userid"), "9", "3", "英语");
		}
		ttkywdlsActivity teachers = Robolectric.buildActivity(ttkywdlsActivity.class).setup().get();
		loaded();
		ListView list = (ListView) teachers.findViewById(R.id.user_ttky_wdls_pjlist);
		assertEquals(10, rows(list));
		// The last adapter position is the list's footer, which loads the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		loaded();
		assertEquals(12, rows(list));
		// The first teacher added is the last row.
		assertEquals("老师0", text(row(list, 11), R.id.user_ttky_wdlsitem_nc));
		Harness.noWorkerLeft();
	}

	/** A paid or unpaid order of the parent with that teacher, in that subject. */
	private void order(JSONObject parent, String teacher, String state, String changjing, String changjingname) throws Exception {
		// The teacher must already be a user, since its realname is read from the user table;
		// store.insert fills the "id" key.
		server.store.insert("order", "id", new JSONObject().put("card_zhuangtai", state).put("ls_userid", teacher)
				.put("ls_name", server.store.find("user", "userid", teacher).getString("realname")).put("xs_userid", parent.getString("userid"))
				.put("xs_name", parent.getString("realname")).put("changjing", changjing).put("changjingname", changjingname));
	}

	/** A new parent account, logged in; answers its row. */
	private JSONObject parent(String mobile) throws Exception {
		// Role 1 is a parent; the teachers added in these tests get 2.
		JSONObject user = server.store.addUser(mobile, "123456", 1, "陈家长");
		// Logs in, so the app's static user fields hold this parent.
		Harness.login(mobile, "123456");
		return user;
	}

	/** Opens the filter tab with that title and picks the option at that index; waits for the list. */
	private static void filter(Activity screen, String tab, int option) throws Exception {
		Harness.click(screen, tab);
		// The options list is the first child of the newest popup's content.
		ListView options = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		// No view is given, and the id equals the position.
		options.performItemClick(null, option, option);
		loaded();
	}

	/** How many rows the list's adapter holds, without its header and footer. */
	private static int rows(ListView list) {
		// The wrapping adapter counts header and footer views too, so both are subtracted to leave
		// data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Holds the record button down a little over that many seconds of the screen's clock. */
	private static void record(View button, int seconds) {
		// MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState, all zero here
		// but the action.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Holds for seconds * 1000 + 500 ms; for 6 that is 6500 ms, which Microphone truncates to
		// 6 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 500));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The player that was given that file, or the URL that serves it. */
	private MediaPlayer player(String source) {
		for (MediaPlayer player : players) {
			// A path and a URL both go through DataSource.toDataSource, so either form matches
			// what the player was given.
			if (DataSource.toDataSource(source).equals(shadowOf(player).getDataSource())) {
				return player;
			}
		}
		throw new AssertionError("nothing plays " + source);
	}

	/** Waits until the screen's loading dialog is closed. */
	private static void loaded() throws Exception {
		// Uses the newest dialog, so the loading dialog must be the last one the screen showed.
		Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The row the list shows at that position of its adapter's rows. */
	private static View row(ListView list, int position) {
		// A null convertView builds a fresh view on every call, so a row must be fetched again
		// after its data changes.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}
}
