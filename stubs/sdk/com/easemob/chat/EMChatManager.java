/*
 * Stand-in for the IM service SDK's chat manager: signs the device's user in to the IM service
 * and keeps the conversations in memory, one per conversation id (a group id or a user's IM name).
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	// Error code reported to the callback when the user name or password is empty.
	private static final int ERROR_EMPTY_CREDENTIALS = 1;

	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	// The signed-in user's IM name; null until login succeeds.
	volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Signs in: any non-empty user name and password are accepted, the user is recorded and the
	 * callback is told of success; empty ones are refused through onError.
	 */
	public void login(String userName, String password, EMCallBack callback) {
		if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
			callback.onError(ERROR_EMPTY_CREDENTIALS, "user name or password is empty");
			return;
		}
		currentUser = userName;
		callback.onSuccess();
	}

	/**
	 * The conversation with this id; an empty one is created the first time, the same object is
	 * returned afterwards.
	 */
	public synchronized EMConversation getConversation(String id) {
		EMConversation conversation = conversations.get(id);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(id, conversation);
		}
		return conversation;
	}
}
