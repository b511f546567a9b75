/*
 * For one department, shows a horizontal strip of 14 days beginning visitOffset days after today,
 * plus the department's doctors for the selected day. weekIndex is the shared state:
 * DateListViewAdapter highlights the cell at that index, and requestData turns it into the
 * appointment date. Tapping a day therefore updates it, redraws the strip and fetches again.
 * dataList is shared with DoctorAdapter and is cleared and refilled in each callback. Doctors who
 * are still bookable open VisitDoctorDetailActivity by their doctorId.
 */
package com.fenvora.medical.bjzy.patient.ui.visit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.common.HorizontalListView;
import com.fenvora.medical.bjzy.patient.model.VisitDoctorModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.visit.VisitDoctorListRequest;
import com.fenvora.medical.bjzy.patient.network.visit.VisitDoctorListResponse;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitDepartmentDetailActivity extends BaseActivity {

	private HorizontalListView dateListView;
	private ListView docListView;
	private DateListViewAdapter dateAdapter;
	private DoctorAdapter adapter;

	/**
	 * Position in weekList of the selected day, in the range 0 to 13.
	 */
	private int weekIndex;
	/**
	 * One seventh of the screen width, so seven day cells fill the strip; on a 1080-pixel screen
	 * each cell is 154 pixels, and integer division drops the remaining 2.
	 */
	private int weekCellWidth;
	private List<Map<String, Object>> weekList;
	
	private String departmentId;
	
	private TextView titleText;
	
	/**
	 * Number of days from today to the first listed day. Both getWeek and requestData add it, so
	 * the strip labels and the requested dates stay aligned only while both use this same field.
	 */
	private int visitOffset = 3;

	private List<VisitDoctorModel> dataList = new ArrayList<VisitDoctorModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_department_detail);
		
		// Set by VisitDepartmentActivity from the id of the tapped child department.
		departmentId = getIntent().getStringExtra("departmentId");
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		weekCellWidth = dm.widthPixels/7;
		
		titleText = (TextView)findViewById(R.id.title);
		titleText.setText(getIntent().getStringExtra("title"));
		
		weekIndex = 0;
		weekList = new ArrayList<Map<String, Object>>();
		// weekList is filled before the adapter is created, and the adapter keeps a reference to
		// this same list.
		getWeek();

		dateListView = (HorizontalListView) findViewById(R.id.date_list);
		dateAdapter = new DateListViewAdapter(this, weekList);
		dateListView.setAdapter(dateAdapter);
		dateListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				weekIndex = position;
				dateAdapter.notifyDataSetChanged();
				
				requestData();
			}
		});


		docListView = (ListView) findViewById(R.id.doc_list);
		adapter = new DoctorAdapter(this, dataList);
		docListView.setAdapter(adapter);
		
		// The first request is for weekIndex 0, which is today plus visitOffset days.
		requestData();

	}
	
	
	/**
	 * Fills weekList with 14 maps, each holding a "week" weekday label and a "date" in MM-dd form,
	 * starting at today plus visitOffset. When today is a Monday, the first entry is labelled 周四.
	 */
	private void getWeek() {
		weekList.clear();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, visitOffset);
		
    	for(int i=0;i<14;i++){
    		SimpleDateFormat df = new SimpleDateFormat("MM-dd");
    		String week = getWeekOfDate(c);
    		String dateString = df.format(c.getTime());
        	Map<String, Object> map = new HashMap<String, Object>();
        	map.put("week", week);
        	map.put("date", dateString);
        	weekList.add(map);
        	// Calendar.add carries over month and year ends, so the 14 days are always
        	// consecutive.
        	c.add(Calendar.DATE, 1);
    	}
	}
	
	

	/**
	 * 获取数据
	 */
	public void requestData() {
		showProgress();
		
		VisitDoctorListRequest requestDto = new VisitDoctorListRequest();
		Calendar c = Calendar.getInstance();
		// Recomputed from today on each call; with weekIndex 2, this is today plus 5 days,
		// matching the third cell in the strip.
		c.add(Calendar.DATE, weekIndex+visitOffset);
		// The server receives the full yyyy-MM-dd date, while the strip shows only MM-dd.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		requestDto.setDepartClassId(departmentId);
		requestDto.setAppointDate(df.format(c.getTime()));
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		ExStringRequest request = new ExStringRequest(
					Method.POST, UserConf.VisitDoctorListUrl,
					new Gson().toJson(requestDto), // 转换成JSON字符串提交
					new Response.Listener<String>() {
						@Override
						public void onResponse(String responseContent) {
							VisitDoctorListResponse responseModel = VisitDoctorListResponse.fromJson(responseContent);
							dissProgress();
							// Cleared and refilled in place because DoctorAdapter shares this
							// list. A failure reply carries no list, so it leaves the list empty.
							dataList.clear();
							if (responseModel.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
								dataList.addAll(responseModel.getData());
							} else {
								Toast.makeText(VisitDepartmentDetailActivity.this, responseModel.getStatusInfo(), Toast.LENGTH_SHORT).show();
							}
							adapter.notifyDataSetChanged();
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The previous day's doctors are not kept under the newly chosen day.
							dissProgress();
							dataList.clear();
							adapter.notifyDataSetChanged();
							Toast.makeText(VisitDepartmentDetailActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
						}
					});
		mQueue.add(request);
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes an array
	 * that starts with 周日; Saturday gives 7 - 1 = 6, which is 周六.
	 */
	public String getWeekOfDate(Calendar cal){
		  String[] weekDaysName = { "周日", "周一", "周二", "周三", "周四", "周五","周六" };
		  int intWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		  return weekDaysName[intWeek];
	}

	/**
	 * Adapter for the horizontal date strip. It reads weekList by reference and marks the cell at
	 * weekIndex as selected.
	 */
	private class DateListViewAdapter extends BaseAdapter {
		List<Map<String, Object>> list;
		private LayoutInflater layoutInflater;
		private Context context;

		public DateListViewAdapter(Context context, List<Map<String, Object>> objects) {
			this.list = objects;
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return null != list ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.visit_doctor_data_item, null);
				holder.dateCell = (LinearLayout) convertView.findViewById(R.id.date_cell);
				holder.topText = (TextView) convertView.findViewById(R.id.top_text);
				holder.btmText = (TextView) convertView.findViewById(R.id.btm_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ViewGroup.LayoutParams layoutParams = holder.dateCell.getLayoutParams();
			// Every cell is given the computed width on each bind, so the cells keep equal widths
			// whatever the layout file declares.
			layoutParams.width = weekCellWidth;
			// Selection is set on every bind, true or false, so a recycled cell drops a previous
			// selection.
			holder.dateCell.setSelected(weekIndex == index);
			
			Map<String, Object> map = (Map<String, Object>)getItem(index);
			String week = (String)map.get("week");
			String date = (String)map.get("date");
			holder.topText.setText(week);
			holder.btmText.setText(date);
			
			return convertView;
		}

		class ViewHolder {
			private LinearLayout dateCell;
			private TextView topText;
			private TextView btmText;
		}
	}
	

	/**
	 * Adapter for the doctor list. It reads dataList by reference, and only doctors whose
	 * appointStatus is 1 get a tap action.
	 */
	private class DoctorAdapter extends BaseAdapter {
		List<VisitDoctorModel> list;
		private LayoutInflater layoutInflater;
		private Context context;

		public DoctorAdapter(Context context, List<VisitDoctorModel> objects) {
			this.list = objects;
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
        public int getCount() {
            return null != list ? list.size() : 0;
        }

        @Override
		public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    	public View getView(int index, View convertView, ViewGroup parent) {
    		ViewHolder holder = null;
            if (convertView == null) {
            	holder = new ViewHolder();
            	convertView = layoutInflater.inflate(R.layout.visit_doctor_item, null);
            	holder.cellView = convertView.findViewById(R.id.cell_view);
            	holder.photo = (ImageView) convertView.findViewById(R.id.person_pic);
            	holder.name = (TextView) convertView.findViewById(R.id.person_name);
            	holder.title = (TextView) convertView.findViewById(R.id.person_title);
            	holder.description = (TextView) convertView.findViewById(R.id.person_description);
            	holder.visitFlag = (TextView) convertView.findViewById(R.id.visit_flag);
            	convertView.setTag(holder);
            }else{
            	holder = (ViewHolder) convertView.getTag();
            }
    		
    		final VisitDoctorModel dataModel = (VisitDoctorModel)getItem(index);
    		// The photo value from the model is turned into a full URL by UserConf before it is
    		// loaded.
    		String imageString = UserConf.getFullImageUrl(dataModel.getPhoto());
    		// Only an appointStatus of exactly 1 counts as bookable; any other value shows the
    		// fully-booked label and leaves the row without a click action.
    		Boolean visitable = dataModel.getAppointStatus()==1;
    		
    		holder.name.setText(dataModel.getName());
    		holder.name.setTextSize(18);
    		holder.title.setText(dataModel.getProfessionalTitle());
    		holder.description.setText("擅长："+dataModel.getFamous());
            // Any exception while starting the image load is ignored, so the row is still bound.
            // The listener uses ys_home_tx both as the default image and as the error image.
            try {
	            ImageLoader imgloader = MyApplication.getInstance().getImageLoader();  
	            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.photo, R.drawable.ys_home_tx, R.drawable.ys_home_tx); 
	            imgloader.get(imageString, listener); 
            } catch (Exception e) {
			}
            
            // The enabled state and the label are set together on every bind, so a recycled row
            // always matches the doctor it currently shows.
            holder.visitFlag.setEnabled(visitable);
            holder.visitFlag.setText(visitable?"可预约":"已约满");
            
            if(visitable){
            	// The listener captures this row's dataModel, so each bind attaches a new listener
            	// for the doctor now shown.
            	holder.cellView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Intent intent = new Intent(VisitDepartmentDetailActivity.this, VisitDoctorDetailActivity.class);
						intent.putExtra("doctorId", dataModel.getDoctorId());
						startActivity(intent);
    				}
    			});
            } else {
            	// recycled rows must not keep the listener of a previously bound doctor
            	holder.cellView.setOnClickListener(null);
            }
            
    		return convertView;
    	}

		class ViewHolder {
			View cellView;
			ImageView photo;
			TextView name;
			TextView title;
			TextView description;
			TextView visitFlag;
		}

	}
}
