/*
 * Validates the typed credentials and posts them as JSON to the login URL. On a success status it
 * stores the user model and credentials, sets the logged-in flag, broadcasts LoginBroadCastFlag
 * and finishes. Saved credentials prefill the form. The static autoLogin sends the same request
 * silently, with no UI. Both paths write shared state into the UserHelper singleton. Links open
 * the phone screen in register or password-reset mode, passed as a VERIFY_TYPE name.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.ui.EaseBaseActivity;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.google.gson.Gson;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.UserModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.LoginRequest;
import com.fenvora.medical.bjzy.patient.network.LoginResponse;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.ui.regist.RegisterPhoneActivity;

public class LoginActivity extends EaseBaseActivity {

	/**
	 * Broadcast actions that other components can listen for; this class sends only the login one.
	 */
	public static final String LoginBroadCastFlag = "com.login.BroadCast";
	public static final String LogoutBroadCastFlag = "com.logout.BroadCast";

	private EditText usernameView;
	private EditText pwdView;


	public static Integer LogInResultFlag = 11;

	private ProgressDialog pd;
	private RequestQueue mQueue;

	private String currentUsername;
	private String currentPassword;
	/**
	 * Set to true when a login starts and to false when the progress dialog is cancelled.
	 */
	private boolean progressShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		usernameView = (EditText) findViewById(R.id.username);
		pwdView = (EditText) findViewById(R.id.password);

		Button loginBtn = (Button)findViewById(R.id.btn_login);

		usernameView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit to the username clears the password, so a restored password is not kept
				// for a different user.
				pwdView.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});


		String localUserName = UserHelper.getInstance().getLocalUserName();
		String loaclPassword = UserHelper.getInstance().getLocalPassword();

		// The username must be set before the password: the watcher above clears the password on
		// each username change, so swapping these would wipe the restored password.
		if(localUserName.length() > 0) {
			usernameView.setText(localUserName);
		}
		if(loaclPassword.length() > 0) {
			pwdView.setText(loaclPassword);
		}
		if(localUserName.length() > 0) {
			pwdView.setFocusable(true);
			pwdView.setFocusableInTouchMode(true);
			pwdView.requestFocus();
		}

		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login(v);
			}
		});

	}

	/**
	 * Logs in silently with the saved credentials and does nothing unless both are non-empty. On a
	 * success status it marks the user logged in only if the returned model has non-empty chat
	 * credentials. Errors and failed statuses leave the state unchanged, and nothing is shown or
	 * broadcast.
	 */
	public static void autoLogin(Context context) {

		String localUserName = UserHelper.getInstance().getLocalUserName();
		String loaclPassword = UserHelper.getInstance().getLocalPassword();
		//自动登录
		if(localUserName.length() > 0 && loaclPassword.length() > 0) {

			RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();

			LoginRequest UserLoginDto=new LoginRequest();
			UserLoginDto.setUsername(localUserName);
			UserLoginDto.setPassword(loaclPassword);

			Gson gson = new Gson();
			String jsondata = gson.toJson(UserLoginDto);

			ExStringRequest request =new ExStringRequest(Request.Method.POST, UserConf.LoginUrl, jsondata,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String content) {

							LoginResponse loginresponse = LoginResponse.fromJson(content);
							// Success means the numeric status equals the ordinal of
							// ResponseSuccess, so the enum's declaration order must match the
							// server's status codes.
							if(loginresponse.getStatus().intValue() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
								UserModel model = loginresponse.getUser();
								String huanxinUserName = model.getHx_username();
								String huanxinPassword = model.getHx_pwd();


								if(huanxinUserName != null && huanxinPassword != null &&
										huanxinUserName.length() != 0 && huanxinPassword.length() != 0) {
									UserHelper.getInstance().setUserModel(model);
									UserHelper.getInstance().setIsLogedIn(true);
								}
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							
						}
					});

			mQueue.add(request);
		}


	}



	
	/**
	 * login
	 * 
	 * @param view
	 */
	public void login(View view) {
		// Checks run in order: network, then username, then password, each stopping with a toast.
		// Values are trimmed first, so input made only of spaces counts as empty.
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		currentUsername = usernameView.getText().toString().trim();
		currentPassword = pwdView.getText().toString().trim();
		
		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		progressShow = true;
		// The dialog is created once and reused across attempts, while its listener and message
		// are set again on each attempt.
		if(pd == null) {

			pd = new ProgressDialog(this);
			
		}
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();


		mQueue = MyApplication.getInstance().getRequestQueue();

		LoginRequest UserLoginDto=new LoginRequest();
		UserLoginDto.setUsername(currentUsername);
		UserLoginDto.setPassword(currentPassword);

		Gson gsonquery = new Gson();
		String jsondata = gsonquery.toJson(UserLoginDto);

		ExStringRequest request =new ExStringRequest(Request.Method.POST, UserConf.LoginUrl, jsondata,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String content) {

						LoginResponse loginresponse = LoginResponse.fromJson(content);
						// The trimmed credentials are saved for prefill and autoLogin before the
						// broadcast, so receivers see the logged-in state; then the dialog closes
						// and the screen finishes.
						if(loginresponse.getStatus().intValue() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
							UserModel model = loginresponse.getUser();
							UserHelper.getInstance().setUserModel(model);
							UserHelper.getInstance().saveLocalUserName(currentUsername);
							UserHelper.getInstance().saveLocalPassword(currentPassword);
							UserHelper.getInstance().setIsLogedIn(true);
							sendLoginBroadcast();

							pd.dismiss();
							goBackPage();

						}else {
							pd.dismiss();
							// On a non-success status, the server's status text is appended to the
							// failure message.
							Toast.makeText(LoginActivity.this, getString(R.string.Login_failed) + loginresponse.getStatusInfo(), Toast.LENGTH_SHORT).show();
						}
					}


				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

						// Network or HTTP errors close the dialog and show the generic
						// request-failed toast.
						pd.dismiss();
						Toast.makeText(LoginActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
					}
				});

		mQueue.add(request);

		return ;

	}

	/**
	 * If the chat client is already logged in, this saves the credentials and closes at once.
	 * Otherwise it logs in through the chat SDK and does the same on success.
	 */
	private void loginIm(final String huanxinUserName , final String huanxinPassword) {

		if(EMChat.getInstance().isLoggedIn()){
			// The isFinishing check avoids dismissing the dialog of an activity that is closing.
			if(!isFinishing() && pd.isShowing()) {
				pd.dismiss();
			}

			UserHelper.getInstance().saveLocalUserName(currentUsername);
			UserHelper.getInstance().saveLocalPassword(currentPassword);
			UserHelper.getInstance().setIsLogedIn(true);
			goBackPage();
			return;
		}

		//调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(huanxinUserName, huanxinPassword, new EMCallBack() {

			@Override
			public void onSuccess() {

				UserHelper.getInstance().saveLocalUserName(currentUsername);
				UserHelper.getInstance().saveLocalPassword(currentPassword);
				UserHelper.getInstance().setIsLogedIn(true);

				pd.dismiss();
				goBackPage();

			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				pd.dismiss();
				// The toast is posted with runOnUiThread because the SDK callback is handled
				// separately from the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});


	}


	private void goBackPage() {
		finish();
	}

	/**
	 * Modes for RegisterPhoneActivity, passed as the constant's name string, so renaming a
	 * constant changes the extra's value.
	 */
	public enum VERIFY_TYPE{
		VerifTypeNone,
		VerifTypeRegist,
		VerifTypePassword
	}


	public void forgetpwd(View view) {
		Intent intent = new Intent(LoginActivity.this,RegisterPhoneActivity.class);
		intent.putExtra("verifType", VERIFY_TYPE.VerifTypePassword.toString());
		startActivity(intent);

	}


	public void register(View view){

		Intent intent = new Intent(LoginActivity.this,RegisterPhoneActivity.class);
		intent.putExtra("verifType", VERIFY_TYPE.VerifTypeRegist.toString());
		// Started for a result with request code 0, whereas forgetpwd starts its screen without
		// expecting a result.
		startActivityForResult(intent, 0);

	}

	/**
	 * Sends a broadcast that carries only the action, with no extras.
	 */
	private void sendLoginBroadcast() {
		Intent intent = new Intent();
		intent.setAction(LoginBroadCastFlag);
		sendBroadcast(intent);
	}

}
