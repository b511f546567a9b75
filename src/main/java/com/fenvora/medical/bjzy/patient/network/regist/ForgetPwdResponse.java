/*
 * Reply to a forgotten-password call, adding nothing to BaseResponse.
 */
package com.fenvora.medical.bjzy.patient.network.regist;

import com.fenvora.medical.bjzy.patient.network.BaseResponse;

public class ForgetPwdResponse extends BaseResponse {
}
