/*
 * Lets a logged-in user change their password: btnnextstep checks the three fields in order and
 * stops at the first problem with a toast, then POSTs the user id, old password and new password
 * as JSON through the shared Volley queue. The activity is both listeners for that request; a
 * parsed reply saves the new password locally on success and closes the screen either way, while a
 * network error only shows a toast and leaves the form open.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.ModifyPwdRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;

public class ModifyPasswordActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<String> {
	private EditText passwordText, rePasswordText,oldPasswordText;

	/**
	 * Minimum length of the new password after trimming; "12345" is rejected and "123456" passes.
	 */
	private final int passwordLength = 6;
	
	private String phoneNumber;
	private LoginActivity.VERIFY_TYPE verifTypet;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);

		oldPasswordText = (EditText) findViewById(R.id.old_password);
		passwordText = (EditText) findViewById(R.id.password);
		rePasswordText = (EditText) findViewById(R.id.re_password);
	}

	public void btnnextstep(View v) {
	    String oldPassword = oldPasswordText.getText().toString().trim();
		String password = passwordText.getText().toString().trim();
		String rePassword = rePasswordText.getText().toString().trim();
		
		if(oldPassword.length() == 0) {
            Toast.makeText(this,
                    "请输入"+getString(R.string.setting_pwd_old) , Toast.LENGTH_SHORT)
                    .show();
            return;
		}
		if (password.length() == 0) {
			Toast.makeText(this,
					"请输入"+getString(R.string.setting_pwd_new) , Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (password.length() < passwordLength) {
			Toast.makeText(this,
					getString(R.string.findpwd_tip_pwdlen) + passwordLength + "位",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (rePassword.length() == 0) {
			Toast.makeText(this,
					"请输入"+getString(R.string.setting_pwd_new2) , Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Both values are trimmed first, so "abc123 " and "abc123" count as the same.
		if (!password.equals(rePassword)) {
			Toast.makeText(this, getString(R.string.findpwd_tip_pwdnotsame),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		ModifyPwdRequest request = new ModifyPwdRequest();
		request.setUserid(UserHelper.getInstance().getUserModel().getUserid());
		request.setOldpwd(oldPassword);
		request.setNewpwd(password);
		
		mQueue = MyApplication.getInstance().getRequestQueue();
		ExStringRequest stringRequest = new ExStringRequest(
				Request.Method.POST, UserConf.ModifyPwdUrl, 
				new Gson().toJson(request), this, this);
		mQueue.add(stringRequest);
	}

    @Override
    public void onResponse(String content) {
        // Reads the new password from the field again rather than keeping the submitted value, so
        // it is the field's current text that gets stored.
        String password = passwordText.getText().toString().trim();
        BaseResponse commonResp = BaseResponse.fromJson(content);
        // Success is a status equal to the ordinal of ResponseSuccess; any other status shows the
        // server's message.
        if (commonResp.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
            UserHelper.getInstance().saveLocalPassword(password);
            Toast.makeText(this, getString(R.string.setting_pwd_successfully), Toast.LENGTH_SHORT)
            .show();            
        } else {
            Toast.makeText(this, commonResp.getStatusInfo(), Toast.LENGTH_SHORT)
            .show(); 
        }
       
        // Runs after either toast, so a rejected change also closes the screen.
        finish();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(this, getString(R.string.request_faild), Toast.LENGTH_SHORT)
        .show();       
    }
}
