/*
 * Stand-in for the IM service SDK's callback of an asynchronous call (such as sign-in): told of
 * success, of progress, or of an error with a code and a message.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
