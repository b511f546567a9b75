/*
 * Lists the signed-in user's saved visit patients, fetched from the server, and behaves in one of
 * two ways depending on the "pageType" extra. In manage mode, tapping a row opens that patient for
 * editing. In choose mode, the user picks one row and the done button sends a combined
 * doctor-and-patient appointment to the submit page. onCreate reads the extras, wires up the list
 * and buttons, then calls requestData, which fills the adapter. selectIndex is shared by the row
 * click listener, the done button and the adapter's getView, which draws the chosen row's check
 * button as selected. Returning from the add or edit page reloads the list.
 */
package com.fenvora.medical.bjzy.patient.ui.visit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.fenvora.medical.bjzy.patient.model.VisitDoctorModel;
import com.fenvora.medical.bjzy.patient.model.VisitPatientModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.visit.VisitPatientListRequest;
import com.fenvora.medical.bjzy.patient.network.visit.VisitPatientListResponse;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;

import java.util.List;

public class VisitPatientListActivity extends BaseActivity {

	/**
	 * The constant's name travels as the "pageType" string extra and is turned back into a
	 * constant with valueOf, so the extra must match a constant name exactly.
	 */
	public enum PatientListType {
		PatientListTypeManage,
		PatientListTypeChoose
	}
	
	/**
	 * Set once in onCreate; it decides what a row tap does, whether the done button shows, and how
	 * each row's check button is drawn.
	 */
	private PatientListType pageType;
	private ListView listView;
	private ArrayAdapter<VisitPatientModel> adapter;
	private TextView titleTextView;
	private TextView emptyTextView;
	private Button addButton;
	private Button doneButton;
	/**
	 * Position of the chosen row in choose mode. It starts at 0, so the first row is preselected,
	 * and it is not reset when the list reloads.
	 */
	private Integer selectIndex;
	
	/**
	 * Request codes for started pages; onActivityResult reacts only to AddEditFlag, so coming back
	 * from the submit page does not reload.
	 */
	private final int ChooseFlag = 1;
	private final int AddEditFlag = 2;
	/**
	 * Cleared only when the automatic jump to the add page happens, so that jump occurs at most
	 * once per activity. An empty reply that follows earlier non-empty ones still triggers it the
	 * first time.
	 */
	private Boolean firstInBoolean = true;
	/**
	 * Read only by the done button, so choose mode needs this extra while manage mode never
	 * touches it.
	 */
	private VisitDoctorModel doctorModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_patient_list);
		
		// 页面传值
		this.pageType = PatientListType.valueOf(this.getIntent().getStringExtra("pageType"));
		this.doctorModel = (VisitDoctorModel)this.getIntent().getSerializableExtra("doctorModel");
		String titleString = this.getIntent().getStringExtra("title");
		
		// 设置标题
		titleTextView = (TextView)this.findViewById(R.id.title);
		titleTextView.setText(titleString);
		emptyTextView = (TextView)this.findViewById(R.id.empty_text);
		
		// 选中项索引
		this.selectIndex = 0;
		
		// 初始化列表
		this.listView = (ListView)this.findViewById(R.id.list);
		// The adapter starts empty; its rows come only from requestData.
		this.adapter = new PatientListAdapter(this, R.layout.visit_patient_list_item);
		listView.setAdapter(adapter);
		
		// 点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The edit page is started with AddEditFlag, so returning from it reloads the
				// list.
				if (pageType == PatientListType.PatientListTypeManage) {
					Intent intent = new Intent(VisitPatientListActivity.this, VisitPatientDetailActivity.class);
					intent.putExtra("title", "编辑就诊人");
					intent.putExtra("pageType", VisitPatientDetailActivity.PatientDetailType.PatientDetailTypeEdit.name());
					VisitPatientModel patientModel = adapter.getItem(position);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("patientModel", patientModel);  
					intent.putExtras(mBundle);
					startActivityForResult(intent, AddEditFlag);
				}
				else
				{
					// Tapping a different row moves the selection, and notifyDataSetChanged
					// redraws every visible row so each check button's selected state is
					// recomputed. Tapping the row that is already selected does nothing.
					if (selectIndex != position){
						selectIndex = position;
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		// 依据类型设定底部按钮
		addButton = (Button)this.findViewById(R.id.add_button);
		doneButton = (Button)this.findViewById(R.id.done_button);
		
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoAddPage();
			}
		});
		
		// The done button appears only in choose mode; the add button works in both modes.
		if (pageType == PatientListType.PatientListTypeChoose) {
			doneButton.setVisibility(View.VISIBLE);
		}
		else {
			doneButton.setVisibility(View.GONE);
		}
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no row at selectIndex (no patients) there is no one to pass on, so the page
				// stays.
				if (selectIndex >= adapter.getCount()) {
					return;
				}
				Intent intent = new Intent(VisitPatientListActivity.this, VisitSubmitActivity.class);
				VisitPatientModel patientModel = adapter.getItem(selectIndex);
				
				// Merges the doctor's fields with the selected patient's into one model. For
				// example, with selectIndex 2, the visit id, name, phone, ID card and photo come
				// from the third row.
				VisitAppointModel appointModel = new VisitAppointModel();
				appointModel.setDoctorId(doctorModel.getDoctorId());
				appointModel.setDoctorName(doctorModel.getName());
				appointModel.setProfessTitle(doctorModel.getProfessionalTitle());
				appointModel.setDepartName(doctorModel.getDepartName());
				appointModel.setDoctorPhoto(doctorModel.getPhoto());
				appointModel.setAppointTime(doctorModel.getAppointTime());
				appointModel.setPeriodTime(doctorModel.getPeriodTime());
				appointModel.setCost(doctorModel.getCost());
				appointModel.setVisitId(patientModel.getVisitId());
				appointModel.setVisitName(patientModel.getRealName());
				appointModel.setVisitPhone(patientModel.getPhone());
				appointModel.setVisitIdcard(patientModel.getIdCard());
				appointModel.setVisitPhoto(patientModel.getPhoto());
				
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("appointModel", appointModel);
				intent.putExtras(mBundle);
				
				startActivityForResult(intent, ChooseFlag);
			}
		});
		
		this.requestData();
	}
	
	/**
	 * Uses AddEditFlag, so the list reloads when the add page returns.
	 */
	private void gotoAddPage(){
		Intent intent = new Intent(VisitPatientListActivity.this, VisitPatientDetailActivity.class);
		intent.putExtra("title", "添加就诊人");
		intent.putExtra("pageType", VisitPatientDetailActivity.PatientDetailType.PatientDetailTypeAdd.name());
		startActivityForResult(intent, AddEditFlag);
	}
	
	/**
	 * Posts the current user's id as JSON, which needs UserHelper to hold a user model. Both
	 * listeners call dissProgress to match the showProgress here.
	 */
	public void requestData() {
		
		this.showProgress();
		VisitPatientListRequest requestDto = new VisitPatientListRequest();
		requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());

		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		
		ExStringRequest request = new ExStringRequest(com.android.volley.Request.Method.POST, UserConf.VisitPatientListUrl,
				new Gson().toJson(requestDto),
				new Response.Listener<String>() {
					@SuppressLint("NewApi")
					@Override
					public void onResponse(String content) {
						
						VisitPatientListActivity.this.dissProgress();

						// Success is detected by comparing the status with the ordinal of
						// ResponseSuccess.
						VisitPatientListResponse response = VisitPatientListResponse.fromJson(content);
						// A failure reply carries no list; its message is shown and the rows stay.
						if (response.getStatus() != BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
							Toast.makeText(VisitPatientListActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
							return;
						}

						List<VisitPatientModel> dataList = response.getData();
						// Example: if the first successful reply has null or empty data, the flag
						// turns false and the add page opens, while the adapter and empty text are
						// left as they were. The reload that runs on return then takes the else
						// branch.
						if (firstInBoolean && (dataList == null || dataList.size() <= 0)) {
							firstInBoolean = false;
							gotoAddPage();
						}
						else {
							// Clearing first makes a reload replace the rows rather than append to
							// them; a reply without a list leaves none.
							adapter.clear();
							if (dataList != null) {
			            		adapter.addAll(dataList);
							}
			            	adapter.notifyDataSetChanged();
							// The empty text is shown exactly when no rows are left after the
							// load.
							emptyTextView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the current rows stay.
						VisitPatientListActivity.this.dissProgress();
						Toast.makeText(VisitPatientListActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
					}
				});
		
		mQueue.add(request);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reloads whatever the result code is, so backing out of the add or edit page also
		// refetches.
		if (requestCode == AddEditFlag) {
			requestData();
		}
	}
	
	/**
	 * An inner class, so getView can read the activity's pageType and selectIndex; its inflater is
	 * the activity's.
	 */
	class PatientListAdapter extends ArrayAdapter<VisitPatientModel>
	{
		
		private int mResource;
		private LayoutInflater inflater;
		private Context context;
		
		/**
		 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
		 * calls.
		 */
		class ViewHolder { 
			
			 ImageView photo;
			 TextView  name; 
			 TextView  phone;
			 TextView  idcard;
			 Button    checkButton;
		}
		
		public PatientListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.context = context;
			this.mResource = textViewResourceId;
			this.inflater = getLayoutInflater();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(mResource, null);
				
				holder.photo = (ImageView)convertView.findViewById(R.id.p_photo);
				holder.name = (TextView)convertView.findViewById(R.id.p_name);
				holder.phone = (TextView)convertView.findViewById(R.id.p_phone);
				holder.idcard = (TextView)convertView.findViewById(R.id.p_idcard);
				holder.checkButton = (Button)convertView.findViewById(R.id.check_btn);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			VisitPatientModel patientModel = this.getItem(position);
			String photoString = UserConf.getFullImageUrl(patientModel.getPhoto());
			
			holder.name.setText(patientModel.getRealName());
			holder.phone.setText("手机号：" + patientModel.getHidePhone());
			holder.idcard.setText("证件号：" + patientModel.getHideIdCard());
			// In manage mode the check button shows the edit icon. In choose mode it is selected
			// only on the row at selectIndex.
			if (pageType == PatientListType.PatientListTypeManage) {
				holder.checkButton.setBackgroundResource(R.drawable.ys_edit_icon);
			}
			else {
				holder.checkButton.setSelected(selectIndex == position);
			}
			
			// The placeholder drawable shows while the photo loads and if loading fails. Any
			// exception from the loader is ignored, so the row is still returned.
			try {
				ImageLoader imgloader = MyApplication.getInstance().getImageLoader();
				imgloader.get(photoString, ImageLoader.getImageListener(holder.photo, R.drawable.ys_home_tx,
						R.drawable.ys_home_tx));
			} catch (Exception e) {
			}
			
			return convertView;
		}
	}
}
