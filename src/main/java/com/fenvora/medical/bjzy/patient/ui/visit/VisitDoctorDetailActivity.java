/*
 * Shows one doctor's profile and a two-week grid of bookable periods, and passes a chosen slot on
 * to the patient picker. onCreate builds two swipe pages, each an 8-column GridView whose
 * VisitDateAdapter starts one week after the previous page's, then calls requestData. The response
 * sets doctorModel, and refreshPageData fills the text and rebuilds visitList, the set of bookable
 * grid positions that both adapters read. Clicking a listed position writes a date and period into
 * doctorModel and starts VisitPatientListActivity, with LoginActivity shown first when no user is
 * logged in. The page listener keeps currentPage and the date label matched to the visible page.
 */
package com.fenvora.medical.bjzy.patient.ui.visit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.fenvora.medical.bjzy.patient.model.VisitDoctorModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.visit.VisitDoctorDetialRequest;
import com.fenvora.medical.bjzy.patient.network.visit.VisitDoctorDetialResponse;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;
import com.fenvora.medical.bjzy.patient.util.swipview.PageControl;
import com.fenvora.medical.bjzy.patient.util.swipview.SwipeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitDoctorDetailActivity extends BaseActivity{
	private String doctorId;
	private ImageView d_photo;
	private TextView d_name,d_description,d_title;
	private TextView costnameTextView,costfeeTextView,goodattTextView,descriptionTextView;
	private Button foldButton;
	
	private VisitDoctorModel doctorModel;
	
    private SwipeView mSwipeView;
	private int currentPage;
	private TextView datesTextView;
	
	/**
	 * Boxed flag; false means the short description is showing.
	 */
	private Boolean isExpanded;
	
	/**
	 * Kept as a field so onActivityResult can start the same patient-picker Intent once a login
	 * completes.
	 */
	private Intent nextIntent;
	
	/**
	 * Header dates, the date label and the click date all add this offset, so all three treat
	 * today + 3 as the first bookable day.
	 */
	private int visitOffset = 3;	//可以从第几天开始预约 偏移量
	
	/**
	 * Holds grid positions (row * 8 + column) for the seven days starting at today + visitOffset.
	 * The list is empty until the detail response arrives, so clicks do nothing before doctorModel
	 * is set.
	 */
	private List<Integer> visitList = new ArrayList<Integer>();
	private String doctorDescription;
	private String doctorShotDescription;
	
	/**
	 * Both page adapters are kept so refreshPageData can notify them after visitList changes.
	 */
	private List<VisitDateAdapter> gridAdapers = new ArrayList<VisitDateAdapter>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_doctor_detail);
		
		doctorId = getIntent().getStringExtra("doctorId");
		
		d_photo = (ImageView) findViewById(R.id.person_pic);
		d_name = (TextView) findViewById(R.id.person_name);
		d_title = (TextView) findViewById(R.id.person_title);
		d_description = (TextView) findViewById(R.id.person_description);
		goodattTextView = (TextView) findViewById(R.id.goodat);
		
		descriptionTextView = (TextView) findViewById(R.id.description);
		isExpanded = false;
		foldButton = (Button) findViewById(R.id.fold_button);
		foldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isExpanded is false while the short text is shown. A click shows the other text,
				// then flips the flag; the button's selected state follows the new value.
				foldButton.setSelected(!isExpanded);
				descriptionTextView.setText(isExpanded?doctorShotDescription:doctorDescription);
				isExpanded = !isExpanded;
			}
		});
		
		costnameTextView = (TextView) findViewById(R.id.cost_name);
		costfeeTextView = (TextView) findViewById(R.id.cost_fee);
		
	  	datesTextView = (TextView) findViewById(R.id.time_date);
	  	// The label starts at page 0, matching currentPage below and the first swipe page.
	  	datesTextView.setText(getDateIntervalAtPage(0));
	  	currentPage = 0;

        PageControl mPageControl = (PageControl) findViewById(R.id.page_control);
        mSwipeView = (SwipeView) findViewById(R.id.swipe_view);

        // Page i's adapter begins at today + 7*i + visitOffset days, because adding one
        // WEEK_OF_MONTH moves the date by seven days.
        for (int i = 0; i < 2; i++) {
        	RelativeLayout layout = new RelativeLayout(this);
    		Calendar calendar = Calendar.getInstance();
    		calendar.add(Calendar.WEEK_OF_MONTH, i);
    		calendar.add(Calendar.DATE, visitOffset);
    		
    		VisitDateAdapter adapter =  new VisitDateAdapter(this, calendar.getTime());
        	
    		GridView gridView = new GridView(this);
    		// One label column plus seven day columns; with the adapter's 32 cells this gives a
    		// header row and three period rows.
    		gridView.setNumColumns(8);
    		gridView.setHorizontalSpacing(0);
    		gridView.setVerticalSpacing(0);
    		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    		gridView.setSelector(R.drawable.btn_clear_selector);
    		
    		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) {
					// Only positions in visitList respond. The column gives the day (position % 8
					// - 1), the row gives the period (position / 8), and the date moves seven days
					// for each swiped page. Example: position 20 on page 1 is column 4, so the
					// date is today + 3 + 3 + 7 = today + 13, with period "2".
					if (visitList.contains(position)) {
						
						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.DATE, visitOffset);	// 从第几天开始预约
						calendar.add(Calendar.DATE, position%8-1 + 7*currentPage);
						SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
						String appointTime = formater.format(calendar.getTime());
						String periodTime = String.valueOf(position/8);
						
						// The date and period are written into the shared doctorModel, which then
						// travels to the next screen as a Serializable extra.
						doctorModel.setAppointTime(appointTime);
						doctorModel.setPeriodTime(periodTime);
						
						nextIntent = new Intent(VisitDoctorDetailActivity.this,VisitPatientListActivity.class);
						nextIntent.putExtra("title", "选择就诊人");
						nextIntent.putExtra("pageType", VisitPatientListActivity.PatientListType.PatientListTypeChoose.name());
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("doctorModel", doctorModel);
						nextIntent.putExtras(mBundle);
						
						// When no user is logged in, LoginActivity is started for a result and
						// nextIntent waits for onActivityResult.
						if (!UserHelper.getInstance().getIsLogedIn()) {
							startActivityForResult(new Intent(VisitDoctorDetailActivity.this,LoginActivity.class),LoginActivity.LogInResultFlag);
						} else {
							startActivity(nextIntent);
						}

					}
				}
    		});
    		
    		gridView.setAdapter(adapter);
    		gridAdapers.add(adapter);
    		// The grid is a fixed 1000 pixels wide, centred in its page, at full page height.
    		RelativeLayout.LayoutParams mRParams = new RelativeLayout.LayoutParams(1000, RelativeLayout.LayoutParams.MATCH_PARENT);
    		mRParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    		gridView.setLayoutParams(mRParams);
    		layout.addView(gridView);
    		mSwipeView.addView(layout);
		}
        
        SwipeImageLoader mSwipeImageLoader = new SwipeImageLoader();
        mSwipeView.setOnPageChangedListener(mSwipeImageLoader);
        mSwipeView.setPageControl(mPageControl);
        requestData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pending patient picker starts only for the login request code and only if the user
		// is now logged in; otherwise the page stays as it is.
		if (requestCode == LoginActivity.LogInResultFlag && UserHelper.getInstance().getIsLogedIn()) {
			startActivity(nextIntent);
		}
	}
	
	/**
	 * Posts only doctorId. On success it stores the model and redraws. On any other status it
	 * toasts statusInfo, and on a transport error it toasts the generic failure string.
	 */
	private void requestData() {
		VisitDoctorDetialRequest requestDto = new VisitDoctorDetialRequest();
		requestDto.setDoctorId(doctorId);

		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		ExStringRequest request = new ExStringRequest(Request.Method.POST,UserConf.VisitDoctorDetailUrl, new Gson().toJson(requestDto),new Response.Listener<String>() {
			@Override
			public void onResponse(String content) {
				VisitDoctorDetialResponse response = VisitDoctorDetialResponse.fromJson(content);
				if (response.getStatus() != BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
					Toast.makeText(VisitDoctorDetailActivity.this, response.getStatusInfo(), Toast.LENGTH_SHORT).show();
					return;
				}
				VisitDoctorModel doctorModel = response.getData();
				VisitDoctorDetailActivity.this.doctorModel = doctorModel;
				refreshPageData();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(VisitDoctorDetailActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(request);
	}
	
	private void refreshPageData(){
		d_name.setText(doctorModel.getName());
		d_title.setText(doctorModel.getProfessionalTitle());
		d_description.setText(doctorModel.getDepartName());
		doctorDescription = "经历：" + doctorModel.getIntro();
		// The short form keeps the first 50 characters, label included, and adds "..."; text of 50
		// characters or fewer is used unchanged. Example: a 60-character text gives a 53-character
		// short form that the fold button swaps with the full text.
		doctorShotDescription = doctorDescription.length()>50 ? doctorDescription.substring(0, 50)+"...":doctorDescription;
		
		goodattTextView.setText("擅长：" + doctorModel.getFamous());
		descriptionTextView.setText(doctorShotDescription);
		costnameTextView.setText(doctorModel.getAppointType()+"：");
		costfeeTextView.setText(doctorModel.getCost()+"元");
		
		String imageString = UserConf.getFullImageUrl(doctorModel.getPhoto());
		try{
			ImageLoader imgloader = MyApplication.getInstance().getImageLoader();
			imgloader.get(imageString, ImageLoader.getImageListener(d_photo, R.drawable.ys_home_tx,R.drawable.ys_home_tx));
		}catch(Exception e){}
		
		// ==============================刷新预约表=================================
		String[] appointTimes = doctorModel.getAppointTime().split(",",7);
		
		// The appointment string must split into seven comma-separated fields, indexed Monday
		// first by getWeekIndexOfDate. The positive split limit keeps trailing empty fields, so
		// ",,,,,," still yields seven entries.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, visitOffset);	// 从第几天开始预约
		visitList.clear();
		for (int i=0; i<7; i++) {
			
			// i counts days from today + visitOffset, matching column i+1 on the first page, and
			// weekIndex picks that weekday's field.
			int weekIndex = getWeekIndexOfDate(calendar);
			String appointTime = appointTimes[weekIndex];
			
			if (!appointTime.equals("")) {
				// A field lists period numbers joined by "-". Example: "1-3" on day i = 2 adds
				// 1*8+2+1 = 11 and 3*8+2+1 = 27, the cells of column 3 in rows 1 and 3. An empty
				// field adds nothing for that day.
				String[] times = appointTime.split("-");
				for (String timeString : times) {
					Integer timeInteger = Integer.valueOf(timeString);
					Integer gridIndex = timeInteger * 8 + i + 1;
					visitList.add(gridIndex);
				}
			}
			calendar.add(Calendar.DATE, 1);
		}
		
		// Both pages redraw from the same visitList, so both mark the same positions as bookable.
		for (VisitDateAdapter adapter : gridAdapers) {
			adapter.notifyDataSetChanged();	
		}
		
	}
	
	/**
	 * The start date is today + 7*pageIndex + visitOffset and the end date is six days later. Both
	 * are formatted as MM月dd日 and joined by "-".
	 */
	private String getDateIntervalAtPage(int pageIndex){
		
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.WEEK_OF_MONTH, pageIndex);
		calendar.add(Calendar.DATE, visitOffset);
		
		SimpleDateFormat format=new SimpleDateFormat("MM月dd日");
		
		String startDateString = format.format(calendar.getTime());
		calendar.add(Calendar.DATE, 6);
		String endDateString = format.format(calendar.getTime());
		
		return startDateString+"-"+endDateString;
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK (Sunday = 1 to Saturday = 7) to a Monday-based index from 0 to 6.
	 * Example: Wednesday is 4, minus 1 gives 3, and weekDaysIndex[3] is 2.
	 */
	public int getWeekIndexOfDate(Calendar calendar) {  
        int[] weekDaysIndex = {6, 0, 1, 2, 3, 4, 5};
        int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1; 
        return weekDaysIndex[intWeek];  
    }  
	
    /**
     * Records the new page index, which the grid click uses to shift dates by seven days per page,
     * and updates the date label.
     */
    private class SwipeImageLoader implements SwipeView.OnPageChangedListener{
		@Override
		public void onPageChanged(int oldPage, int newPage) {
			currentPage = newPage;
			datesTextView.setText(getDateIntervalAtPage(newPage));
		}
    }
	
	/**
	 * Supplies one page's 32 cells. Position 0 is blank; positions 1 to 7 show a weekday and MM-dd
	 * counted from beginDate. Positions 8, 16 and 24 hold period labels, and any other position
	 * shows the booking prompt only when visitList contains it.
	 */
	class VisitDateAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater layoutInflater;
		private Date beginDate;
		
		public VisitDateAdapter(Context context,Date beginDate){
			this.beginDate = beginDate;
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return 32;	//4*8
		}

		@Override
		public Object getItem(int position) {
			// Each call builds a new map whose single "text" entry is the only thing getView
			// reads.
			Map<String, Object> dataMap = new HashMap<String, Object>();
			String textString = "";
			if (position != 0) {
				if (position < 8) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(beginDate);
					// Header column n shows beginDate + (n - 1) days, so column 1 is the page's
					// first day.
					calendar.add(Calendar.DATE, position-1);
					SimpleDateFormat formater = new SimpleDateFormat("MM-dd");
					textString = getWeekOfDate(calendar) +"\n"+ formater.format(calendar.getTime());
				} else if (position == 8) {
					textString = "上午";
				} else if (position == 16){
					textString = "下午" ;
				} else if (position == 24){
					textString = "晚上";
				} else if (visitList.contains(position)) {
					textString = "点击\n预约";
				}
			}
			dataMap.put("text", textString);
			return dataMap;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.visit_date_grid_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.text_view);
				holder.dateCellView = convertView.findViewById(R.id.date_cell);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String textString = (String) ((Map)getItem(position)).get("text");
			holder.textView.setText(textString);
			
			// Cells are made non-clickable so a touch reaches the GridView's item click listener
			// instead of being consumed by the cell.
			convertView.setEnabled(false);
			convertView.setClickable(false);
			return convertView;
		}
		
		/**
		 * Turns DAY_OF_WEEK (Sunday = 1) into an index into a Sunday-first name array.
		 */
		public String getWeekOfDate(Calendar calendar) {  
	        String[] weekDaysName = { "周日","周一", "周二", "周三", "周四", "周五", "周六"};  
	        int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;  
	        return weekDaysName[intWeek];  
	    }  
		
		class ViewHolder{
			private TextView textView;
			private View dateCellView;
		}
	}
	
	
}
