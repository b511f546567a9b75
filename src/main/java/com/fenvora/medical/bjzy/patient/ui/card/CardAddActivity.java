/*
 * Lets the user manage which cards belong to them through two lists: cards they can add and cards
 * they already hold. requestData posts the user id, fills the add list from the reply's
 * not-in-user cards and the remove list from its in-user cards, and marks each model's state false
 * or true to match. Tapping a row's button stores that model in selectModel and calls
 * saveCardChange. When the server confirms, moveTableCell moves the model to the other list and
 * flips its state.
 */
package com.fenvora.medical.bjzy.patient.ui.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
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
import com.fenvora.medical.bjzy.patient.model.CardModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.card.CardListRequest;
import com.fenvora.medical.bjzy.patient.network.card.CardListResponse;
import com.fenvora.medical.bjzy.patient.network.card.CardUpdateChangeRequest;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;

import java.util.List;

public class CardAddActivity extends BaseActivity {

	private ListView addListView;
	private CardListAdapter addAdapter;
	private ListView removeListView;
	private CardListAdapter removeAdapter;
	
	private RequestQueue mQueue;
	/**
	 * Model whose button was tapped last. getView's click handler sets it before saveCardChange
	 * runs, and moveTableCell reads it when the reply arrives, so at that point it must still
	 * refer to the same model.
	 */
	private CardModel selectModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_add);
		
		addListView = (ListView)findViewById(R.id.add_list);
		addAdapter = new CardListAdapter(this, R.layout.card_item);
		addListView.setAdapter(addAdapter);
		
		removeListView = (ListView)findViewById(R.id.remove_list);
		removeAdapter = new CardListAdapter(this, R.layout.card_item);
		removeListView.setAdapter(removeAdapter);
		
		// The queue comes from the application, so requests from every screen share it.
		mQueue = MyApplication.getInstance().getRequestQueue();
		requestData();
	}
	
	/**
	 * Shows progress, then posts the user id to the all-cards endpoint. Progress is dismissed both
	 * on a reply and on a network error, and a network error leaves both lists as they were.
	 */
	public void requestData(){
		showProgress();
		CardListRequest requestDto = new CardListRequest();
		requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
		Request request = new ExStringRequest(Request.Method.POST, UserConf.CardAllListUrl, new Gson().toJson(requestDto), new Response.Listener<String>() {

			@SuppressLint("NewApi")
			@Override
			public void onResponse(String content) {
				dissProgress();
				CardListResponse response = CardListResponse.fromJson(content);
				// Any status other than success shows the server's message and leaves both lists
				// untouched.
				if (response.getStatus() != BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
					Toast.makeText(CardAddActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
					return;
				}
				List<CardModel> notInUserCards = response.getData().getNotInUserCard();
				List<CardModel> inUserCards = response.getData().getInUserCard();
				// Both adapters are cleared before they are refilled, so a repeated call does not
				// duplicate rows. A null sublist simply leaves its list empty.
				addAdapter.clear();
				removeAdapter.clear();
				if (notInUserCards != null) {
					for (CardModel cardModel : notInUserCards) {
						// State false marks a card the user does not hold yet. getView draws it
						// with a selected button, and a tap on it is treated as an add.
						cardModel.setState(false);
					}
					addAdapter.addAll(notInUserCards);
				}
				if (inUserCards != null) {
					for (CardModel cardModel : inUserCards) {
						cardModel.setState(true);
					}
					addAdapter.notifyDataSetChanged();
				}
				if (inUserCards != null) {
					removeAdapter.addAll(inUserCards);
				}
				removeAdapter.notifyDataSetChanged();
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
	 * isAdd picks both the endpoint and the success message, and both requests carry the user id
	 * and the card id. The rows move only after the server reports success, so a failure status or
	 * a network error leaves both lists and the model's state unchanged.
	 */
	private void saveCardChange(String cardId, final boolean isAdd){
		CardUpdateChangeRequest requestDto = new CardUpdateChangeRequest();
		requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
		requestDto.setCardId(cardId);
		String urlString;
		final String successMsg;
		if (isAdd) {
			urlString = UserConf.CardAddChangeUrl;
			successMsg = "添加卡片成功";
		}else {
			urlString = UserConf.CardDelChangeUrl;
			successMsg = "删除卡片成功";
		}
		showProgress();
		Request request = new ExStringRequest(Request.Method.POST, urlString, new Gson().toJson(requestDto), new Response.Listener<String>() {

			@Override
			public void onResponse(String content) {
				dissProgress();
				BaseResponse response = BaseResponse.fromJson(content);
				if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
					Toast.makeText(CardAddActivity.this, successMsg, Toast.LENGTH_SHORT).show();
					moveTableCell(isAdd);
				}else {
					Toast.makeText(CardAddActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dissProgress();
				Toast.makeText(CardAddActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(request);
	}
	
	/**
	 * Adding removes the model from the add list and inserts it at the top of the remove list.
	 * Removing appends it to the end of the add list. Flipping the state at the end keeps the
	 * button look and the direction of the next tap consistent with the list the model now sits
	 * in.
	 */
	private void moveTableCell(boolean isAdd){
		if (isAdd) {
			addAdapter.remove(selectModel);
			addAdapter.notifyDataSetChanged();
			
			removeAdapter.insert(selectModel, 0);
			removeAdapter.notifyDataSetChanged();
		}else {
			addAdapter.add(selectModel);
			addAdapter.notifyDataSetChanged();
			
			removeAdapter.remove(selectModel);
			removeAdapter.notifyDataSetChanged();
		}
		selectModel.setState(!selectModel.isState());
	}
	
    /**
     * Both lists use this adapter. Rows are inflated from the given layout and recycled through a
     * ViewHolder stored in the view's tag.
     */
    class CardListAdapter extends ArrayAdapter<CardModel>{
		
    	private Context mContext;
    	private Integer mResource;
    	private LayoutInflater mInflater;

    	public CardListAdapter(Context context, int resource) {
    		super(context, resource);
    		mContext = context;
    		mResource = resource;
    		mInflater = getLayoutInflater();
    	}
    	
    	class ViewHolder {
    		TextView name;
    		TextView discription;
    		ImageButton state;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder = null;
    		// A new row is inflated and its three views are cached in the tag; a recycled row
    		// reuses the cached views.
    		if(convertView == null){
    			holder = new ViewHolder();
    			convertView = mInflater.inflate(mResource, null);
    			holder.name = (TextView) convertView.findViewById(R.id.name);
    			holder.discription = (TextView) convertView.findViewById(R.id.discription);
    			holder.state = (ImageButton) convertView.findViewById(R.id.state);
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		
    		final CardModel model = getItem(position);
			holder.name.setText(model.getTitle());
			holder.discription.setText(model.getInto());
			// The button is selected when state is false. For example, a row in the add list shows
			// a selected button and a row in the remove list does not.
			holder.state.setSelected(!model.isState());
			// The listener is set again on every bind, so a recycled row always acts on the model
			// at its current position.
			holder.state.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectModel = model;
					// !state is passed as isAdd: a card with state false is added, and a card with
					// state true is deleted.
					saveCardChange(model.getCardId(), !model.isState());
				}
			});
			
			return convertView;
		}

	}
  
}
