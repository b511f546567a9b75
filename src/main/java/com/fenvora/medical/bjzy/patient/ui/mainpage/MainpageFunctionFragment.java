/*
 * Home-page panel with two entries: one opens the department list, the other opens the user's
 * doctors, going through login first when the user is not logged in. When login returns,
 * onActivityResult opens the doctors screen only if the user is now logged in.
 */
package com.fenvora.medical.bjzy.patient.ui.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvora.medical.bjzy.patient.R;
import com.fenvora.medical.bjzy.patient.helper.UserHelper;
import com.fenvora.medical.bjzy.patient.ui.LoginActivity;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitDepartmentActivity;
import com.fenvora.medical.bjzy.patient.ui.visit.VisitMyDoctorActivity;

public class MainpageFunctionFragment extends Fragment
{
    private View visitView;
    private View doctorView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_pacient_function, container, false);

    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        
        super.onActivityCreated(savedInstanceState);
        // Looked up in this fragment's own view, which onCreateView has inflated by now.
        visitView=getView().findViewById(R.id.visit_view);
        visitView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent(getActivity(),VisitDepartmentActivity.class);
                startActivity(intent);
            }
        });
        
        doctorView=getView().findViewById(R.id.doctor_view);
        doctorView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if(UserHelper.getInstance().getIsLogedIn()){
                    Intent intent=new Intent(getActivity(),VisitMyDoctorActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    // The login result is picked up in onActivityResult, which continues to the
                    // doctors screen.
                    startActivityForResult(intent, LoginActivity.LogInResultFlag);
                }
                
            }
        });
    }
    
    /**
     * Empty body; calling it has no effect.
     */
    public void refreshPage(){
    
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: leaving login without logging in does nothing, and a
        // completed login opens the doctors screen.
        if (requestCode == LoginActivity.LogInResultFlag && UserHelper.getInstance().getIsLogedIn())
        {
            Intent intent = new Intent(getActivity(), VisitMyDoctorActivity.class);
            startActivity(intent);
        }
    }
}
