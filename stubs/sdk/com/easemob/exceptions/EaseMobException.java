// Stand-in for the chat service SDK's checked exception (the real SDK cannot be had here).
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
