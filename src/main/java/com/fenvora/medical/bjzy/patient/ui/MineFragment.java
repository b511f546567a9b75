/*
 * Shows the patient's profile header and a menu list on the account tab, and opens the matching
 * screen when a row is tapped. onActivityCreated fills the header from the user model held by
 * UserHelper, loads the photo through the app's Volley ImageLoader, and fills the list through
 * getData, which adds seven rows from two parallel arrays and then inserts two null separators.
 * getView and onItemClick both rely on the fixed row positions that result. A receiver registered
 * in onAttach and removed in onDetach swaps in a new photo when a photo-change broadcast arrives,
 * and logout clears the stored login and broadcasts the login action.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.UserModel;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitMyVisitListActivity;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitPatientListActivity;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends Fragment implements AdapterView.OnItemClickListener{
	/**
	 * Draws two kinds of rows from the same list: a null item becomes a separator inflated fresh
	 * each time, and a map item becomes an icon-and-text row whose views are cached in a
	 * ViewHolder tag.
	 */
	class MineListAdapter extends ArrayAdapter<Map<String, Object>>{
		private Context context;
		private LayoutInflater inflater;
		private int mResource;
		public MineListAdapter(Context context, int resource) {
			super(context, resource);
			this.context = context;
			mResource = resource;
			// Takes the inflater from the outer fragment's activity, so the adapter can only be
			// built while the fragment is attached.
			inflater = getActivity().getLayoutInflater();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object dataObject = getItem(position);
			// null items are group separators
			if (dataObject == null) {
				convertView = inflater.inflate(R.layout.commom_group_list_seprate, null);
			} else {
				ViewHolder holder;
				// A recycled separator view has no holder, so it is replaced like a missing view.
				if (convertView == null || convertView.getTag() == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(mResource, null);
					holder.icon = (ImageView)convertView.findViewById(R.id.mine_icon);
					holder.text = (TextView)convertView.findViewById(R.id.mine_text);
					holder.lineView = convertView.findViewById(R.id.divider_line);
					holder.redView = convertView.findViewById(R.id.red_view);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}
				
				Map<String, Object> datas = (Map<String, Object>) dataObject;
				// Each map comes from getData, which always puts an Integer under mine_icon and a
				// String under mine_text.
				int icon = (Integer)datas.get("mine_icon");
				String text = (String)datas.get("mine_text");
				holder.icon.setImageResource(icon);
				holder.text.setText(text);
				// With the rows from getData, positions 2, 4 and 8 are the last rows before each
				// separator and the last row of the list, so their bottom divider is hidden.
				if (position == 2 || position == 4 || position == 8) {
					holder.lineView.setVisibility(View.GONE);
				} else {
					holder.lineView.setVisibility(View.VISIBLE);
				}
				// Position 2 is the message row; its red dot shows only while the user model
				// reports one or more unread messages, e.g. a count of 3 shows it and 0 hides it.
				if (position == 2 && UserHelper.getInstance().getUserModel().getMsg_num() > 0) {
					holder.redView.setVisibility(View.VISIBLE);
				} else {
					holder.redView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds the four child views of a menu row so recycled rows skip findViewById.
	 */
	class ViewHolder{
		ImageView icon;
		TextView text;
		View lineView;
		View redView;
	}
	
	private ListView listView;
	private ArrayAdapter<Map<String, Object>> adapter;
	private View settingView;
	/**
	 * Row labels; index i pairs with icon[i], so both arrays must keep the same length and order.
	 */
	private int[] textName = new int[]{
		R.string.mine_text_info,
		R.string.mine_text_visit,
		R.string.mine_text_message,
		R.string.mine_text_visit_patients,
		R.string.mine_text_share,
		R.string.mine_text_fav,
		R.string.mine_text_advice
	};
	
	private int[] icon = new int[]{
		R.drawable.my_icon1,
		R.drawable.my_icon2,
		R.drawable.my_icon3,
		R.drawable.my_icon4,
		R.drawable.my_icon5,
		R.drawable.my_icon6,
		R.drawable.my_icon7
	};

	private ReceiveBroadCast receiveBroadCast;
	private TextView docTitleText,infoText;
	private ImageView docPhoto;
	private TextView nameText;
	private ImageLoader imgloader;
	
	private Button logoutButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_doctor_mine, container,false);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView)getView().findViewById(R.id.mine_list);
		listView.setOnItemClickListener(this);
		nameText = (TextView)getView().findViewById(R.id.person_name);
		docTitleText = (TextView)getView().findViewById(R.id.person_title);
		infoText = (TextView)getView().findViewById(R.id.person_description);
		docPhoto =(ImageView)getView().findViewById(R.id.person_pic);

		UserModel userModel = UserHelper.getInstance().getUserModel();
		nameText.setText(userModel.getBaseinfo().getRealname());
		docTitleText.setText(userModel.getBaseinfo().getTitle());
		// Builds the sex and age line: each value is appended only when present, so an empty sex
		// or an age of 0 leaves that label with nothing after it, e.g. a set sex and age 30 fill
		// both labels, while age 0 ends the text at the age label.
		String infoString = "性别：";
		String sex = userModel.getBaseinfo().getSex();
		int age = userModel.getBaseinfo().getAge();
		if (!TextUtils.isEmpty(sex)) {
		    infoString += userModel.getBaseinfo().getSex();
		}
		infoString += "    年龄：";
		if (age > 0) {
		    infoString += userModel.getBaseinfo().getAge();
		}
		infoText.setText(infoString);
		
		try {
			imgloader = MyApplication.getInstance().getImageLoader();
			// The same drawable serves as the placeholder while loading and as the image on error.
			imgloader.get(userModel.getBaseinfo().getPhoto(), ImageLoader.getImageListener(docPhoto, 
					R.drawable.ys_home_tx, R.drawable.ys_home_tx));
		} catch (Exception e) {
			
		}
		
		adapter = new MineListAdapter(getActivity(), R.layout.doctor_mine_list_item);
		listView.setAdapter(adapter);
		getData();
		settingView = getView().findViewById(R.id.setting);
		settingView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
			}
		});
		
		logoutButton = (Button)getView().findViewById(R.id.btn_logout);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}
	
	/**
	 * Rebuilds the rows: the seven items fill indexes 0 to 6, inserting null at 3 moves the later
	 * items down one, and inserting null at 5 moves them again, giving nine rows with separators
	 * at 3 and 5 and the last item at 8. getView and onItemClick both depend on these positions.
	 */
	public void getData() {
		adapter.clear();
		for(int i = 0; i < textName.length; i ++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mine_text", getString(textName[i]));
			map.put("mine_icon", icon[i]);
			adapter.add(map);
		}
		
		adapter.insert(null, 3);
		adapter.insert(null, 5);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Separator rows return null and do nothing; each other position opens its own screen and
		// passes the row label as the title extra.
		Object dataObject = adapter.getItem(position);
		if (dataObject != null) {
			Map<String, Object> datas = (Map<String, Object>) dataObject;
			String text = (String)datas.get("mine_text");
			switch (position) {
			case 0:
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				intent.putExtra("userType", UserModel.UserType.PATIENT.toString());
				intent.putExtra("title", text);
				startActivity(intent);
				break;
			case 2:
				intent = new Intent(getActivity(), SmsAlertListActivity.class);
				intent.putExtra("title", text);
				startActivity(intent);
				break;
			case 1:
				intent = new Intent(getActivity(), VisitMyVisitListActivity.class);
				intent.putExtra("title", text);
				startActivity(intent);
				break;
			case 4:
				intent = new Intent(getActivity(), VisitPatientListActivity.class);
				intent.putExtra("title", text);
				intent.putExtra("pageType", VisitPatientListActivity.PatientListType.PatientListTypeManage.name());
				startActivity(intent);
				break;
			case 6:
				intent = new Intent(getActivity(), NewsListActivity.class);
				intent.putExtra("title", text);
				intent.putExtra("rquestType", NewsListActivity.NewsRequestType.NewsRequestTypeShare);
				
				startActivity(intent);
				break;
			case 7:
				intent = new Intent(getActivity(), NewsListActivity.class);
				intent.putExtra("title", text);
				intent.putExtra("rquestType", NewsListActivity.NewsRequestType.NewsRequestTypeFav);
				startActivity(intent);
				break;
			case 8:
				intent = new Intent(getActivity(), SendAdviceActivity.class);
				intent.putExtra("title", text);
				startActivity(intent);
				break;
			}
		}
	}
	
	void logout() {
		final ProgressDialog pd = new ProgressDialog(getActivity());
		String st = getResources().getString(R.string.Are_logged_out);
		pd.setMessage(st);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
		
		// Clears the stored password, the logged-in flag and the user model before the broadcast,
		// so receivers that reload on it see a logged-out user.
		UserHelper.getInstance().saveLocalPassword("");
		UserHelper.getInstance().setIsLogedIn(false);
		UserHelper.getInstance().setUserModel(null);

		pd.dismiss();
		// NewMainpageFragment reloads its cards on this action; the next line then switches to the
		// first tab, which requires the host activity to be a MainActivity.
		getActivity().sendBroadcast(new Intent().setAction("com.login.BroadCast"));
		((MainActivity)getActivity()).selectTabAtIndex(0);
		
	}
	
	@Override
	public void onAttach(Activity activity) {
	    // A null field means no receiver is registered. onDetach resets it, so the next
	    // attach registers again.
	    if (receiveBroadCast == null) {
	        receiveBroadCast = new ReceiveBroadCast();
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("com.easemob.common.userPhoto.BroadCast");
	        activity.registerReceiver(receiveBroadCast, filter);
	    }
	    super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
	    // Unregisters from the activity this fragment is still attached to, the same one onAttach
	    // registered with.
	    getActivity().unregisterReceiver(receiveBroadCast);
	    receiveBroadCast = null;
	    super.onDetach();
	}
	
	/**
	 * Reloads the header photo when a photo-change broadcast carries a non-empty newPhotoUrl; a
	 * null or empty URL is ignored.
	 */
	class ReceiveBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionString = intent.getAction();
            if ("com.easemob.common.userPhoto.BroadCast".equals(actionString)) {
                String newPhotoUrl = intent.getStringExtra("newPhotoUrl");
                if (newPhotoUrl != null && newPhotoUrl.length() > 0) {
                    try {
                        // A default image id of 0 makes Volley leave the current photo in place
                        // while loading; only a failed load shows the fallback drawable. imgloader
                        // is set in onActivityCreated, after onAttach, so a broadcast arriving
                        // before that throws inside the try and is dropped.
                        imgloader.get(newPhotoUrl, ImageLoader.getImageListener(docPhoto, 
                                0, R.drawable.ys_home_tx));
                    } catch (Exception e) {
                        
                    }
                }
            }
            
        }
	    
	}
}
