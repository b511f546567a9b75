/*
 * Sends the user's feedback text to the server. The screen title comes from the "title" extra.
 * sendAdvice rejects empty text, then posts the current user's id and phone with the text to
 * UserConf.SendAdviceUrl. It reads the user model with no login check, so it expects one to be
 * set. Only a success reply closes the screen. A failed reply or a network error shows a toast and
 * keeps the typed text, so the user can send again.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
import com.fenvora.medical.bjzy.patient.network.SendAdviceRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;

/**
 * 意见反馈
 */
public class SendAdviceActivity extends BaseActivity {

	private TextView titleTextView;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_send_advice);

		titleTextView = (TextView) this.findViewById(R.id.tv_title);
		titleTextView.setText(this.getIntent().getStringExtra("title"));

		editText = (EditText) this.findViewById(R.id.edittext);
	}

	// 发送意见
	public void sendAdvice(View view) {

		final String contentString = editText.getText().toString();

		// Only a zero-length text is rejected; text of spaces alone is sent.
		if (contentString.length() == 0) {

			Toast.makeText(this, getString(R.string.setting_advice_empty), Toast.LENGTH_SHORT).show();

		} else {

			SendAdviceRequest adviceRequest = new SendAdviceRequest();
			adviceRequest.setUserid(UserHelper.getInstance().getUserModel().getUserid());
			adviceRequest.setPhone(UserHelper.getInstance().getUserModel().getBaseinfo().getPhone());
			adviceRequest.setContent(contentString);

			RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
			Gson gsonquery = new Gson();

			final Response.Listener<String> listener = new Response.Listener<String>() {
				@Override
				public void onResponse(String content) {

					BaseResponse response = BaseResponse.fromJson(content);

					if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {

						Toast.makeText(SendAdviceActivity.this, getString(R.string.setting_advice_success), Toast.LENGTH_SHORT).show();

						// The screen closes only after the server confirms the feedback.
						finish();

					} else {
						Toast.makeText(SendAdviceActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
					}
				}
			};

			String jsondata = gsonquery.toJson(adviceRequest);

			ExStringRequest request = new ExStringRequest(Request.Method.POST, UserConf.SendAdviceUrl, jsondata,
					listener, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The screen stays open with the text, so tapping send again retries.
							Toast.makeText(SendAdviceActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
						}
					});

			mQueue.add(request);
		}
	}

}
