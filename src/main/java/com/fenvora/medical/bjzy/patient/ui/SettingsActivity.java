/*
 * Wires the two rows of the settings layout to screens: item_1 opens ModifyPasswordActivity and
 * item_2 opens EmptyActivity. Each is started plainly, with no extras and no result expected back.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvora.medical.bjzy.patient.R;

/**
 * 设置：修改密码，关于我们
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls, or they return null and setting
		// the listeners throws.
		setContentView(R.layout.activity_setting);

		findViewById(R.id.item_1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, ModifyPasswordActivity.class));
			}
		});
		findViewById(R.id.item_2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, EmptyActivity.class));
			}
		});
	}
}
