/*
 * Paged news list parameters: a userid, a list of type numbers, and cpage and psize, each stored
 * as given with no range check.
 */
package com.fenvora.medical.bjzy.patient.network;

import java.util.List;

public class NewsListRequest extends BaseRequest {
    private Integer userid;
    private List<Integer> type;
    private Integer cpage;
    private Integer psize;

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public List<Integer> getType() {
        return type;
    }

    /**
     * Stores the caller's own list, so later changes to that list show up in this request.
     */
    public void setType(List<Integer> type) {
        this.type = type;
    }

    public Integer getCpage() {
        return cpage;
    }

    public void setCpage(Integer cpage) {
        this.cpage = cpage;
    }

    public Integer getPsize() {
        return psize;
    }

    public void setPsize(Integer psize) {
        this.psize = psize;
    }
}
