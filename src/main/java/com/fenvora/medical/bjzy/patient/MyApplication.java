package com.fenvora.medical.bjzy.patient;

import android.app.Application;

import com.fenvora.medical.bjzy.patient.ui.LoginActivity;

public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Logs in with the saved name and password, if any.
		LoginActivity.autoLogin(this);
	}
}
