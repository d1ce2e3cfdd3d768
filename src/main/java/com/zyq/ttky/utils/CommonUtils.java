/*
 * Static chat helpers. The network check delegates to versionHelper. getMessageDigest returns the
 * message's getText and does not use the context.
 */
package com.zyq.ttky.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.zyq.ttky.tools.versionHelper;

public class CommonUtils {
	/** 检测网络是否可用 */
	public static boolean isNetWorkConnected(Context context) {
		return versionHelper.isNetworkConnected(context);
	}

	/** 消息的摘要文字，用于通知栏和会话列表 */
	public static String getMessageDigest(EMMessage message, Context context) {
		return message.getText();
	}
}
