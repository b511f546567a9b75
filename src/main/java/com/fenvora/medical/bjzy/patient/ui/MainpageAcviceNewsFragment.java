/*
 * News tab fragment that requests only news type 7 and takes its name from the advice string
 * resource.
 */
package com.fenvora.medical.bjzy.patient.ui;

import com.fenvora.medical.bjzy.patient.R;

import java.util.Arrays;
import java.util.List;

public class MainpageAcviceNewsFragment extends MainpageNewsFragment{

	@Override
	public List<Integer> getNewsTypes() {
		return  Arrays.asList(new Integer[]{7});
	}

	@Override
	public String getFragmentName() {
		return getString(R.string.pacient_mainnews_advice);
	}
}
