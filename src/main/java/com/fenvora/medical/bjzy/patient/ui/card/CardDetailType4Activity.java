/*
 * Shows one visit record. onCreate binds five text views and calls requestData, which posts the
 * user id and the visitId extra to the visit report endpoint. On a success status it passes the
 * response data to fillData. A failure status shows the server's message in a toast, and a network
 * error only dismisses the progress indicator, so the fields stay empty.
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
import com.fenvora.medical.bjzy.patient.model.CardModelType4;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoRequestType4;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoResponseType4;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;

/**
 * 名称     : 住院报告
 */
public class CardDetailType4Activity extends BaseActivity {
	
	private RequestQueue mQueue;
	
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_info_detail_4);
		
		textView1 = (TextView) findViewById(R.id.value_1);
		textView2 = (TextView) findViewById(R.id.value_2);
		textView3 = (TextView) findViewById(R.id.value_3);
		textView4 = (TextView) findViewById(R.id.value_4);
		textView5 = (TextView) findViewById(R.id.value_5);
		
		mQueue = MyApplication.getInstance().getRequestQueue();
		requestData();
	}

	public void requestData(){
		showProgress();
		CardInfoRequestType4 requestDto = new CardInfoRequestType4();
		requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
		// visitId is the card_id of the row tapped in CardListActivity when cardType is 4.
		requestDto.setVisitId(getIntent().getStringExtra("visitId"));
		Request request = new ExStringRequest(Request.Method.POST, UserConf.CardVisitReportUrl, new Gson().toJson(requestDto), new Response.Listener<String>() {

			@Override
			public void onResponse(String content) {
				dissProgress();
				CardInfoResponseType4 response = CardInfoResponseType4.fromJson(content);
				// Only a success status fills the views; any other status only shows the message.
				if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
					fillData(response.getData());
				} else {
					Toast.makeText(CardDetailType4Activity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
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
	 * value_1 to value_5 get the doctor, the department, the sickroom, the visit time and the
	 * visit date, in that order.
	 */
	private void fillData(CardModelType4 model) {
		textView1.setText(model.getDoctorName());
		textView2.setText(model.getDepartName());
		textView3.setText(model.getSickroomName());
		textView4.setText(model.getVisitTime());
		textView5.setText(model.getVisitDate());
	}
	
}
