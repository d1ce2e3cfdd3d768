// Stand-in for the update service SDK (the real SDK cannot be had here): there is never an update.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.widget.Toast;

public class BDAutoUpdateSDK {
	public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
		Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
		callback.onCheckComplete();
	}
}
