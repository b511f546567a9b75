/*
 * Stand-in for the share SDK's configuration: the one set of platforms a share may go to. The
 * built-in ones are SINA and TENCENT; platform handlers (UMWXHandler) add theirs.
 */
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

	private static final SocializeConfig config = new SocializeConfig();

	private final List<SHARE_MEDIA> platforms =
			new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT));

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	public synchronized void removePlatform(SHARE_MEDIA... medias) {
		platforms.removeAll(Arrays.asList(medias));
	}

	public synchronized void addPlatform(SHARE_MEDIA media) {
		if (!platforms.contains(media)) {
			platforms.add(media);
		}
	}

	/** The platforms a share may go to, in the order they were added (a copy). */
	public synchronized List<SHARE_MEDIA> getPlatforms() {
		return new ArrayList<SHARE_MEDIA>(platforms);
	}
}
