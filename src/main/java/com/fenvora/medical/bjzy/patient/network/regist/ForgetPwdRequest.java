/*
 * Password reset parameters: the username and the newpwd to set. Unlike ModifyPwdRequest, there is
 * no old password. Both are stored as given.
 */
package com.fenvora.medical.bjzy.patient.network.regist;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class ForgetPwdRequest extends BaseRequest {
    private String username;
    private String newpwd;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNewpwd() {
        return newpwd;
    }

    public void setNewpwd(String newpwd) {
        this.newpwd = newpwd;
    }
}
