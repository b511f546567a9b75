/*
 * Stand-in for the share SDK's WeChat callback entry: the activity WeChat returns to after a
 * share. With no WeChat here there is nothing to hand on, so it finishes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
