/*
 * Shows the empty placeholder layout and hides the host activity's back view once that activity
 * exists.
 */
package com.fenvora.medical.bjzy.patient.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvora.medical.bjzy.patient.R;

public class FindFragment extends Fragment {

	private View	backView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return  inflater.inflate(R.layout.activity_common_empty,container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view is looked up on the activity, not on this fragment's view, so the host layout
		// must contain back_view or the next line throws.
		backView = getActivity().findViewById(R.id.back_view);
		backView.setVisibility(View.GONE);

	}

}
