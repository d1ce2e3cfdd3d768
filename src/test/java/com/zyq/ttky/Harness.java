package com.zyq.ttky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.yd.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.Server;

/** Starts the backend stand-in for a test and drives the app's screens as a user would. */
public class Harness {
	/**
	 * One server per JVM; start stops the previous one first.
	 */
	private static Server server;
	/** The threads that were there when the test began: noWorkerLeft looks only at the test's own. */
	private static Set<Thread> before = Collections.emptySet();

	/** A fresh server with its seed data; versionHelper.strUrl points at it. */
	public static Server start() throws Exception {
		if (server != null) {
			server.stop();
		}
		// Threads that exist now are ignored by noWorkerLeft.
		before = Thread.getAllStackTraces().keySet();
		server = new Server();
		// Points the app at this server.
		versionHelper.strUrl = server.url();
		// Code that checks the external storage state sees it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return server;
	}

	/** Runs the main looper, its delayed messages included, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fifteen seconds of real time before giving up.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Moves the looper clock 100 ms per round so delayed posts run. The sleep gives worker
			// threads time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Waits until no worker thread of the app is left blocked in a Looper once its request is handled. */
	public static void noWorkerLeft() throws Exception {
		try {
			waitFor(() -> leftWorker() == null);
		} catch (AssertionError e) {
			// leftWorker is called again so the failure names the frame.
			throw new AssertionError("a worker thread is left in Looper.loop(): " + leftWorker());
		}
	}

	private static String leftWorker() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (before.contains(thread.getKey())) {
				continue;
			}
			boolean loops = false;
			for (StackTraceElement frame : thread.getValue()) {
				// Frames run from innermost outward, so an app frame after Looper.loop means the
				// loop was entered from app code.
				loops |= frame.toString().startsWith("android.os.Looper.loop");
				if (loops && frame.getClassName().startsWith("com.zyq.ttky.")) {
					return frame.toString();
				}
			}
		}
		return null;
	}

	/** Waits until the activity starts another one, then creates and shows that one. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent[] started = new Intent[1];
		// The one-element array carries the intent out of the lambda.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// The started activity is built with the intent it was started with.
		Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Starts the app with a saved account, as on a phone that logged in before; answers the home screen. */
	public static mainActivity login(String mobile, String password) throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).get();
		// Preferences are written through a created but not set-up activity, before the real
		// splash runs.
		splash.getSharedPreferences("ttkyuserInfo", 0).edit().putString("username", mobile).putString("userpass", password)
				.putString("version", "1.0").commit();
		return next(Robolectric.buildActivity(SplashActivity.class).setup().get());
	}

	/** Clicks the visible view that shows this text. */
	public static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
	}

	/** Types the text into the view with this id. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The text the view with this id shows. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static View find(View view, String text) {
		// Hidden views and everything under them are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Exact text match; the first match in depth-first order wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
