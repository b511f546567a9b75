/*
 * Lists the entries of one card type and opens the matching detail screen. The launching intent
 * supplies cardId, a response class name, a title and cardType. requestData posts cardId, plus the
 * user id when logged in, and parses the reply with the class named by className. fillData turns
 * each CardModel into a map row that a SimpleAdapter shows. Tapping a row passes its card_id to
 * the detail activity that cardType selects.
 */
package com.fenvora.medical.bjzy.patient.ui.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ta.utdid2.android.utils.StringUtils;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.CardModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoRequest;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名称     : 就诊卡信息
 * 功能描述 : 检验报告/检查报告/住院记录，就诊历史过度页面
 */
public class CardListActivity extends BaseActivity {

	private TextView titleTextView;
	private ListView cardListvView;
	private SimpleAdapter adapter;
	
	private String cardId;
	/**
	 * Fully qualified name of the BaseResponse subclass used to parse the reply. If Class.forName
	 * cannot find it, the reply is dropped and only a stack trace is printed.
	 */
	private String className;
	/**
	 * The SimpleAdapter reads its rows from this list. The list is changed in place and never
	 * replaced, so the adapter keeps seeing it.
	 */
	private List<Map<String, String>> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_list);
		
		cardId = getIntent().getStringExtra("cardId");
		className = getIntent().getStringExtra("className");
		
		titleTextView = (TextView) findViewById(R.id.title);
		cardListvView = (ListView) findViewById(R.id.card_list2);
		
		titleTextView.setText(getIntent().getStringExtra("title"));
		
		dataList = new ArrayList<Map<String, String>>();
		// Only card_name and card_date are displayed. card_id travels in the same map only so the
		// click handler can read it.
		String[] from = new String[]{"card_name", "card_date"};
	    adapter = new SimpleAdapter(this, dataList, R.layout.card_info_list_item, from, new int[] {R.id.card_name, R.id.card_date});
	    cardListvView.setAdapter(adapter);
	    
	    cardListvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This local variable shadows the cardId field: it holds the tapped row's id, not
				// the card the screen was opened for.
				String cardId = dataList.get(position).get("card_id");
				Intent intent = null;
				// Types 1, 3 and 4 map to the three detail screens, each with its own extra key.
				// Any other value, including the default 0 when the extra is missing, leaves
				// intent null, so the tap does nothing.
				int cardType = getIntent().getIntExtra("cardType", 0);
				switch (cardType) {
				case 1:
				{
					intent = new Intent(CardListActivity.this, CardDetailType1Activity.class);
					intent.putExtra("amongId", cardId);
				}
					break;
				case 3:
				{
					intent = new Intent(CardListActivity.this, CardDetailType3Activity.class);
					intent.putExtra("checkId", cardId);
				}
					break;
				case 4:
				{
					intent = new Intent(CardListActivity.this, CardDetailType4Activity.class);
					intent.putExtra("visitId", cardId);
				}
					break;
				}
				
				if (intent != null){
					startActivity(intent);
				}
			}
		});
			
		requestData();
	}
	
	public void requestData(){
		// An empty or missing cardId skips the request entirely, so no progress is shown and the
		// list stays empty.
		if (!StringUtils.isEmpty(cardId)) {
			showProgress();
			CardInfoRequest requestDto = new CardInfoRequest();
			// The user id is optional here and is sent only for a logged-in user.
			if (UserHelper.getInstance().getIsLogedIn()) {
				requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
			}
			requestDto.setCardId(cardId);
			RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
			Request request = new ExStringRequest(Request.Method.POST, UserConf.CardListUrl, new Gson().toJson(requestDto), new Response.Listener<String>() {

				@Override
				public void onResponse(String content) {
					dissProgress();
					try {
						Class<?> responseClass = Class.forName(className);
						BaseResponse response = BaseResponse.fromJson(responseClass, content);
						if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
							fillData(response.getData());
						} else {
							Toast.makeText(CardListActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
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
	}

	private void fillData(Object data) {
		// The cast assumes the data of the chosen response class is a list of CardModel. Each
		// model becomes a map holding its id, title and date.
		List<CardModel> datas = (List<CardModel>) data;
		dataList.clear();
		for (CardModel model : datas) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("card_id", model.getCardInfoId());
			map.put("card_name", model.getCardInfoTitle());
			map.put("card_date", model.getCardInfoDate());
			dataList.add(map);
		}
		adapter.notifyDataSetChanged();
	}
}
