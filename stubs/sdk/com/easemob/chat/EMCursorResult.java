/*
 * Stand-in for the IM service SDK's paged result: one page of items fetched from the service.
 */
package com.easemob.chat;

import java.util.List;

public class EMCursorResult<T> {

	private final List<T> data;

	EMCursorResult(List<T> data) {
		this.data = data;
	}

	public List<T> getData() {
		return data;
	}
}
