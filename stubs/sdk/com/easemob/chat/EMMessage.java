// Stand-in for the chat service SDK's message (the real SDK cannot be had here).
package com.easemob.chat;

import java.io.Serializable;

public class EMMessage implements Serializable {
	public enum Type {
		TXT
	}

	private final Type type;
	private final String from;
	private final long msgTime;
	private final String text;

	EMMessage(Type type, String from, long msgTime, String text) {
		this.type = type;
		this.from = from;
		this.msgTime = msgTime;
		this.text = text;
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getText() {
		return text;
	}
}
