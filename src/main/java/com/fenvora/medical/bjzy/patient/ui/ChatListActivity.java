/*
 * Lists chat groups: first the user's groups from the chat SDK, sorted by message count, then
 * public groups fetched from the server that are not already listed. requestData rebuilds the list
 * in that order, both on create and after any activity result. data_list backs the SimpleAdapter,
 * so it is changed in place and the adapter is notified, never replaced. Tapping a row opens
 * ChatActivity for that row's group.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMCursorResult;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.fenvora.medical.bjzy.patient.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener {


	/**
	 * Adapter rows. Each map holds icon, text, groupId and groupName, but only icon and text are
	 * bound to views; the two ids are read on click.
	 */
	private List<Map<String, Object>> data_list;
	private SimpleAdapter sim_adapter;
	
	protected List<EMGroup> grouplist;
	private ListView listView;
	
	private TextView titleTextView;
	private View addButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_chat_list);	
		
		addButton = findViewById(R.id.btn_add);
		addButton.setVisibility(View.GONE);
		titleTextView = (TextView)findViewById(R.id.title);
		titleTextView.setText("论坛");
		
		listView = (ListView)findViewById(R.id.news_list);
		listView.setOnItemClickListener(this);

		data_list = new ArrayList<Map<String,Object>>();
		String[] from={"icon","text"};
		sim_adapter = new SimpleAdapter(
				this, data_list,R.layout.chat_list_item,from,
				new int[]{R.id.mine_icon , R.id.mine_text});

		listView.setAdapter(sim_adapter);
		
		requestData();
		
	}
	
	
	/**
	 * Order matters. grouplist must be set before getData copies it, and the public-group load
	 * appends to the rows getData just built, so its duplicate check can see the joined groups.
	 */
	private void requestData() {
		grouplist = getSortGroups();
		
		getData();
		
		sim_adapter.notifyDataSetChanged();
		
		loadAndShowPublicGroup();
	}

	public List<EMGroup> getSortGroups() {
		List<EMGroup> grouplist = new ArrayList<EMGroup>();
		grouplist.addAll(EMGroupManager.getInstance().getAllGroups());
		
		// groups with more messages come first
		Collections.sort(grouplist, new Comparator<EMGroup>() {

			@Override
			public int compare(EMGroup group1, EMGroup group2) {
				EMConversation conversation1 =EMChatManager.getInstance().getConversation(group1.getGroupId());
				EMConversation conversation2 =EMChatManager.getInstance().getConversation(group2.getGroupId());
				// Sorts in descending order of message count. For example, compare(a with 3, b
				// with 8) returns 8 - 3 = 5 > 0, so b, with 8 messages, comes first.
				return conversation2.getAllMsgCount()-conversation1.getAllMsgCount();
			}
		});
		
		return grouplist;
	}


	public List<Map<String,Object>> getData(){

		// Clearing first lets requestData run repeatedly without duplicating rows, and the same
		// list object is kept because the adapter holds it.
		data_list.clear();
		for (int i = 0; i < grouplist.size(); i++) {
			EMGroup group = grouplist.get(i);
			Map<String,Object> item = new HashMap<String, Object>();
			item.put("icon", R.drawable.group_icon);
			item.put("text", group.getName()); 
			item.put("groupId", group.getGroupId());
			item.put("groupName", group.getGroupName());
			this.data_list.add(item);
		}

		return data_list;
	}
	
	private void loadAndShowPublicGroup() {
		
		new Thread(new Runnable() {
			public void run() {
				try {
					// Runs on a background thread because this call blocks. It asks for up to 20
					// public groups with a null cursor.
					EMCursorResult<EMGroupInfo> result = EMGroupManager.getInstance().getPublicGroupsFromServer(20, null);
					final List<EMGroupInfo> returnGroups = result.getData();
					if(returnGroups.size() > 0) {
						// data_list is only changed on the UI thread because it backs the adapter.
						// Each public group is matched against every current row by groupId.
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								for (EMGroupInfo emGroupInfo : returnGroups) {
									// a group already listed (one the user has joined) is not shown twice
									boolean listed = false;
									for (Map<String,Object> listedItem : data_list) {
										listed |= listedItem.get("groupId").equals(emGroupInfo.getGroupId());
									}
									if (listed) {
										continue;
									}
									Map<String,Object> item = new HashMap<String, Object>();
									item.put("icon", R.drawable.group_icon);
									item.put("text", emGroupInfo.getGroupName()); 
									item.put("groupId", emGroupInfo.getGroupId());
									item.put("groupName", emGroupInfo.getGroupName());
									data_list.add(item);
								}
								sim_adapter.notifyDataSetChanged();
								
							}});
					}
				}catch(EaseMobException e) {
					e.printStackTrace();
					// Failure shows a toast posted to the UI thread, and the joined groups already
					// listed stay in place.
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							Toast.makeText(ChatListActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
						}});
				}
			} 
		}).start();
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {

		// The position indexes data_list directly, which matches the adapter because both use the
		// same list; the size check ignores a position past its end.
		if(data_list.size() > position) {
			Map<String,Object> item = data_list.get(position);
			Intent chatIntent = new Intent(this, ChatActivity.class);
			chatIntent.putExtra("chatType", 2);
			chatIntent.putExtra("userId", item.get("groupId").toString());
			chatIntent.putExtra("groupName", item.get("groupName").toString());
			startActivity(chatIntent);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds the list after any returned activity, whatever the request or result code, so
		// message counts and joined groups are read again.
		requestData();
	}
	

}
