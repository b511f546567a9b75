/*
 * Stand-in for the IM service SDK's group manager. The groups come from the data file
 * im_groups.json at the class path root (built from stubs/im_groups.json): a JSON array of
 * {"id": "...", "name": "...", "joined": true|false}. Joined groups are the user's own groups;
 * the others are the public groups the service offers.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private static class GroupEntry {
		String id;
		String name;
		boolean joined;
	}

	private GroupEntry[] groups;

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** The groups the user has joined, in the data file's order; none when the file is missing. */
	public List<EMGroup> getAllGroups() {
		List<EMGroup> result = new ArrayList<EMGroup>();
		GroupEntry[] entries = loadGroups();
		if (entries != null) {
			for (GroupEntry entry : entries) {
				if (entry.joined) {
					result.add(new EMGroup(entry.id, entry.name));
				}
			}
		}
		return result;
	}

	/**
	 * Up to limit public groups (those the user has not joined), in the data file's order. Only a
	 * first page is served: callers pass no cursor. Fails when the group data cannot be read.
	 */
	public EMCursorResult<EMGroupInfo> getPublicGroupsFromServer(int limit, String cursor) throws EaseMobException {
		GroupEntry[] entries = loadGroups();
		if (entries == null) {
			throw new EaseMobException("group data unavailable");
		}
		List<EMGroupInfo> result = new ArrayList<EMGroupInfo>();
		for (GroupEntry entry : entries) {
			if (result.size() >= limit) {
				break;
			}
			if (!entry.joined) {
				result.add(new EMGroupInfo(entry.id, entry.name));
			}
		}
		return new EMCursorResult<EMGroupInfo>(result);
	}

	private synchronized GroupEntry[] loadGroups() {
		if (groups == null) {
			InputStream in = EMGroupManager.class.getResourceAsStream("/im_groups.json");
			if (in == null) {
				return null;
			}
			try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				groups = new Gson().fromJson(reader, GroupEntry[].class);
			} catch (IOException e) {
				return null;
			}
		}
		return groups;
	}
}
