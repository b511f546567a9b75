/*
 * Stand-in for the share SDK's share service. Plain: it opens no panel and reaches no platform;
 * openShare records the share (the first configured platform, the content and the image) in
 * memory and tells the registered listeners it started and completed with status 200 (shared),
 * or with -1 when no platform is configured.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	private static final int STATUS_SHARED = 200;
	private static final int STATUS_NO_PLATFORM = -1;

	private static class Share {
		final SHARE_MEDIA platform;
		final String content;
		final UMImage media;

		Share(SHARE_MEDIA platform, String content, UMImage media) {
			this.platform = platform;
			this.content = content;
			this.media = media;
		}
	}

	private final SocializeEntity entity;
	private final List<SocializeListeners.SnsPostListener> listeners =
			new ArrayList<SocializeListeners.SnsPostListener>();
	private final List<Share> shares = new ArrayList<Share>();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		listeners.add(listener);
	}

	// The caller passes false for the flag; this stand-in does not use it.
	public void openShare(Activity activity, boolean flag) {
		for (SocializeListeners.SnsPostListener listener : listeners) {
			listener.onStart();
		}
		List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
		SHARE_MEDIA platform = null;
		int status = STATUS_NO_PLATFORM;
		if (!platforms.isEmpty()) {
			platform = platforms.get(0);
			shares.add(new Share(platform, shareContent, shareMedia));
			status = STATUS_SHARED;
		}
		for (SocializeListeners.SnsPostListener listener : listeners) {
			listener.onComplete(platform, status, entity);
		}
	}
}
