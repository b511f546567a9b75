/*
 * Second step of registration or password recovery: sends a verification code to the phone number
 * it was given, counts down 60 seconds, and checks the code the user types. onCreate reads
 * phoneNumber and verifType from the intent, sets the title, starts the timer and asks the server
 * to send a code. The handler runnable ticks once a second and disables submit when the count
 * passes zero, while resendCode restarts both timer and request. A correct code forwards the phone
 * number and type to RegisterPasswordActivity.
 */
package com.fenvora.medical.bjzy.patient.ui.regist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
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
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.regist.VerifRequest;
import com.fenvora.medical.bjzy.patient.network.regist.VerifResponse;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;

public class RegisterCodeActivity extends BaseActivity {
	private RequestQueue mQueue;
	private LoginActivity.VERIFY_TYPE verifTypet;
	private Button submitBtn;
	private EditText verifiText;
	private TextView tipText;
	private TextView titleText;
	private TextView secondtimerText;
	private String phoneNumber;
	/**
	 * Countdown length in seconds.
	 */
	private final int initRecLen = 60;
	private int recLen = initRecLen;
	Handler handler = new Handler();
	/**
	 * Counts down and reposts itself each second. From 60, the first run shows 59 and the sixtieth
	 * shows 0. The sixty-first run takes the count to -1, disables submit and stops posting, about
	 * 61 seconds after resetTimer.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			recLen--;
			if (recLen >= 0) {
				secondtimerText.setText(recLen + "秒");
				handler.postDelayed(this, 1000);
			} else {
				submitBtn.setEnabled(false);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_code);
		secondtimerText = (TextView) findViewById(R.id.secondtimer);
		tipText = (TextView) findViewById(R.id.text_code);
		verifiText = (EditText) findViewById(R.id.verifiText);
		submitBtn = (Button) findViewById(R.id.btn_submitcode);
		titleText = (TextView) findViewById(R.id.text_title);

		phoneNumber = getIntent().getStringExtra("phoneNumber");
		tipText.setText(tipText.getText().toString() + phoneNumber);
		// valueOf needs the exact enum name; a missing or unknown verifType extra makes it throw,
		// and onCreate fails.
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
		// The countdown starts before the code request, so it runs whatever the reply is.
		resetTimer();

		mQueue = MyApplication.getInstance().getRequestQueue();
		sendCodeReqeust();
	}

	@Override
	public void onDestroy() {

		// Removes the pending tick so the runnable does not touch views after the activity is
		// gone.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();

	}

	public void resetTimer() {
		// Removing first keeps a repeat reset from leaving two runnables, which would tick twice a
		// second.
		handler.removeCallbacks(runnable);
		recLen = initRecLen;
		secondtimerText.setText(recLen + "秒");
		handler.postDelayed(runnable, 1000);
	}

	public void resendCode(View view) {
		resetTimer();
		// Re-enabled because an expired countdown or an earlier check may have disabled it.
		submitBtn.setEnabled(true);
		sendCodeReqeust();
		Toast.makeText(getApplicationContext(),
				getString(R.string.findpwd_tip_recode), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	 public void back(View view) {
		finish();
	}

	public void btnnextstep(View view) {
		String verifiCode = verifiText.getText().toString().trim();
		// Blank or whitespace-only input is rejected before any request.
		if (verifiCode.length() == 0) {
			Toast.makeText(this, getString(R.string.findpwd_text_step2),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Checking stops the countdown and disables submit; the button stays disabled after a
		// failed check until resendCode enables it.
		secondtimerText.setText("0秒");
		handler.removeCallbacks(runnable);
		submitBtn.setEnabled(false);
		VerifRequest verifRequest = new VerifRequest();
		verifRequest.setPhone(phoneNumber);
		verifRequest.setCode(verifiCode);
		Gson gsonquery = new Gson();
		String jsondata = gsonquery.toJson(verifRequest);

		ExStringRequest request = new ExStringRequest(Method.POST,
				UserConf.VerifCodeUrl, jsondata,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String content) {
						VerifResponse response = VerifResponse
								.fromJson(content);
						if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess
								.ordinal()) {
							Intent intent = new Intent(RegisterCodeActivity.this,
									RegisterPasswordActivity.class);
							intent.putExtra("phoneNumber", phoneNumber);
							// The type is passed by enum name, which the next screen restores with
							// valueOf.
							intent.putExtra("verifType", verifTypet.toString());
							startActivity(intent);

						} else {
							Toast.makeText(RegisterCodeActivity.this,
									response.getStatusInfo(),
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(RegisterCodeActivity.this,
								getString(R.string.request_faild),
								Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(request);

	}

	/**
	 * A failure reply or a network error is shown; a sent code shows nothing.
	 */
	public void sendCodeReqeust() {
		VerifRequest verifRequest = new VerifRequest();
		verifRequest.setPhone(phoneNumber);
		Gson gsonquery = new Gson();
		String jsondata = gsonquery.toJson(verifRequest);
		ExStringRequest request = new ExStringRequest(Method.POST,
				UserConf.SendCodeUrl, jsondata, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						VerifResponse response = VerifResponse.fromJson(arg0);
						if (response.getStatus() != BaseResponse.ResponseStatus.ResponseSuccess
								.ordinal()) {
							Toast.makeText(RegisterCodeActivity.this,
									response.getStatusInfo(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(RegisterCodeActivity.this,
								getString(R.string.request_faild),
								Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(request);
	}
}
