/*
 * Verification parameters: a phone string and a code string, stored as given with no format check
 * and both null until set.
 */
package com.fenvora.medical.bjzy.patient.network.regist;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class VerifRequest extends BaseRequest {
    private String phone;
    private String code;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
