/*
 * Base type for request objects, holding one flag, false unless set, for whether the call needs
 * login.
 */
package com.fenvora.medical.bjzy.patient.network;

public class BaseRequest {
    private Boolean isNeedLogin = false;

    public Boolean getIsNeedLogin() {
        return isNeedLogin;
    }

    public void setIsNeedLogin(Boolean isNeedLogin) {
        this.isNeedLogin = isNeedLogin;
    }
}
