/*
 * Shows up to six department names on the home page, fetched from the server, and opens a
 * department's detail screen when its name is tapped. onActivityCreated binds six text views and
 * an add button, wires their clicks, then calls requestData. A success reply replaces deptList,
 * and fillDeptData writes it into the views. deptList is shared by the fetch callback and the
 * click listeners, so a tap does nothing until a reply has arrived. A receiver registered in
 * onAttach and removed in onDetach fetches again on login or hot-department broadcasts, and the
 * add button leads to the hot-department screen, through login first when needed.
 */
package com.fenvora.medical.bjzy.patient.ui.mainpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ta.utdid2.android.utils.StringUtils;
import com.fenvora.medical.bjzy.patient.MyApplication;
import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.model.DepartmentModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;
import com.fenvora.medical.bjzy.patient.network.ExStringRequest;
import com.fenvora.medical.bjzy.patient.network.UserConf;
import com.fenvora.medical.bjzy.patient.network.visit.VisitMainpageDepartmentRequest;
import com.fenvora.medical.bjzy.patient.network.visit.VisitMainpageDepartmentResponse;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitDepartmentDetailActivity;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitHotDepartmentActivity;

import java.util.List;

public class MainpageDepartmentFragment extends Fragment
{
    
    /**
     * Request code for the login screen started by the add button; onActivityResult matches it to
     * continue to the hot-department screen.
     */
    public static Integer CardEditRequestFlag = 0x0b;
    private TextView deptTextView1;
    private TextView deptTextView2;
    private TextView deptTextView3;
    private TextView deptTextView4;
    private TextView deptTextView5;
    private TextView deptTextView6;
    /**
     * List from the last successful reply, null until one arrives; entry i belongs to
     * deptViews[i].
     */
    private List<DepartmentModel> deptList;
    private View addView;
    private TextView[] deptViews;
    private BroadcastReceiver broadcastReceiver;
    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_mainpage_department, container, false);
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        
        super.onActivityCreated(savedInstanceState);
        addView = getActivity().findViewById(R.id.add_button);
        deptTextView1 = (TextView)getActivity().findViewById(R.id.dept_text_1);
        deptTextView2 = (TextView)getActivity().findViewById(R.id.dept_text_2);
        deptTextView3 = (TextView)getActivity().findViewById(R.id.dept_text_3);
        deptTextView4 = (TextView)getActivity().findViewById(R.id.dept_text_4);
        deptTextView5 = (TextView)getActivity().findViewById(R.id.dept_text_5);
        deptTextView6 = (TextView)getActivity().findViewById(R.id.dept_text_6);
        
        // Views are ordered odd ids first, then even ids, so list entries fill texts 1, 3, 5, 2,
        // 4, 6 in that order. With four departments, texts 1, 3, 5 and 2 get names and texts 4 and
        // 6 are blank.
        deptViews = new TextView[] {deptTextView1, deptTextView3, deptTextView5, deptTextView2, deptTextView4,
            deptTextView6};
        for (int i = 0; i < deptViews.length; i++)
        {
            TextView deptTv = deptViews[i];
            // Each listener keeps its own index, so it reads the list entry shown in its own view.
            final int position = i;
            deptTv.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Covers taps before any reply and taps on a blank slot when fewer than six
                    // departments came back.
                    if (deptList == null || deptList.size() <= position)
                    {
                        return;
                    }
                    DepartmentModel model = deptList.get(position);
                    String departId = model.getDepartId();
                    // An entry without an id still shows its name but does not open the detail
                    // screen.
                    if (StringUtils.isEmpty(departId))
                    {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), VisitDepartmentDetailActivity.class);
                    intent.putExtra("title", model.getName());
                    intent.putExtra("departmentId", model.getDepartId());
                    startActivity(intent);
                }
            });
        }
        addView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (UserHelper.getInstance().getIsLogedIn())
                {
                    startActivity(new Intent(getActivity(), VisitHotDepartmentActivity.class));
                }else{
                    // If login succeeds, onActivityResult opens the hot-department screen, so the
                    // tap carries on without a second tap.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), CardEditRequestFlag);
                }
            }
        });
        
        requestData();
    }
    
    
    /**
     * Runs on creation, on refreshPage and on each login or hot-department broadcast. The user id
     * is sent only when logged in. Errors and failure replies are ignored, so the previous names
     * stay on screen.
     */
    public void requestData()
    {
        VisitMainpageDepartmentRequest requestDto = new VisitMainpageDepartmentRequest();
        // When logged out, the request is sent without a user id.
        if(UserHelper.getInstance().getIsLogedIn()){
            requestDto.setUserid(UserHelper.getInstance().getUserModel().getUserid());
        }
        RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
        ExStringRequest request =
                new ExStringRequest(Request.Method.POST, UserConf.VisitHotDepartUrl, new Gson().toJson(requestDto),
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String content)
                            {
                                
                                VisitMainpageDepartmentResponse response = VisitMainpageDepartmentResponse.fromJson(content);
                                // Success is the status equal to the ordinal of ResponseSuccess in
                                // the enum; any other status leaves deptList and the views
                                // unchanged.
                                if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal())
                                {
                                    deptList = response.getData();
                                    fillDeptData(deptList);
                                }
                            }
                        }, new Response.ErrorListener()
                        {
                            
                            @Override
                            public void onErrorResponse(VolleyError arg0)
                            {
                                
                            }
                            
                        });
        mQueue.add(request);
    }
    
    /**
     * Slots past the end of the list get an empty name, which clears names left by an earlier,
     * longer reply. Entries past the sixth are dropped: with eight departments, only the first six
     * appear.
     */
    private void fillDeptData(List<DepartmentModel> deptList)
    {
        for (int i = 0; i < deptViews.length; i++)
        {
            String nameString = "";
            if (deptList.size() > i)
            {
                DepartmentModel model = deptList.get(i);
                nameString = model.getName();
            }
            
            TextView deptTv = deptViews[i];
            deptTv.setText(nameString);
        }
    }
    
    /**
     * Same as requestData; gives a public entry point for a fresh fetch.
     */
    public void refreshPage()
    {
        requestData();
    }    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; only whether the user is logged in after the login
        // screen returns.
        if(requestCode==CardEditRequestFlag && UserHelper.getInstance().getIsLogedIn()){
            startActivity(new Intent(getActivity(), VisitHotDepartmentActivity.class));
        }
    }    
    
    @Override
    public void onAttach(Activity activity)
    {
        // The null check means only one receiver is registered until onDetach clears the field.
        if(broadcastReceiver==null ){
            broadcastReceiver=new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context pContext, Intent pIntent)
                {
                    requestData();
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.login.BroadCast");
            filter.addAction("com.hotdept.BroadCast");
            // Registered on the activity, so onDetach must unregister it from that same activity.
            activity.registerReceiver(broadcastReceiver, filter);
        }
        super.onAttach(activity);
    }
    
    @Override
    public void onDetach()
    {
        getActivity().unregisterReceiver(broadcastReceiver);
        // Cleared so the next attach registers a new receiver.
        broadcastReceiver = null;
        super.onDetach();
    }
    
        
    
}
