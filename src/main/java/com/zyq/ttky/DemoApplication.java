/*
 * Keeps a static handle to the running application, starts the EMChat SDK at launch, holds the
 * chat login name and password, and clears both on logout.
 */
package com.zyq.ttky;

import android.app.Application;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * 应用程序类：保存当前聊天用户，退出时注销聊天账号
 */
public class DemoApplication extends Application {
	private static DemoApplication instance;
	public static String currentUserNick = "";
	private String userName;
	private String password;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this runs.
		instance = this;
		EMChat.getInstance().init(this);
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public void setUserName(String username) {
		userName = username;
	}

	public String getUserName() {
		return userName;
	}

	public void setPassword(String pwd) {
		password = pwd;
	}

	/** 退出聊天账号；callback可为null */
	public void logout(EMCallBack callback) {
		// onSuccess is reported right after this call returns, without waiting for any result from
		// the SDK.
		EMChatManager.getInstance().logout();
		userName = null;
		password = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
