/*
 * News tab fragment that requests news types 1 through 5 and takes its name from the consultation
 * string resource.
 */
package com.fenvora.medical.bjzy.patient.ui;

import com.fenvora.medical.bjzy.patient.R;

import java.util.Arrays;
import java.util.List;

public class MainpageActivityNewsFragment extends MainpageNewsFragment{


	@Override
	public List<Integer> getNewsTypes() {
		return  Arrays.asList(new Integer[]{1,2,3,4,5});
	}

	@Override
	public String getFragmentName() {
		return getString(R.string.pacient_mainnews_consultation);
	}
}
