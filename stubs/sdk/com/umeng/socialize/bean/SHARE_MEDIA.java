/*
 * Stand-in for the share SDK's list of share platforms (the ones the app and the WeChat handler
 * name).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA,
	TENCENT,
	WEIXIN,
	WEIXIN_CIRCLE
}
