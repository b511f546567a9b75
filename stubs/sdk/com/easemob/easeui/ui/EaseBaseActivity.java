/*
 * Stand-in for the chat UI kit's base activity: a support FragmentActivity whose back(View) (bound
 * to the title bar's back button) finishes the screen.
 */
package com.easemob.easeui.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class EaseBaseActivity extends FragmentActivity {

	public void back(View view) {
		finish();
	}
}
