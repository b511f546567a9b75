/*
 * Stand-in for the IM service SDK's group model: a group the device's user has joined, with its id
 * and name.
 */
package com.easemob.chat;

public class EMGroup {

	private final String groupId;
	private final String groupName;

	EMGroup(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getName() {
		return groupName;
	}

	public String getGroupName() {
		return groupName;
	}
}
