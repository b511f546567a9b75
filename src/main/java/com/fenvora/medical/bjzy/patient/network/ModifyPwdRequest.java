/*
 * Password change parameters: the user's numeric id together with the old and new password
 * strings. userid is a boxed Integer, so it stays null rather than 0 until set.
 */
package com.fenvora.medical.bjzy.patient.network;

public class ModifyPwdRequest extends BaseRequest {
    private Integer userid;
    private String oldpwd;
    private String newpwd;

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getOldpwd() {
        return oldpwd;
    }

    public void setOldpwd(String oldpwd) {
        this.oldpwd = oldpwd;
    }

    public String getNewpwd() {
        return newpwd;
    }

    public void setNewpwd(String newpwd) {
        this.newpwd = newpwd;
    }
}
