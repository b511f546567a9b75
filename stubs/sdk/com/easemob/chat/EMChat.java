/*
 * Stand-in for the IM service SDK's entry object: tells whether this device is signed in to the
 * IM service (signed in by EMChatManager.login).
 */
package com.easemob.chat;

public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().currentUser != null;
	}
}
