/*
 * Stand-in for a device-id SDK's string helper: whether a string is null or empty.
 */
package com.ta.utdid2.android.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
