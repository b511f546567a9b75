/*
 * Collects a card type, card number and name to bind a visit card to the logged-in user, then
 * posts the request as JSON through the application's shared Volley queue. A success status marks
 * the cached user model as card-bound and closes the screen. Any other status shows the server's
 * message, and a transport error shows a generic failure text. The progress indicator started
 * before sending is dismissed in both callbacks.
 */
package com.fenvora.medical.bjzy.patient.ui.visit;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ta.utdid2.android.utils.StringUtils;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.visit.VisitCardBindRequest;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;

public class VisitCardActivity extends BaseActivity {
	private EditText nameTextView;
	private EditText typeTextView;
	private EditText cardTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_card);
		nameTextView = (EditText) findViewById(R.id.visit_name);
		typeTextView = (EditText) findViewById(R.id.visit_type);
		cardTextView = (EditText) findViewById(R.id.visit_card);
	}

	public void doBind(View v) {
		submitPatientData();
	}

	/**
	 * 提交数据
	 */
	public void submitPatientData() {
		String typeString = typeTextView.getText().toString().trim();
		String cardString = cardTextView.getText().toString().trim();
		String nameString = nameTextView.getText().toString().trim();
		// Fields are checked in the order type, card number, name, and only the first empty one is
		// reported; with type and card both blank, only the card-type prompt appears.
		if (StringUtils.isEmpty(typeString)) {
			Toast.makeText(VisitCardActivity.this, "请输入卡类型", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(cardString)) {
			Toast.makeText(VisitCardActivity.this, "请输入卡号", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(nameString)) {
			Toast.makeText(VisitCardActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else {
			showProgress();
			VisitCardBindRequest requestDto = new VisitCardBindRequest();
			// Requires UserHelper to already hold a user model, since the user id is read from it
			// rather than entered here.
			requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
			requestDto.setCardType(typeString);
			requestDto.setCardNo(cardString);
			
			RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
			ExStringRequest request = new ExStringRequest(Method.POST, UserConf.VisitCardBindUrl, new Gson().toJson(requestDto),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String responseContent) {
							dissProgress();
							BaseResponse responseModel = BaseResponse.fromJson(responseContent);
							// The numeric status is compared with the enum constant's ordinal, so
							// the server's code has to match the position of ResponseSuccess in
							// the enum declaration.
							if (responseModel.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
								// Updates the user model cached in UserHelper in place rather than
								// fetching it again.
								UserHelper.getInstance().getUserModel().setBingCard(1);
								Toast.makeText(VisitCardActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
								// The screen closes only on success; on a failure reply the user
								// stays here with the entered values still in place.
								finish();
							} else {
								Toast.makeText(VisitCardActivity.this, responseModel.getStatusInfo(), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dissProgress();
							Toast.makeText(VisitCardActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
						}
					});
			mQueue.add(request);
		}
	}
}
