/*
 * Holds a patient record for one user: the real name, phone, id card and visit id as strings, plus
 * the user id as a boxed Integer. The setters store values unchecked, so any format rules for the
 * phone or id card number must be applied before sending.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class VisitPatientAddEditRequest extends BaseRequest {
    private Integer userid;
    private String realname;
    private String phone;
    private String idcard;
    /**
     * May be left null; this class imposes no rule on whether it must be present.
     */
    private String visitId;

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }
}
