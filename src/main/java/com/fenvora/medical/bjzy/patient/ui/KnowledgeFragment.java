/*
 * Shows a grid of five knowledge categories, each with a name and an image, and opens
 * NewsListActivity for the one tapped. Rows come from two parallel arrays whose index equals the
 * grid position, and the click handler turns that position into a news type id.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvora.medical.bjzy.patient.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KnowledgeFragment extends Fragment {

	private GridView	gridView;
	private TextView titleView;
	private List<Map<String,Object>> data_list;
	private SimpleAdapter sim_adapter;

	/**
	 * Parallel to toolsImage: index i of both arrays is one grid cell, so the two arrays must keep
	 * the same length and order.
	 */
	private String[] toolsName={"按摩保健", "养生知识", "食疗药膳", "反季治疗", "气功导引"};
	private Integer[] toolsImage={R.drawable.find_image1, R.drawable.find_image2,
			R.drawable.find_image3, R.drawable.find_image4, R.drawable.find_image5};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return  inflater.inflate(R.layout.fragment_doctor_tools,container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		gridView = (GridView) getView().findViewById(R.id.grid_view);
		titleView = (TextView)getView().findViewById(R.id.title);
		titleView.setText(getString(R.string.tab_knowledge));
		
		data_list = new ArrayList<Map<String,Object>>();
		// Rows are filled before the adapter is built; data_list is freshly created just above, so
		// recreating the activity does not duplicate rows.
		getData();
		String[] from={"tools_text","tools_image"};
		sim_adapter = new SimpleAdapter(
				getActivity(), data_list,R.layout.doctor_tools_item,from,
				new int[]{R.id.tools_text , R.id.tools_image});
		gridView.setAdapter(sim_adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				Intent intent = new Intent(getActivity(),NewsListActivity.class);
				// news type ids start at 1, in the order of the grid items
				ArrayList<Integer> typeList = new ArrayList<Integer>();
				// For example, tapping the third cell (position 2) sends type list [3] together
				// with the third name and the third image.
				typeList.addAll(Arrays.asList(new Integer[]{position+1}));
				intent.putExtra("title", toolsName[position]);
				intent.putExtra("defaultImageResTag", toolsImage[position]);
				intent.putExtra("rquestType", NewsListActivity.NewsRequestType.NewsRequestTypeNormal);
				intent.putIntegerArrayListExtra("typeList", typeList);
				startActivity(intent);
			}
		});

	}


	public List<Map<String,Object>> getData(){

		// Appends without clearing, so it relies on being called once per new data_list.
		for (int i = 0; i < toolsName.length; i++) {
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("tools_text", toolsName[i]);
			map.put("tools_image", toolsImage[i]);
			data_list.add(map);
		}

		return data_list;
	}

}
