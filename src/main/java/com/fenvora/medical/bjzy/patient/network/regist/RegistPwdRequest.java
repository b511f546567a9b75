/*
 * Registration parameters: a username and a password, the same pair that LoginRequest holds, kept
 * as a separate type for the registration call.
 */
package com.fenvora.medical.bjzy.patient.network.regist;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class RegistPwdRequest extends BaseRequest {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
