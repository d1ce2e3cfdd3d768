// Stand-in for the chat service SDK's callback (the real SDK cannot be had here).
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
