/*
 * Stand-in for the chat UI kit's chat screen: a support Fragment showing one conversation of the
 * IM service stand-in (EMChatManager) and sending text messages into it. Arguments: "userId" (the
 * conversation id: a group id or a user's IM name) and "groupName" (the title for a group chat;
 * the title is userId without it). The views are built in code: a title, the list of message
 * texts, a text box and a send button.
 */
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

public class EaseChatFragment extends Fragment {

	private EMConversation conversation;
	private ArrayAdapter<String> adapter;
	private EditText inputText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		String userId = args.getString("userId");
		String groupName = args.getString("groupName");
		conversation = EMChatManager.getInstance().getConversation(userId);

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		TextView titleView = new TextView(getActivity());
		titleView.setText(groupName != null ? groupName : userId);
		titleView.setTextSize(18);
		titleView.setPadding(16, 16, 16, 16);
		root.addView(titleView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ListView listView = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				conversation.getAllMessages());
		listView.setAdapter(adapter);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout inputBar = new LinearLayout(getActivity());
		inputBar.setOrientation(LinearLayout.HORIZONTAL);
		inputText = new EditText(getActivity());
		inputBar.addView(inputText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button sendButton = new Button(getActivity());
		sendButton.setText("发送");
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		inputBar.addView(sendButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(inputBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return root;
	}

	// Appends the typed text to the conversation and shows it; an empty box sends nothing.
	private void sendText() {
		String text = inputText.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		conversation.addMessage(text);
		adapter.add(text);
		inputText.setText("");
	}
}
