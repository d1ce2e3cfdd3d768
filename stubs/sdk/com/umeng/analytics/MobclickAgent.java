// Stand-in for the usage analytics SDK (the real SDK cannot be had here): it records nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
	}

	public static void onEventDuration(Context context, String eventId, long duration) {
	}
}
