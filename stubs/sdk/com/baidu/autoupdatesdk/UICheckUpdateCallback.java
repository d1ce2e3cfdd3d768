// Stand-in for the update service SDK's callback (the real SDK cannot be had here).
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
	void onCheckComplete();
}
