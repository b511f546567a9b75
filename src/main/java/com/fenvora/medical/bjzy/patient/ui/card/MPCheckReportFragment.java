/*
 * Shows the latest report summary for one card, with a "more" link that leads to the full report
 * list. onActivityCreated finds the views through the host activity, wires the link and calls
 * requestData. requestData posts the cardId, plus the user id when logged in, and hands fillData
 * the reply, or null on a network error. fillData shows the link only after a report has loaded,
 * so a user can tap it only on a filled card. After the binding screen returns, onActivityResult
 * clicks the link again.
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
import com.fenvora.medical.bjzy.patient.model.CardModelType3;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoListResponseType3;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoRequest;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoResponseType3;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitCardActivity;

public class MPCheckReportFragment extends MPCardBaseFragment {
	
	private TextView contentTextView;
	private TextView checkDateTextView;
	private TextView reportDateTextView;
	private View detailView;
	/**
	 * Shown and hidden together with detailView by fillData. While it is GONE it takes no touches,
	 * so users reach the list only after a successful load.
	 */
	private View moreView;
	
	private Intent listIntent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mp_check_report, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// IDs are found through the whole activity, so they must not clash with other cards' views
		// hosted there.
		contentTextView = (TextView) getActivity().findViewById(R.id.check_content);
		checkDateTextView = (TextView) getActivity().findViewById(R.id.veried_date);
		reportDateTextView = (TextView) getActivity().findViewById(R.id.report_date);
		detailView = getActivity().findViewById(R.id.check_detail_view);
		moreView = getActivity().findViewById(R.id.check_more);
		moreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!UserHelper.getInstance().getIsLogedIn()) {
					// No result is requested from login, so the link must be tapped again after
					// logging in.
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					// Built anew on each tap: onActivityResult taps again to open the list after
					// binding.
					listIntent = new Intent(getActivity(), CardListActivity.class);
					listIntent.putExtra("title", "检查报告");
					listIntent.putExtra("cardId", cardId);
					listIntent.putExtra("className", CardInfoListResponseType3.class.getName());
					// These extras differ from the other cards' only in title, list class name and
					// cardType 3.
					listIntent.putExtra("cardType", 3);
					if (UserHelper.getInstance().getUserModel().getBingCard() == 1) {
						startActivity(listIntent);
					} else {
						// Request code 1 is never checked on return; onActivityResult reacts to
						// any result.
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
			requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
		}
		// cardId is set on every request, logged in or not; only the user id depends on login.
		requestDto.setCardId(cardId);
		
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		ExStringRequest request = new ExStringRequest(Request.Method.POST, UserConf.CardGetInfoUrl,
				new Gson().toJson(requestDto), new Response.Listener<String>() {

					@Override
					public void onResponse(String content) {
						CardInfoResponseType3 response = CardInfoResponseType3.fromJson(content);
						fillData(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						fillData(null);
					}
				});
		
		mQueue.add(request);
	}
	
	private void fillData(CardInfoResponseType3 response) {
		// A failed request hides both the detail rows and the link, leaving only the retry
		// message.
		if (response == null) {
			contentTextView.setText("数据加载错误，请稍后重试");
			detailView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
		} else {
			CardModelType3 model = response.getData();
			// Data counts as empty when the model or its cardId is null. With a success status it
			// still falls to the else branch and shows statusInfo.
			Boolean isEmptyData = (model == null) || (model.getCardId() == null);
			if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal() && !isEmptyData) {
				contentTextView.setText(model.getReportName());
				String checkDateString = "检验时间：";
				// A date that isEmpty reports as empty leaves just the label, for example 检验时间：
				// with nothing after it.
				if (!StringUtils.isEmpty(model.getVeriedDate())) {
					checkDateString += model.getVeriedDate();
				}
				checkDateTextView.setText(checkDateString);
				String reportDateString = "报告时间：";
				if (!StringUtils.isEmpty(model.getReportDate())) {
					reportDateString += model.getReportDate();
				}
				reportDateTextView.setText(reportDateString);
				detailView.setVisibility(View.VISIBLE);
				moreView.setVisibility(View.VISIBLE);
			} else {
				contentTextView.setText(response.getStatusInfo());
				detailView.setVisibility(View.GONE);
				moreView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The request and result codes are ignored. Once the user has a bound card, "more" is clicked
	 * again, which builds the list intent and starts it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// performClick runs the listener even while the link is hidden, and it repeats the login
		// check before building the intent.
		if (UserHelper.getInstance().getUserModel().getBingCard() == 1) {
			// A tap again builds the list intent from this card's own cardId, so a card made anew
			// after the activity was recreated (its listIntent null) still opens its list.
			moreView.performClick();
		}
	}

}
