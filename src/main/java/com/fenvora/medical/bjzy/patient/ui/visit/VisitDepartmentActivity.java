/*
 * Two-pane department browser: the left list shows the departments fetched from the server, and
 * the right list shows the child departments of the one selected on the left. Tapping a child
 * opens VisitDepartmentDetailActivity with its name and id. departmentList and data_list_right are
 * handed by reference to their adapters, so they are always cleared and refilled in place and
 * followed by notifyDataSetChanged. selectedIndex links the panes: it picks the highlighted left
 * row and the department whose children refreshDataRight copies. requestData runs once, at the end
 * of onCreate, after both adapters exist.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.model.DepartmentModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.visit.VisitDepartmentListRequest;
import com.fenvora.medical.bjzy.patient.network.visit.VisitDepartmentListResponse;
import com.fenvora.medical.bjzy.patient.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitDepartmentActivity extends BaseActivity {
	private ListView leftListView;
	private ListView rightListView;
	private DepartmentAdapter adapter;

	/**
	 * Position in departmentList of the highlighted department; it starts at 0 so the first
	 * department's children appear as soon as data arrives.
	 */
	private Integer selectedIndex;
	
	/**
	 * The same instance is held by DepartmentAdapter, so replacing it with a new list would leave
	 * the left pane showing stale data.
	 */
	private List<DepartmentModel> departmentList = new ArrayList<DepartmentModel>();

	private SimpleAdapter sim_adapter;
	/**
	 * One row per child of the selected department, each a map with a single "text" key; row i
	 * always corresponds to child i.
	 */
	private List<Map<String, Object>> data_list_right = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_department);
		selectedIndex = 0;
		leftListView = (ListView) findViewById(R.id.leftList);
		rightListView = (ListView) findViewById(R.id.rightList);
		adapter = new DepartmentAdapter(this, departmentList);
		leftListView.setAdapter(adapter);
		leftListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The left list is redrawn to move the highlight, then the right rows are rebuilt
				// from the newly selected department's children.
				selectedIndex = position;
				adapter.notifyDataSetChanged();
				refreshDataRight();
				sim_adapter.notifyDataSetChanged();
			}
		});
		
		// SimpleAdapter copies each row map's "text" value into the dept_text view of
		// visit_department_item2.
		String[] from = { "text"};
		int[] to = { R.id.dept_text };
		sim_adapter = new SimpleAdapter(this, data_list_right,
		        R.layout.visit_department_item2, from, to);
		rightListView.setAdapter(sim_adapter);
		rightListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The right-list position doubles as the index into childs, because
				// refreshDataRight adds one row per child in the same order; tapping the third row
				// opens childs.get(2).
				Map map = data_list_right.get(position);
				String titleString = (String)map.get("text");
				DepartmentModel departmentModel = departmentList.get(selectedIndex);
				List<DepartmentModel> childs = departmentModel.getChildDepart();
				DepartmentModel child = childs.get(position);
				Intent intent = new Intent(VisitDepartmentActivity.this, VisitDepartmentDetailActivity.class);
				intent.putExtra("title", titleString);
				intent.putExtra("departmentId", child.getDepartId());
				startActivity(intent);
			}
		});
		requestData();
	}

	/**
	 * 获取数据
	 */
	public void requestData() {
		// The progress indicator is dismissed at the start of both the success and the error
		// callback.
		showProgress();
		VisitDepartmentListRequest requestDto = new VisitDepartmentListRequest();
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		ExStringRequest request = new ExStringRequest(Method.POST, UserConf.VisitDepartmentListUrl,
						new Gson().toJson(requestDto), // 转换成JSON字符串提交
						new Response.Listener<String>() {
							@Override
							public void onResponse(String responseContent) {
								dissProgress();
								VisitDepartmentListResponse responseModel = VisitDepartmentListResponse.fromJson(responseContent);
								// A failure reply carries no list; its message is shown instead.
								if (responseModel.getStatus() != BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
									Toast.makeText(VisitDepartmentActivity.this, responseModel.getStatusInfo(), Toast.LENGTH_SHORT).show();
									return;
								}
								
								// Refilled in place because DepartmentAdapter reads this same list
								// instance.
								departmentList.clear();
								departmentList.addAll(responseModel.getData());
								
								adapter.notifyDataSetChanged();
								
								// The right pane is rebuilt for the current selectedIndex, which
								// is 0 on the first load.
								refreshDataRight();
								sim_adapter.notifyDataSetChanged();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// On failure both lists keep their previous contents.
								dissProgress();
								Toast.makeText(VisitDepartmentActivity.this, getString(R.string.request_faild), Toast.LENGTH_SHORT).show();
							}
						});
		mQueue.add(request);
	}
	
	/**
	 * Rebuilds the right-pane rows from the children of the department at selectedIndex and
	 * returns the same shared list instance. A selected department with three children yields
	 * three rows; a null child list yields none.
	 */
	public List<Map<String, Object>> refreshDataRight() {
		data_list_right.clear();
		// No departments (an empty reply) leave the right list empty too.
		if (departmentList.isEmpty()) {
			return data_list_right;
		}
		// selectedIndex is always a valid position here, because it is either 0 or a position
		// clicked in the left list, which is backed by this same list.
		DepartmentModel departmentModel = departmentList.get(selectedIndex);
		List<DepartmentModel> childs = departmentModel.getChildDepart();
		if(childs!=null){
			for (DepartmentModel model : childs) {
				Map<String, Object> item_0 = new HashMap<String, Object>();
				item_0.put("text", model.getName());
				data_list_right.add(item_0);
			}
		}
		return data_list_right;
	}

	/**
	 * Adapter for the left pane. It reads the activity's departmentList by reference and styles
	 * the row at selectedIndex differently from the rest.
	 */
	private class DepartmentAdapter extends BaseAdapter {
		List<DepartmentModel> list;
		private LayoutInflater layoutInflater;
		private Context context;

		public DepartmentAdapter(Context context, List<DepartmentModel> objects) {
			this.list = objects;
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list is shown as zero rows rather than failing.
			return null != list ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions; nothing here depends on stable ids.
			return position;
		}

		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and caches the child views only for a new row; a recycled row reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.visit_department_item1, null);
				viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.image_arrow);
				viewHolder.department = (TextView) convertView.findViewById(R.id.dept_text);
				viewHolder.mainView = convertView.findViewById(R.id.main_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			DepartmentModel departmentModel = (DepartmentModel)getItem(index);
			String department = departmentModel.getName();
			// selectedIndex is an Integer, and comparing it with the int index unboxes it, so this
			// is a numeric comparison. Each branch sets the background, text color and arrow, so a
			// recycled row never keeps an earlier highlight.
			if(selectedIndex == index){
				viewHolder.mainView.setBackgroundResource(R.color.theme_common_bg);
				viewHolder.department.setTextColor(getResources().getColor(R.color.theme_sys_new));
				viewHolder.arrowImage.setImageResource(R.drawable.visit_arrow_2);
			}else{
				viewHolder.mainView.setBackgroundResource(R.color.theme_sys_new);
				viewHolder.department.setTextColor(getResources().getColor(R.color.theme_common_bg));
				viewHolder.arrowImage.setImageResource(R.drawable.visit_arrow_1);
			}
			viewHolder.department.setText(department);
			return convertView;
		}

		class ViewHolder {
			ImageView arrowImage;
			TextView department;
			View mainView;
		}
	}
}
