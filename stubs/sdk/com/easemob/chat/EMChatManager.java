// Stand-in for the chat service SDK (the real SDK and its server cannot be had here): an in-process
// chat service that keeps the accounts, the logged-in user and each user's conversations, carries
// text messages between users and tells the app of those that reach the logged-in user.
package com.easemob.chat;

import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** Each user's conversations, by the other user's name. */
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (accounts.containsKey(username)) {
			throw new EaseMobException("用户已存在：" + username);
		}
		accounts.put(username, password);
	}

	/** Checks the password and calls back on the caller's thread. */
	public void login(String username, String password, EMCallBack callback) {
		// The real SDK logs in over the network and calls back on a thread of its own, so code
		// that touches views in the callback cannot count on the same-thread answer given here.
		String saved;
		synchronized (this) {
			saved = accounts.get(username);
			if (saved != null && saved.equals(password)) {
				currentUser = username;
			}
		}
		if (saved == null) {
			callback.onError(1, "用户不存在");
		} else if (!saved.equals(password)) {
			callback.onError(2, "密码错误");
		} else {
			callback.onSuccess();
		}
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		// The nick is ignored here, while the real SDK saves it as the nickname its push
		// notifications show.
		return currentUser != null;
	}

	public void activityResumed() {
	}

	public void loadAllConversations() {
	}

	/** The logged-in user's conversations, by the other user's name. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return conversationsOf(currentUser);
	}

	public synchronized boolean deleteConversation(String username, boolean isGroup) {
		return getAllConversations().remove(username) != null;
	}

	/** The logged-in user's conversation with that user, begun if there is none. */
	public synchronized EMConversation getConversation(String username) {
		return conversationOf(currentUser, username);
	}

	/** Sends a text from the logged-in user. */
	public synchronized EMMessage sendTextMessage(String to, String text) {
		return sendTextMessage(currentUser, to, text);
	}

	/**
	 * Sends a text from one user to another, as the sender's phone would: the message goes into both
	 * users' conversations and counts as unread for the receiver. When the receiver is the logged-in
	 * user, the app gets the new-message broadcast with the message under "message".
	 */
	public synchronized EMMessage sendTextMessage(String from, String to, String text) {
		EMMessage message = new EMMessage(EMMessage.Type.TXT, from, System.currentTimeMillis(), text);
		conversationOf(from, to).add(message, false);
		conversationOf(to, from).add(message, true);
		if (to.equals(currentUser)) {
			EMChat.getInstance().context.sendBroadcast(new Intent(getNewMessageBroadcastAction()).putExtra("message", message));
		}
		return message;
	}

	public String getNewMessageBroadcastAction() {
		return "com.easemob.chat.newmessage";
	}

	/** Unread messages over all the logged-in user's conversations. */
	public synchronized int getUnreadCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadCount();
		}
		return count;
	}

	private EMConversation conversationOf(String user, String other) {
		Hashtable<String, EMConversation> list = conversationsOf(user);
		EMConversation conversation = list.get(other);
		if (conversation == null) {
			conversation = new EMConversation(other);
			list.put(other, conversation);
		}
		return conversation;
	}

	synchronized Hashtable<String, EMConversation> conversationsOf(String user) {
		Hashtable<String, EMConversation> list = conversations.get(user);
		if (list == null) {
			list = new Hashtable<String, EMConversation>();
			if (user != null) {
				conversations.put(user, list);
			}
		}
		return list;
	}
}
