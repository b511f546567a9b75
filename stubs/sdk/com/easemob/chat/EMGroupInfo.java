/*
 * Stand-in for the IM service SDK's summary of a public group (one the user has not joined): its id
 * and name.
 */
package com.easemob.chat;

public class EMGroupInfo {

	private final String groupId;
	private final String groupName;

	EMGroupInfo(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
