/*
 * Fetches the user's SMS alerts with one POST and shows each alert's content and time as a row.
 * The title comes from the title extra of the intent. requestData posts the user id through the
 * app's shared Volley queue. On a success status, the response parses the raw JSON again to
 * rebuild dataList, and then tells the adapter.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息：短信提醒列表
 */
public class SmsAlertListActivity extends BaseActivity {

	/**
	 * The adapter is built on this same list object, so the response handler changes it in place
	 * and then calls notifyDataSetChanged; assigning a new list here would leave the adapter
	 * showing the old one.
	 */
	private List<Map<String, String>> dataList;
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smsalert_list);

		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(getIntent().getStringExtra("title"));

		dataList = new ArrayList<Map<String, String>>();
		// Binds the map keys content and time to sms_content and sms_date, in that order, in each
		// row.
		adapter = new SimpleAdapter(this, dataList, R.layout.sms_alert_list_item,
				new String[] {"content", "time"}, new int[] {R.id.sms_content, R.id.sms_date});
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);

		requestData();
	}

	public void requestData() {
		showProgress();
		JsonObject requestDto = new JsonObject();
		// This needs a logged-in user, because the user model is read without a null check.
		requestDto.addProperty("userid", UserHelper.getInstance().getUserModel().getUserid());
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		ExStringRequest request = new ExStringRequest(Request.Method.POST, UserConf.SmsListUrl,
				requestDto.toString(), new Response.Listener<String>() {

					@Override
					public void onResponse(String content) {
						dissProgress();
						// BaseResponse reads only the status. The same content is parsed a second
						// time below to reach the data array.
						BaseResponse response = BaseResponse.fromJson(content);
						// The status is compared with the enum's ordinal, so reordering the
						// ResponseStatus constants would change which number counts as success.
						if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
							// Clearing first means a repeated request replaces the rows instead of
							// appending to them.
							dataList.clear();
							JsonElement data = new JsonParser().parse(content).getAsJsonObject().get("data");
							for (JsonElement element : data.getAsJsonArray()) {
								Map<String, String> map = new HashMap<String, String>();
								// Every element must have content and time; a missing key makes
								// get return null, and getAsString then throws inside the
								// callback.
								map.put("content", element.getAsJsonObject().get("content").getAsString());
								map.put("time", element.getAsJsonObject().get("time").getAsString());
								dataList.add(map);
							}
							// When the status is not success, control skips this block and the
							// list is left as it was, though the progress is already dismissed.
							adapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the progress is hidden; the list stays unchanged
						// and nothing is shown to the user.
						dissProgress();
					}
				});
		mQueue.add(request);
	}
}
