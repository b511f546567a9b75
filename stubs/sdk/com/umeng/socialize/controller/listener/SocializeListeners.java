/*
 * Stand-in for the share SDK's listener types: SnsPostListener is told when a share starts and
 * when it completes, with the platform, a status code (200 = shared) and the share entity.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {

		void onStart();

		void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
	}
}
