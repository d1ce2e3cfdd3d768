package com.zyq.ttky;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zyq.ttky.yd.GuideActivity;
import com.zyq.ttky.yd.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the backend stand-in and prints each screen it reaches:
 * a fresh install (splash, guide, home), then a second start (splash, home).
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.out.println("backend stand-in at " + Harness.start().url());
		// Two starts in one run: the first goes through the guide on a fresh install, and the
		// second begins from the state the first left, so it should reach home straight from the
		// splash.
		for (int run = 1; run <= 2; run++) {
			Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
			print(screen);
			screen = Harness.next(screen);
			print(screen);
			if (screen instanceof GuideActivity) {
				Harness.click(screen, "立即体验");
				screen = Harness.next(screen);
				print(screen);
			}
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view is skipped along with everything inside it, so only what is on screen gets
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text views are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
