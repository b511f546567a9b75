/*
 * Adds a loading dialog to the chat UI's base activity. The dialog is created lazily and cannot be
 * cancelled. Subclasses call showProgress and dissProgress around long work, and both act on the
 * same dialog instance.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.os.Bundle;

import com.easemob.easeui.ui.EaseBaseActivity;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.util.LoadingDialog;

public class BaseActivity extends EaseBaseActivity {

	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Creates the dialog with the dialog style on the first call and returns that same instance
	 * afterwards, so show and dismiss always refer to one dialog.
	 */
	public LoadingDialog getProgressDialog() {

		if(progressDialog == null) {

			progressDialog = new LoadingDialog(this, R.style.dialog);
		}
		return progressDialog;


	}

	public void showProgress() {

		LoadingDialog pro = getProgressDialog();
		if(pro != null) {

			if(!pro.isShowing()) {
				pro.setCancelable(false);
				pro.setCanceledOnTouchOutside(false);
				pro.show();

			}
		}
	}

	public void dissProgress() {

		LoadingDialog pro = getProgressDialog();
		if(pro != null) {

			if(pro.isShowing()) {
				pro.dismiss();
			}

		}

	}




}
