/*
 * Holds a userid and an aid for the news favor call; both are Integer and stay null until set.
 */
package com.fenvora.medical.bjzy.patient.network;

public class NewsFavorRequest extends BaseRequest {
    private Integer userid;
    private Integer aid;

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public Integer getAid() {
        return aid;
    }

    public void setAid(Integer aid) {
        this.aid = aid;
    }
}
