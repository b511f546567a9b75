/*
 * Shows today's date and up to three closed-clinic entries for one card, and opens the full list
 * when the card is tapped. onCreateView inflates the layout. onActivityCreated then finds the
 * views through the host activity, fills the date header, wires the tap and calls requestData.
 * requestData posts the inherited cardId as JSON and passes a successful reply's list to fillData,
 * which writes into the views set up earlier.
 */
package com.fenvora.medical.bjzy.patient.ui.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.model.CardModelType2;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoListResponseType2;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoRequest;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoResponseType2;
import com.fenvora.medical.bjzy.patient.util.StringUtil;

import java.util.Calendar;
import java.util.List;

public class MPCardCloseDeptFragment extends MPCardBaseFragment {
	
	private View cardMain;
	/**
	 * Department views in display order, so fillData writes entry i into slot i; the array's
	 * length of three is what caps the entries shown.
	 */
	private TextView[] textViews;
	
	private TextView dateTextView;
	private TextView monthTextView;
	private TextView weekTextView;
	private TextView dept1TextView;
	private TextView dept2TextView;
	private TextView dept3TextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mp_card_closedept, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Lookups search the whole activity, not just the inflated layout, so these IDs must stay
		// distinct from other cards' views in the same activity.
		cardMain = getActivity().findViewById(R.id.card_main_2);
		
		dateTextView = (TextView) getActivity().findViewById(R.id.date_day);
		monthTextView = (TextView) getActivity().findViewById(R.id.date_month);
		weekTextView = (TextView) getActivity().findViewById(R.id.date_week);
		// The header is read once from the device clock in the default time zone and is not
		// refreshed while the fragment lives.
		Calendar calendar = Calendar.getInstance();
		dateTextView.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
		// Calendar.MONTH is zero-based
		monthTextView.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
		weekTextView.setText("星期" + StringUtil.getWeekOfDate(calendar));
		
		dept1TextView = (TextView) getActivity().findViewById(R.id.dept_1);
		dept2TextView = (TextView) getActivity().findViewById(R.id.dept_2);
		dept3TextView = (TextView) getActivity().findViewById(R.id.dept_3);
		
		textViews = new TextView[] {dept1TextView, dept2TextView, dept3TextView};
		
		// The tap opens the list without any login check. The list response class travels as a
		// plain name string, so moving or renaming that class changes the extra.
		cardMain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent listIntent = new Intent(getActivity(), CardListActivity.class);
				listIntent.putExtra("title", "停诊信息");
				listIntent.putExtra("cardId", cardId);
				listIntent.putExtra("className", CardInfoListResponseType2.class.getName());
				startActivity(listIntent);
			}
		});
		
		requestData();
	}
	
	public void requestData() {
		CardInfoRequest requestDto = new CardInfoRequest();
		requestDto.setCardId(cardId);
		
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		ExStringRequest request = new ExStringRequest(Request.Method.POST, UserConf.CardGetInfoUrl,
				new Gson().toJson(requestDto), new Response.Listener<String>() {

					@Override
					public void onResponse(String content) {
						CardInfoResponseType2 response = CardInfoResponseType2.fromJson(content);
						// Success is matched by enum ordinal, so reordering
						// BaseResponse.ResponseStatus changes which status counts; any other
						// status, or a network error, leaves the layout's own text in place.
						if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
							fillData(response.getData());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		
		mQueue.add(request);
	}
	
	private void fillData(List<CardModelType2> modelList) {
		// A list of five fills slots 0 to 2 and skips 3 and 4; a list of one fills slot 0 and
		// leaves the other two untouched.
		for (int i=0; i<modelList.size(); i++) {
			if (i < 3) {
				CardModelType2 model = modelList.get(i);
				textViews[i].setText(model.getDepartName() + "：" + model.getDoctorName());
			}
		}
	}

}
