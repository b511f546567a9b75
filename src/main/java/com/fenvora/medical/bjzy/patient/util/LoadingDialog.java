package com.fenvora.medical.bjzy.patient.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.fenvora.medical.bjzy.patient.R;

/**
 * The progress dialog shown while a request runs: the common_loading layout in the given theme.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_loading);
    }
}
