/*
 * Stand-in for the IM service SDK's conversation: the text messages of one group or one user,
 * held in memory.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final List<String> messages = new ArrayList<String>();

	EMConversation() {
	}

	public synchronized int getAllMsgCount() {
		return messages.size();
	}

	/** The texts of the messages, oldest first (a copy). */
	public synchronized List<String> getAllMessages() {
		return new ArrayList<String>(messages);
	}

	/** Appends a text message to this conversation. */
	public synchronized void addMessage(String text) {
		messages.add(text);
	}
}
