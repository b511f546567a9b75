/*
 * Shows one visit appointment and lets the user cancel it. onCreate reads the appointId and
 * visitId extras, binds the views, then calls requestData; a successful response stores
 * appointModel and refreshPageData fills the page from it. The submit button asks for
 * confirmation, and only the positive choice calls cancelAppoint, which posts a cancel status for
 * the same ids and leaves through back2What on success. Both back paths also end in back2What,
 * which either opens the activity named by the BackToActivityClassName extra or finishes.
 */
package com.fenvora.medical.bjzy.patient.ui.visit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.VisitAppointModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.visit.VisitAppointDetailRequest;
import com.fenvora.medical.bjzy.patient.network.visit.VisitAppointDetailResponse;
import com.fenvora.medical.bjzy.patient.network.visit.VisitAppointStateRequest;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;
import com.fenvora.medical.bjzy.patient.util.StringUtil;

public class VisitDetailActivity extends BaseActivity {

	/**
	 * Intent extra key whose value is the fully qualified class name that back2What returns to;
	 * the key text equals the field name.
	 */
	public static String BackToActivityClassName = "BackToActivityClassName";

	private Button submitButton;
	private TextView d_name,d_description,d_title;
	private TextView p_name,p_phone,p_idcard;
	private TextView info0,info1,info2,info3,info4;
	private ImageView d_photo,p_photo;
	
	/**
	 * Both ids are read once from the Intent extras. appointId is sent by both requests, visitId
	 * only by cancelAppoint.
	 */
	private String appointId;
	private String visitId;
	
	/**
	 * Stays null until the detail request succeeds, and only refreshPageData reads it.
	 */
	private VisitAppointModel appointModel;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_detail);
		
		appointId = this.getIntent().getStringExtra("appointId");
		visitId = this.getIntent().getStringExtra("visitId");
		
		info0 = (TextView)findViewById(R.id.info0);
		info1 = (TextView)findViewById(R.id.info1);
		info2 = (TextView)findViewById(R.id.info2);
		info3 = (TextView)findViewById(R.id.info3);
		info4 = (TextView)findViewById(R.id.info4);
		
		d_photo  = (ImageView)findViewById(R.id.person_pic);
		d_name = (TextView)findViewById(R.id.person_name);
		d_title = (TextView)findViewById(R.id.person_title);
		d_description = (TextView)findViewById(R.id.person_description);

		p_photo  = (ImageView)findViewById(R.id.p_photo);
		p_name = (TextView)findViewById(R.id.p_name);
		p_phone = (TextView)findViewById(R.id.p_phone);
		p_idcard = (TextView)findViewById(R.id.p_idcard);
		
		submitButton = (Button)findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless the positive button is chosen; the negative button only
				// dismisses the dialog.
				new AlertDialog.Builder(VisitDetailActivity.this)
					.setTitle("是否要取消订单？")
					.setPositiveButton("是",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cancelAppoint();
							}
					}).setNegativeButton("否",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
					}).create().show();
			}
		});
		// Called last so every view the response handler writes to is already bound.
		requestData();
	}
	
	/**
	 * Posts the appointment id, visit id, current user id and the VisitCancel ordinal as status,
	 * serialized as JSON through the shared Volley queue. Only a status equal to the
	 * ResponseSuccess ordinal counts as success. Any other status toasts the server's statusInfo
	 * and keeps the page open, and a transport error toasts the request_faild string.
	 */
	public void cancelAppoint(){
		VisitAppointStateRequest requestDto = new VisitAppointStateRequest();
		requestDto.setVisitAppointId(this.appointId);
		requestDto.setVisitId(this.visitId);
		requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
		requestDto.setStatus(VisitAppointModel.VisitState.VisitCancel.ordinal());
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		ExStringRequest request = new ExStringRequest(Request.Method.POST,UserConf.VisitEditAppointStateUrl,new Gson().toJson(requestDto),new Response.Listener<String>() {
			@Override
			public void onResponse(String content) {
				BaseResponse response = BaseResponse.fromJson(content);
				if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {

					Toast.makeText(VisitDetailActivity.this,"取消预约单成功", Toast.LENGTH_SHORT).show();
					
					// After a successful cancel the page is left rather than reloaded, so the
					// shown state is not refreshed here.
					back2What();
				}
				else{
					Toast.makeText(VisitDetailActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(VisitDetailActivity.this,getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(request);
	}
	
	/**
	 * Posts the user id and appointId. On success it replaces appointModel and redraws. On any
	 * other status it toasts statusInfo and leaves the views as laid out.
	 */
	public void requestData() {
		VisitAppointDetailRequest requestDto = new VisitAppointDetailRequest();
		requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
		requestDto.setAppointId(appointId);
	
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		ExStringRequest request = new ExStringRequest(Request.Method.POST,UserConf.VisitAppointDetailUrl, new Gson().toJson(requestDto),new Response.Listener<String>() {
			@Override
			public void onResponse(String content) {
				VisitAppointDetailResponse response = VisitAppointDetailResponse.fromJson(content);
				if (response.getStatus() != BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
					Toast.makeText(VisitDetailActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
					return;
				}
				appointModel = response.getData();
				refreshPageData();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(VisitDetailActivity.this,getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(request);
	}
	
	/**
	 * Runs only from a successful detail response, after appointModel has been assigned.
	 */
	private void refreshPageData(){
		
		d_name.setText(appointModel.getDoctorName());
		d_title.setText(appointModel.getProfessTitle());
		d_description.setText(appointModel.getDepartName());
		
		p_name.setText(appointModel.getVisitName());
		p_phone.setText("手机号："+StringUtil.hideMidNumber(appointModel.getVisitPhone()));
		p_idcard.setText("证件号："+StringUtil.hideMidNumber(appointModel.getVisitIdcard()));

		info0.setText("订单状态："+appointModel.getStateString());
		info1.setText("就诊时间："+appointModel.getAppointTime()+" "+appointModel.getPeriodTimeString());
		info2.setText("门诊地点："+appointModel.getSeeSite());
		info3.setText("取号地点："+appointModel.getTakePlace());
		info4.setText("挂号费用："+appointModel.getCost()+"元");

		// Each ImageView shows ys_home_tx while its photo loads and also when the load fails.
		String docPhoto = UserConf.getFullImageUrl(appointModel.getDoctorPhoto());
		String visitPhoto = UserConf.getFullImageUrl(appointModel.getVisitPhoto());
		// An exception while getting the loader or starting a load is swallowed, so the text
		// fields stay filled without photos.
		try{
			ImageLoader imgloader = MyApplication.getInstance().getImageLoader();
			imgloader.get(docPhoto, ImageLoader.getImageListener(d_photo, R.drawable.ys_home_tx,R.drawable.ys_home_tx));
			imgloader.get(visitPhoto, ImageLoader.getImageListener(p_photo, R.drawable.ys_home_tx,R.drawable.ys_home_tx));
		}
		catch(Exception e){}
		
		// The cancel button is disabled only when the status is 0; any other value enables it.
		submitButton.setEnabled(appointModel.getStatus()!=0);
	}
	
	/**
	 * Runs BaseActivity's back handling first, then back2What.
	 */
	public void back(View view) {
		super.back(view);
		back2What();
	}

	/**
	 * The default back handling runs before back2What, which may still start the return activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back2What();
	}

	/**
	 * Loads the named class by reflection and starts it with FLAG_ACTIVITY_CLEAR_TOP. If that
	 * activity is already in the task, this flag removes every activity above it, this one
	 * included. A null or empty extra, or a name that cannot be loaded, falls back to finish().
	 */
	public void back2What() {
		String className = getIntent().getStringExtra(BackToActivityClassName);
		if (className != null && className.length() > 0) {
			Class<?> backActivityClass;
			try {
				backActivityClass = Class.forName(className);
				Intent intent = new Intent(VisitDetailActivity.this,backActivityClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				this.finish();
			}
		} else {
			this.finish();
		}
	}
}
