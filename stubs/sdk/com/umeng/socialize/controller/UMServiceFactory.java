/*
 * Stand-in for the share SDK's factory of share services: a new service for the given descriptor.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService(descriptor);
	}
}
