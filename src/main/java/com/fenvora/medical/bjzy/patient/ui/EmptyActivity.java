/*
 * Shows only the shared empty placeholder layout, with the base class's loading dialog available.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.os.Bundle;

import com.fenvora.medical.bjzy.patient.R;

public class EmptyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_empty);
	}


	
}
