/*
 * Advice submission parameters: a userid, a phone string and the content text, each stored as
 * given with no checks. userid is a boxed Integer and stays null until set.
 */
package com.fenvora.medical.bjzy.patient.network;

public class SendAdviceRequest extends BaseRequest {
    private Integer userid;
    private String phone;
    private String content;

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
