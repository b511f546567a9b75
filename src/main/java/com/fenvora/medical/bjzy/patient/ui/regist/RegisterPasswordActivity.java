/*
 * Last step of registration or password recovery: takes a new password twice, validates it, and
 * posts it as a register or reset request depending on verifType. The activity is its own Volley
 * listener. btnnextstep stores the password and the tapped button, disables the button and queues
 * the request. onResponse saves the phone number and password locally on success or clears the
 * password on failure, then opens login and finishes either way. onErrorResponse only re-enables
 * the button so the user can retry.
 */
package com.fenvora.medical.bjzy.patient.ui.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.regist.ForgetPwdRequest;
import com.fenvora.medical.bjzy.patient.network.regist.RegistPwdRequest;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;

public class RegisterPasswordActivity extends BaseActivity implements
		Response.ErrorListener, Response.Listener<String> {
	private RequestQueue mQueue;
	private LoginActivity.VERIFY_TYPE verifTypet;
	private EditText passwordText;
	private EditText rePasswordText;
	private TextView titleText;
	private String phoneNumber;
	// The password sent and the button tapped, disabled until a network error lets it be tapped again.
	private String sentPassword;
	private View submitButton;
	/**
	 * Minimum password length, counted after trimming.
	 */
	private final int passwordLength = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_password);
		titleText = (TextView) findViewById(R.id.text_title);
		passwordText = (EditText) findViewById(R.id.password);
		rePasswordText = (EditText) findViewById(R.id.re_password);
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		verifTypet = LoginActivity.VERIFY_TYPE.valueOf(getIntent().getStringExtra("verifType"));
		switch (verifTypet) {
		case VerifTypeRegist:
			titleText.setText(getString(R.string.regist_title));
			break;
		case VerifTypePassword:
			titleText.setText(getString(R.string.findpwd_title));
			break;
		default:
			titleText.setText("");
			break;
		}
	}

	public void btnnextstep(View view) {
		String password = passwordText.getText().toString().trim();
		String rePassword = rePasswordText.getText().toString().trim();
		// Checks run in order and only the first failing one is shown; "12345" fails the length
		// check with a message ending in 6位.
		if (password.length() == 0) {
			Toast.makeText(this, getString(R.string.findpwd_text_step3),
					Toast.LENGTH_SHORT).show();
		} else if (password.length() < passwordLength) {
			Toast.makeText(
					this,
					getString(R.string.findpwd_tip_pwdlen) + passwordLength
							+ "位", Toast.LENGTH_SHORT).show();
		} else if (rePassword.length() == 0) {
			Toast.makeText(this, getString(R.string.findpwd_text_step31),
					Toast.LENGTH_SHORT).show();
		} else if (!password.equals(rePassword)) {
			Toast.makeText(this, getString(R.string.findpwd_tip_pwdnotsame),
					Toast.LENGTH_SHORT).show();
		} else {
			String requestUrl = "";
			String jsondata = "";
			Gson gsonquery = new Gson();
			switch (verifTypet) {
			case VerifTypeRegist:
				RegistPwdRequest registPwdRequest = new RegistPwdRequest();
				registPwdRequest.setUsername(phoneNumber);
				registPwdRequest.setPassword(password);
				requestUrl = UserConf.RegisterUrl;
				jsondata = gsonquery.toJson(registPwdRequest);
				break;
			case VerifTypePassword:
				ForgetPwdRequest pwdRequest = new ForgetPwdRequest();
				pwdRequest.setUsername(phoneNumber);
				pwdRequest.setNewpwd(password);
				requestUrl = UserConf.ForgetPwdUrl;
				jsondata = gsonquery.toJson(pwdRequest);
				break;
			default:
				break;
			}
			// Kept so onResponse stores the password that was sent, even if the fields change
			// while the request is in flight.
			sentPassword = password;
			submitButton = view;
			// Stays disabled unless onErrorResponse runs; success and failure replies both leave
			// the screen.
			view.setEnabled(false);
			mQueue = MyApplication.getInstance().getRequestQueue();
			ExStringRequest stringRequest = new ExStringRequest(Method.POST,
					requestUrl, jsondata, this, this);
			mQueue.add(stringRequest);
		}
	}

	@Override
	public void onResponse(String content) {
		// The password that was sent is what gets stored locally.
		String password = sentPassword;
		BaseResponse response = BaseResponse.fromJson(content);
		if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess
				.ordinal()) {
			UserHelper.getInstance().saveLocalUserName(phoneNumber);
			UserHelper.getInstance().saveLocalPassword(password);
			switch (verifTypet) {
			case VerifTypeRegist:
				Toast.makeText(this,
						getString(R.string.registered_successfully),
						Toast.LENGTH_SHORT).show();
				break;
			case VerifTypePassword:
				Toast.makeText(this,
						getString(R.string.findpwd_successfully),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		} else {
			// A rejected request clears the stored password but leaves the stored username as it
			// was.
			UserHelper.getInstance().saveLocalPassword("");
			switch (verifTypet) {
			case VerifTypeRegist:
				Toast.makeText(
						this,
						getString(R.string.registration_failed)
								+ response.getStatusInfo(), Toast.LENGTH_SHORT)
						.show();
				break;
			case VerifTypePassword:
				Toast.makeText(
						this,
						getString(R.string.findpwd_failed)
								+ response.getStatusInfo(), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}

		}
		// Any parsed reply, success or not, leads back to login and closes this screen.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		// submitButton is set in btnnextstep before the request is queued, so it is not null here.
		submitButton.setEnabled(true);
		Toast.makeText(this, getString(R.string.request_faild),
				Toast.LENGTH_SHORT).show();
	}
}
