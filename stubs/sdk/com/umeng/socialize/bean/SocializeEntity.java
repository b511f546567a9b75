/*
 * Stand-in for the share SDK's share entity: names the share service (its descriptor) a share
 * went through; handed to the share listeners.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

	private final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
