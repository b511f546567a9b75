/*
 * Shows a phone-number entry screen used by both account registration and password recovery, and
 * passes the trimmed number on to RegisterCodeActivity. The "verifType" extra read in onCreate
 * sets the title, and btnnextstep forwards the same type unchanged, so onCreate must have run
 * before the button can work.
 */
package com.fenvora.medical.bjzy.patient.ui.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;

/**
 * 输入手机号页：注册账号和找回密码共用此页面
 */
public class RegisterPhoneActivity extends BaseActivity {
	private EditText phoneText;
	private TextView titleText;
	
	/**
	 * Parsed from the incoming intent and written back as its constant name, so
	 * RegisterCodeActivity receives exactly the mode this screen was opened in.
	 */
	private LoginActivity.VERIFY_TYPE verifTypet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone);
		phoneText = (EditText)findViewById(R.id.phonetext);
		titleText = (TextView)findViewById(R.id.text_title);
		// The extra must hold the exact name of a VERIFY_TYPE constant, the same form that
		// toString produces below; Enum.valueOf throws on any other string.
		verifTypet = LoginActivity.VERIFY_TYPE.valueOf(getIntent().getStringExtra("verifType"));	
		switch (verifTypet) {
		case VerifTypeRegist:
			titleText.setText(getString(R.string.regist_title));
			break;
		case VerifTypePassword:
			titleText.setText(getString(R.string.findpwd_title));
			break;
		default:
			titleText.setText("");
			break;
		}
	}
	
	//下一步
	public void btnnextstep(View view){		
		String phoneNumber = phoneText.getText().toString().trim();
		// Because the text is trimmed first, input made only of spaces counts as empty and shows
		// the hint instead of moving on.
		if(phoneNumber!=null && phoneNumber.length()>0){
			Intent intent = new Intent(RegisterPhoneActivity.this, RegisterCodeActivity.class);
			intent.putExtra("phoneNumber", phoneNumber);
			intent.putExtra("verifType", verifTypet.toString());
			startActivity(intent);
		}else{
			Toast.makeText(this, getString(R.string.findpwd_tip_phone), Toast.LENGTH_SHORT).show();
		}
	}
}
