/*
 * Shows the appointment built by the patient list page (doctor, time, cost, and the patient with
 * phone and ID passed through StringUtil.hideMidNumber) and submits it to the server.
 * submitAppoint posts the user, patient, doctor and time. On a success reply it stores the
 * returned appointment id in appointModel and swaps the submit panel for the success panel.
 * goHomePage and goDetailPage take a View, the form of a click handler; goDetailPage depends on
 * the id stored by a successful submit. Any result from the detail page closes this page.
 */
package com.fenvora.medical.bjzy.patient.ui.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fenvora.medical.bjzy.patient.network.visit.VisitAppointSubmitRequest;
import com.fenvora.medical.bjzy.patient.network.visit.VisitAppointSubmitResponse;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;
import com.fenvora.medical.bjzy.patient.ui.MainActivity;
import com.fenvora.medical.bjzy.patient.util.StringUtil;

public class VisitSubmitActivity extends BaseActivity {

	/**
	 * Taken from the "appointModel" extra and used at once in onCreate, so the extra must be
	 * present. It is read to build the request, its appointId is written on success, and
	 * goDetailPage reads that id.
	 */
	private VisitAppointModel appointModel;
	private View submitView;
	private View successView;
	
	private ImageView d_photo;
	private TextView  d_name;
	private TextView  d_title;
	private TextView  d_description;
	
	private TextView  visitTime;
	private TextView  visitCost;
	
	private ImageView p_photo;
	private TextView  p_name;
	private TextView  p_phone;
	private TextView  p_idcard;
	private Button    submitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_submit);
		
		this.appointModel = (VisitAppointModel)this.getIntent().getSerializableExtra("appointModel");
		this.submitView = this.findViewById(R.id.submit_view);
		this.successView = this.findViewById(R.id.success_view);
		
		this.d_photo = (ImageView)this.findViewById(R.id.person_pic);
		this.d_name  = (TextView)this.findViewById(R.id.person_name);
		this.d_title = (TextView)this.findViewById(R.id.person_title);
		this.d_description = (TextView)this.findViewById(R.id.person_description);
		
		this.d_name.setText(appointModel.getDoctorName());
		this.d_name.setTextSize(18);
		this.d_title.setText(appointModel.getProfessTitle());
		this.d_description.setText(appointModel.getDepartName());
		
		this.visitTime = (TextView)this.findViewById(R.id.visit_time);
		this.visitCost = (TextView)this.findViewById(R.id.visit_cost);
		// Joins the appointment date and the period string with a space; the cost gets the 元
		// suffix.
		this.visitTime.setText("就诊时间：" + appointModel.getAppointTime() + " " + appointModel.getPeriodTimeString());
		this.visitCost.setText("挂号费用：" + appointModel.getCost() + "元");
		
		this.p_photo = (ImageView)this.findViewById(R.id.p_photo);
		this.p_name  = (TextView)this.findViewById(R.id.p_name);
		this.p_phone = (TextView)this.findViewById(R.id.p_phone);
		this.p_idcard= (TextView)this.findViewById(R.id.p_idcard);
		
		this.p_name.setText(appointModel.getVisitName());
		this.p_phone.setText("手机号：" + StringUtil.hideMidNumber(appointModel.getVisitPhone()));
		this.p_idcard.setText("证件号：" + StringUtil.hideMidNumber(appointModel.getVisitIdcard()));
		
		String d_photoString = UserConf.getFullImageUrl(appointModel.getDoctorPhoto());
		String p_photoString = UserConf.getFullImageUrl(appointModel.getVisitPhoto());
		
		// Both photos use the same placeholder for loading and errors; exceptions from the loader
		// are ignored, so the page still finishes setting up.
		try {
			ImageLoader imgloader = MyApplication.getInstance().getImageLoader();
			imgloader.get(d_photoString, ImageLoader.getImageListener(d_photo, R.drawable.ys_home_tx,
					R.drawable.ys_home_tx));
			imgloader.get(p_photoString, ImageLoader.getImageListener(p_photo, R.drawable.ys_home_tx,
					R.drawable.ys_home_tx));
		} catch (Exception e) {
		}
		
		this.submitButton = (Button)this.findViewById(R.id.submit_button);
		this.submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAppoint();
			}
		});
	}
	
	/**
	 * Each tap sends a new request. Only a success status leads to reading the reply's data.
	 */
	public void submitAppoint() {
		
		this.showProgress();
		VisitAppointSubmitRequest requestDto = new VisitAppointSubmitRequest();
		requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
		requestDto.setVisitId(appointModel.getVisitId());
		requestDto.setDoctorId(appointModel.getDoctorId());
		requestDto.setAppointTime(appointModel.getAppointTime());
		requestDto.setPeriodTime(appointModel.getPeriodTime());
		
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		ExStringRequest request = new ExStringRequest(com.android.volley.Request.Method.POST, UserConf.VisitRegAppointStateUrl,
				new Gson().toJson(requestDto),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String content) {
						
						VisitSubmitActivity.this.dissProgress();

						VisitAppointSubmitResponse response = VisitAppointSubmitResponse.fromJson(content);

						if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()){
							
							// Kept so goDetailPage can open the appointment just booked.
							appointModel.setAppointId(response.getData().getAppointId());
							showSuccessView();
						}
						else{
							Toast.makeText(VisitSubmitActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VisitSubmitActivity.this.dissProgress();
						Toast.makeText(VisitSubmitActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(request);
	}
	
	/**
	 * The success panel replaces the submit panel.
	 */
	private void showSuccessView(){
		
		this.successView.setVisibility(View.VISIBLE);
		this.submitView.setVisibility(View.GONE);
	}
	
	public void goHomePage(View view){
		
		Intent intent = new Intent(VisitSubmitActivity.this, MainActivity.class);
		// With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
		// closed and it comes to the front.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public void goDetailPage(View view){
		// appointId is null until a submit succeeds; without it the user gets a message and is
		// sent home instead.
		if(appointModel.getAppointId() != null){
			Intent intent = new Intent(VisitSubmitActivity.this, VisitDetailActivity.class);
			// Passes VisitDepartmentActivity's class name under the key
			// VisitDetailActivity.BackToActivityClassName.
			intent.putExtra(VisitDetailActivity.BackToActivityClassName, VisitDepartmentActivity.class.getName());
			intent.putExtra("appointId", appointModel.getAppointId());
			intent.putExtra("visitId", appointModel.getVisitId());
			startActivityForResult(intent, 1);
		}else{
			Toast.makeText(VisitSubmitActivity.this, "对不起，此预约单不存在", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(VisitSubmitActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Closes this page for any request code and any result, returning to the patient list,
		// which does not reload for ChooseFlag.
		finish();
	}
}
