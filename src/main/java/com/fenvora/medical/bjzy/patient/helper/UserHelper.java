/*
 * Holds the signed-in user's state through one lazily created shared instance. The login flag and
 * the user model live only in memory. The saved user name and password go to a private preferences
 * file, which is opened through the application object the first time it is needed. Reads return
 * an empty string when nothing was saved.
 */
package com.fenvora.medical.bjzy.patient.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.model.UserModel;

public class UserHelper {

	// 用户名，用户密码
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";
	private static final String PREFERENCE_NAME = "userInfo";
	private static UserHelper me;

	/**
	 * Creates the instance on the first call and hands back that same object on every later call,
	 * so all callers share one login flag and one user model.
	 */
	public static UserHelper getInstance() {
		if (me == null) {
			me = new UserHelper();
		}
		return me;
	}

	private SharedPreferences sp;
	/**
	 * Starts false and changes only through setIsLogedIn; nothing in this class links it to the
	 * saved user name or password.
	 */
	private Boolean isLogedIn = false;
	private UserModel userModel;

	public void saveLocalUserName(String userName) {
		// commit writes synchronously, so a getLocalUserName call right after this returns the new
		// value.
		getSp().edit().putString(UserHelper.PREF_USERNAME, userName).commit();
	}

	public void saveLocalPassword(String pwd) {
		getSp().edit().putString(UserHelper.PREF_PWD, pwd).commit();
	}

	public String getLocalUserName() {
		return getSp().getString(UserHelper.PREF_USERNAME, "");
	}

	public String getLocalPassword() {
		return getSp().getString(UserHelper.PREF_PWD, "");
	}

	public SharedPreferences getSp() {
		if (sp == null) {
			sp = MyApplication.getInstance().getSharedPreferences(UserHelper.PREFERENCE_NAME, Context.MODE_PRIVATE);
		}
		return sp;
	}

	public Boolean getIsLogedIn() {
		return isLogedIn;
	}

	public void setIsLogedIn(Boolean isLogedIn) {
		this.isLogedIn = isLogedIn;
	}

	public UserModel getUserModel() {
		return userModel;
	}

	public void setUserModel(UserModel userModel) {
		this.userModel = userModel;
	}

}
