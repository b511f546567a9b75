/*
 * Shows the latest visit record for one card, with a "more" link to the full visit list.
 * onActivityCreated finds the views through the host activity, wires the link and calls
 * requestData. requestData posts the cardId, plus the user id when logged in, and gives fillData
 * the reply, or null on a network error. fillData fills the name, department, date and time rows
 * and shows the link only for loaded data. Taps pass login and binding checks, and
 * onActivityResult repeats the tap once binding has been done.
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
import com.ta.utdid2.android.utils.StringUtils;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.CardModelType4;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoListResponseType4;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoRequest;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoResponseType4;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitCardActivity;

public class MPVisitRecordFragment extends MPCardBaseFragment {
	
	private TextView nameTextView;
	private TextView contentTextView;
	private TextView visitDateTextView;
	private TextView visitTimeTextView;
	private View detailView;
	/**
	 * Toggled together with detailView in every fillData branch. Being GONE after an error or
	 * empty reply keeps users from opening the list by touch.
	 */
	private View moreView;
	
	private Intent listIntent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mp_visit_report, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The activity-wide lookup needs these visit_ IDs to be unique among all cards in that
		// activity.
		nameTextView = (TextView) getActivity().findViewById(R.id.visit_name);
		contentTextView = (TextView) getActivity().findViewById(R.id.visit_content);
		visitDateTextView = (TextView) getActivity().findViewById(R.id.visit_date_1);
		visitTimeTextView = (TextView) getActivity().findViewById(R.id.visit_date_2);
		detailView = getActivity().findViewById(R.id.visit_detail_view);
		moreView = getActivity().findViewById(R.id.visit_more);
		moreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!UserHelper.getInstance().getIsLogedIn()) {
					// No result is requested from login, so the user has to tap the link again
					// once logged in.
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					// Built anew on each tap: onActivityResult taps again to open the list after
					// binding.
					listIntent = new Intent(getActivity(), CardListActivity.class);
					listIntent.putExtra("title", "就诊记录");
					listIntent.putExtra("cardId", cardId);
					listIntent.putExtra("className", CardInfoListResponseType4.class.getName());
					// cardType 4 and the CardInfoListResponseType4 name pair this link with the
					// visit list; the other cards send 1 or 3 with their own class names.
					listIntent.putExtra("cardType", 4);
					if (UserHelper.getInstance().getUserModel().getBingCard() == 1) {
						startActivity(listIntent);
					} else {
						// Any value of getBingCard() other than 1 goes here, and onActivityResult
						// later checks the flag again.
						startActivityForResult(new Intent(getActivity(), VisitCardActivity.class), 1);
					}
				}
			}
		});
		
		requestData();
	}
	
	public void requestData() {
		CardInfoRequest requestDto = new CardInfoRequest();
		if (UserHelper.getInstance().getIsLogedIn()) {
			// Without a login only the cardId is sent, so the reply depends on the card alone.
			requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
		}
		requestDto.setCardId(cardId);
		
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		ExStringRequest request = new ExStringRequest(Request.Method.POST, UserConf.CardGetInfoUrl,
				new Gson().toJson(requestDto), new Response.Listener<String>() {

					@Override
					public void onResponse(String content) {
						CardInfoResponseType4 response = CardInfoResponseType4.fromJson(content);
						fillData(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Null stands for a failed request and selects fillData's retry-message
						// branch.
						fillData(null);
					}
				});
		
		mQueue.add(request);
	}
	
	private void fillData(CardInfoResponseType4 response) {
		if (response == null) {
			nameTextView.setText("您好！");
			contentTextView.setText("数据加载错误，请稍后重试");
			detailView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
		} else {
			CardModelType4 model = response.getData();
			// Empty means no model or a model without cardId. A success status with empty data
			// still shows statusInfo and hides both the rows and the link.
			Boolean isEmptyData = (model == null) || (model.getCardId() == null);
			if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal() && !isEmptyData) {
				nameTextView.setText(model.getVisitName());
				String deptString = "就诊科室：";
				// Each row keeps its label when isEmpty reports the value empty, for example 就诊科室：
				// shown alone.
				if (!StringUtils.isEmpty(model.getDepartName())) {
					deptString += model.getDepartName();
				}
				contentTextView.setText(deptString);
				String visitDateString = "就诊日期：";
				if (!StringUtils.isEmpty(model.getVisitDate())) {
					visitDateString += model.getVisitDate();
				}
				visitDateTextView.setText(visitDateString);
				String visitTimeString = "就诊时间：";
				if (!StringUtils.isEmpty(model.getVisitTime())) {
					visitTimeString += model.getVisitTime();
				}
				visitTimeTextView.setText(visitTimeString);
				detailView.setVisibility(View.VISIBLE);
				moreView.setVisibility(View.VISIBLE);
			} else {
				nameTextView.setText("您好！");
				contentTextView.setText(response.getStatusInfo());
				detailView.setVisibility(View.GONE);
				moreView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is used only to re-read the bound flag; a value of 1 re-runs the link's
		// handler, login check included.
		if (UserHelper.getInstance().getUserModel().getBingCard() == 1) {
			// A tap again builds the list intent from this card's own cardId, so a card made anew
			// after the activity was recreated (its listIntent null) still opens its list.
			moreView.performClick();
		}
	}

}
