package com.fenvora.medical.bjzy.patient.ui;

import android.os.Bundle;

import com.easemob.easeui.ui.EaseChatFragment;
import com.fenvora.medical.bjzy.patient.R;

/**
 * A chat screen. The intent's extras (chatType, userId, groupName) are handed to the chat fragment
 * as its arguments.
 */
public class ChatActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		EaseChatFragment chatFragment = new EaseChatFragment();
		chatFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
	}
}
