// Stand-in for the chat service SDK's entry point (the real SDK cannot be had here): it keeps the
// app's context, through which EMChatManager tells the app of new messages.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	Context context;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}
}
