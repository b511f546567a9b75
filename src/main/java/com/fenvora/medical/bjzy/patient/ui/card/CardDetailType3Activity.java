/*
 * Shows one check report's name and two dates. onCreate binds three text views and calls
 * requestData, which posts the user id and the checkId extra. On a success status it passes the
 * response data to fillData. A failure status shows the server's message in a toast, and a network
 * error only dismisses the progress indicator, so the views stay empty.
 */
package com.fenvora.medical.bjzy.patient.ui.card;

import android.os.Bundle;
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
import com.fenvora.medical.bjzy.patient.model.CardModelType3;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoRequestType3;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoResponseType3;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;

/**
 * 名称     : 检查报告
 */
public class CardDetailType3Activity extends BaseActivity {
	
	private RequestQueue mQueue;
	
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_info_detail_3);
		
		textView1 = (TextView) findViewById(R.id.value_1);
		textView2 = (TextView) findViewById(R.id.value_2);
		textView3 = (TextView) findViewById(R.id.value_3);
		
		mQueue = MyApplication.getInstance().getRequestQueue();
		requestData();
	}

	public void requestData(){
		showProgress();
		CardInfoRequestType3 requestDto = new CardInfoRequestType3();
		requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
		// checkId is the card_id of the row tapped in CardListActivity when cardType is 3.
		requestDto.setCheckId(getIntent().getStringExtra("checkId"));
		Request request = new ExStringRequest(Request.Method.POST, UserConf.CardCheckReportUrl, new Gson().toJson(requestDto), new Response.Listener<String>() {

			@Override
			public void onResponse(String content) {
				dissProgress();
				CardInfoResponseType3 response = CardInfoResponseType3.fromJson(content);
				// Only a success status fills the views; any other status only shows the message.
				if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
					fillData(response.getData());
				} else {
					Toast.makeText(CardDetailType3Activity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dissProgress();
			}
		});
		mQueue.add(request);
	}

	/**
	 * value_1 to value_3 get the report name, getVeriedDate and the report date, in that order.
	 */
	private void fillData(CardModelType3 model) {
		textView1.setText(model.getReportName());
		textView2.setText(model.getVeriedDate());
		textView3.setText(model.getReportDate());
	}
}
