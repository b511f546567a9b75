/*
 * Shows the latest test result summary for one card and leads a logged-in user with a bound card
 * to the full list. onActivityCreated finds the views through the host activity, wires the tap and
 * calls requestData. requestData posts the cardId, plus the user id when logged in, and hands
 * fillData the outcome, with null for a network error. Taps pass through login and card-binding
 * checks, and onActivityResult retries the tap after the binding screen returns.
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
import com.fenvora.medical.bjzy.patient.model.CardModelType1;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoListResponseType1;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoRequest;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoResponseType1;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitCardActivity;

public class MPCardTestListFragment extends MPCardBaseFragment {
	
	private View cardMain;
	private TextView nameTextView;
	private TextView contentTextView;
	private TextView setDateTextView;
	private TextView checkDateTextView;
	private View detailView;
	
	/**
	 * Rebuilt on each logged-in tap and read only inside the click handler.
	 */
	private Intent listIntent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mp_card_testlist, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		cardMain= getActivity().findViewById(R.id.card_main_1);
		nameTextView = (TextView) getActivity().findViewById(R.id.name);
		contentTextView = (TextView) getActivity().findViewById(R.id.content);
		setDateTextView = (TextView) getActivity().findViewById(R.id.set_date);
		checkDateTextView = (TextView) getActivity().findViewById(R.id.check_date);
		detailView = getActivity().findViewById(R.id.detail_view);
		
		cardMain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No result is requested from login, so after logging in the user must tap the
				// card again.
				if (!UserHelper.getInstance().getIsLogedIn()) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					// Built anew on each tap: onActivityResult taps again after the binding screen
					// returns.
					listIntent = new Intent(getActivity(), CardListActivity.class);
					listIntent.putExtra("title", "化验单");
					listIntent.putExtra("cardId", cardId);
					listIntent.putExtra("className", CardInfoListResponseType1.class.getName());
					listIntent.putExtra("cardType", 1);
					// Only a getBingCard() value of 1 opens the list at once. Any other value
					// starts VisitCardActivity with request code 1, and onActivityResult decides
					// whether to go on.
					if (UserHelper.getInstance().getUserModel().getBingCard() == 1) {
						startActivity(listIntent);
					} else {
						startActivityForResult(new Intent(getActivity(), VisitCardActivity.class), 1);
					}
				}
			}
		});
		
		requestData();
	}
	
	public void requestData() {
		CardInfoRequest requestDto = new CardInfoRequest();
		// An anonymous request carries only the cardId.
		if (UserHelper.getInstance().getIsLogedIn()) {
			requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
		}
		requestDto.setCardId(cardId);
		
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		ExStringRequest request = new ExStringRequest(Request.Method.POST, UserConf.CardGetInfoUrl,
				new Gson().toJson(requestDto), new Response.Listener<String>() {

					@Override
					public void onResponse(String content) {
						// Every parsed reply, whatever its status, goes to fillData, which picks
						// the branch.
						CardInfoResponseType1 response = CardInfoResponseType1.fromJson(content);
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
	
	private void fillData(CardInfoResponseType1 response) {
		// Null means the request failed: the card shows a greeting and a retry message and hides
		// the detail rows.
		if (response == null) {
			nameTextView.setText("您好！");
			contentTextView.setText("数据加载错误，请稍后重试");
			detailView.setVisibility(View.GONE);
		} else {
			CardModelType1 model = response.getData();
			// A success status with no model, or with a model lacking cardId, still takes the else
			// branch and shows the server's statusInfo.
			Boolean isEmptyData = (model == null) || (model.getCardId() == null);
			if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal() && !isEmptyData) {
				nameTextView.setText(model.getPatName());
				contentTextView.setText(model.getAmongName());
				String setDateString = "采集日期：";
				// When isEmpty reports no date, the row shows only its label, for example 采集日期：
				// with nothing after it.
				if (!StringUtils.isEmpty(model.getSpecDate())) {
					setDateString += model.getSpecDate();
				}
				setDateTextView.setText(setDateString);
				String checkDateString = "审核日期：";
				if (!StringUtils.isEmpty(model.getAuthDate())) {
					checkDateString += model.getAuthDate();
				}
				checkDateTextView.setText(checkDateString);
				detailView.setVisibility(View.VISIBLE);
			} else {
				nameTextView.setText("您好！");
				contentTextView.setText(response.getStatusInfo());
				detailView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The codes are ignored and the flag is read again from UserHelper. If it is still not 1,
		// nothing opens and the user stays on this screen.
		if (UserHelper.getInstance().getUserModel().getBingCard() == 1) {
			// A tap again builds the list intent from this card's own cardId, so a card made anew
			// after the activity was recreated (its listIntent null) still opens its list.
			cardMain.performClick();
		}
	}

}
