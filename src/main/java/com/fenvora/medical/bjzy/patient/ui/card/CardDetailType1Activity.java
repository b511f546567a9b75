/*
 * Shows one report of test results. requestData posts the user id and the amongId extra, then
 * fillData fills the header text views from the response data and the adapter shows one row per
 * entry in that data's test list. Both the header and every row are CardModelType1 objects. A
 * failure status shows the server's message in a toast; a network error only dismisses the
 * progress indicator.
 */
package com.fenvora.medical.bjzy.patient.ui.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
import com.fenvora.medical.bjzy.patient.model.CardModelType1;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoRequestType1;
import com.fenvora.medical.bjzy.patient.network.card.CardInfoResponseType1;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;

/**
 * 名称     : 检验报告
 */
public class CardDetailType1Activity extends BaseActivity {
	
	private RequestQueue mQueue;
	
	/**
	 * Holds the test rows; its contents are replaced only by a successful reply.
	 */
	private CardInfoDetailAdapter adapter;
	private TextView itemTitleView;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private ListView listView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_detail);
		
		itemTitleView = (TextView) findViewById(R.id.item_title);
		textView1 = (TextView) findViewById(R.id.value_1);
		textView2 = (TextView) findViewById(R.id.value_2);
		textView3 = (TextView) findViewById(R.id.value_3);
		
		
		listView = (ListView) findViewById(R.id.list_view);
		
		adapter = new CardInfoDetailAdapter(this, R.layout.card_info_detail_item_1);
		listView.setAdapter(adapter);
		
		mQueue = MyApplication.getInstance().getRequestQueue();
		requestData();
	}

	public void requestData(){
		showProgress();
		CardInfoRequestType1 requestDto = new CardInfoRequestType1();
		requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
		// amongId is the card_id of the row tapped in CardListActivity when cardType is 1.
		// getStringExtra returns null when the extra is absent.
		requestDto.setAmongId(getIntent().getStringExtra("amongId"));
		Request request = new ExStringRequest(Request.Method.POST, UserConf.CardAmongReportUrl, new Gson().toJson(requestDto), new Response.Listener<String>() {

			@SuppressLint("NewApi")
			@Override
			public void onResponse(String content) {
				dissProgress();
				CardInfoResponseType1 response = CardInfoResponseType1.fromJson(content);
				// On failure the method returns early, so the header and the list keep whatever
				// they showed before.
				if (response.getStatus() != BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
					Toast.makeText(CardDetailType1Activity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
					return;
				}
				// The header is filled first. The adapter is then cleared so that a repeated
				// request replaces the rows instead of appending to them.
				fillData(response.getData());
				adapter.clear();
				adapter.addAll(response.getData().getTest());
				adapter.notifyDataSetChanged();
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
	 * Fills the item title, patient name and the two dates from the response data.
	 */
	private void fillData(CardModelType1 model) {
		itemTitleView.setText(model.getAmongName());
		textView1.setText(model.getPatName());
		textView2.setText(model.getSpecDate());
		textView3.setText(model.getAuthDate());
	}
	
	/**
	 * Each row is one CardModelType1 from the response's test list and shows seven of its fields.
	 */
	class CardInfoDetailAdapter extends ArrayAdapter<CardModelType1>{
		
    	private Context mContext;
    	private Integer mResource;
    	private LayoutInflater mInflater;


    	public CardInfoDetailAdapter(Context context, int resource) {
    		super(context, resource);
    		mContext = context;
    		mResource = resource;
    		mInflater = getLayoutInflater();
    	}
    	
    	class ViewHolder {
    		private TextView textView1;
    		private TextView textView2;
    		private TextView textView3;
    		private TextView textView4;
    		private TextView textView5;
    		private TextView textView6;
    		private TextView textView7;
    	}


    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder = null;
    		// A new row is inflated and its seven views are cached in the tag; a recycled row
    		// reuses the cached views instead of looking them up again.
    		if(convertView == null){
    			holder = new ViewHolder();
    			convertView = mInflater.inflate(mResource, null);
    			holder.textView1 = (TextView) convertView.findViewById(R.id.item_1);
    			holder.textView2 = (TextView) convertView.findViewById(R.id.item_2);
    			holder.textView3 = (TextView) convertView.findViewById(R.id.item_3);
    			holder.textView4 = (TextView) convertView.findViewById(R.id.item_4);
    			holder.textView5 = (TextView) convertView.findViewById(R.id.item_5);
    			holder.textView6 = (TextView) convertView.findViewById(R.id.item_6);
    			holder.textView7 = (TextView) convertView.findViewById(R.id.item_7);
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		
    		// getTestName through getResult_flag fill item_1 through item_7, in the order listed
    		// below.
    		final CardModelType1 model = getItem(position);
    		holder.textView1.setText(model.getTestName());
    		holder.textView2.setText(model.getTestEngName());
    		holder.textView3.setText(model.getRanges());
    		holder.textView4.setText(model.getResult());
    		holder.textView5.setText(model.getUnits());
    		holder.textView6.setText(model.getNotes());
    		holder.textView7.setText(model.getResult_flag());
			return convertView;
		}
    }
}
