/*
 * Adds nothing itself; all behaviour comes from the Umeng social SDK's WXCallbackActivity.
 */
package com.fenvora.medical.bjzy.patient.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {}
