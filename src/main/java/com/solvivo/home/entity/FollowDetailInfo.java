/*
 * Carries one page of follow-up records together with the stage list and paging fields. Counts and
 * flags are all Strings. toString concatenates every field, and each list prints through its own
 * toString.
 */
package com.solvivo.home.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 跟进详情
 * 
 * 
 */
public class FollowDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * page, pagesize and totalcount are text. Convert them to numbers before any paging
     * arithmetic.
     */
    public String issuccess, errormessage, totalcount, genjinstagename, page,
            pagesize, isintentuser;
    /**
     * Entries are GenjinInfo records, while genjinstagelist holds Parcelable GenjinStateInfo
     * stages.
     */
    public List<GenjinInfo> genjinlist;
    public List<GenjinStateInfo> genjinstagelist;

    @Override
    public String toString() {
        return "FollowDetailInfo [issuccess=" + issuccess + ", errormessage="
                + errormessage + ", totalcount=" + totalcount
                + ", genjinstagename=" + genjinstagename + ", page=" + page
                + ", pagesize=" + pagesize + ", isintentuser=" + isintentuser
                + ", genjinlist=" + genjinlist + ", genjinstagelist="
                + genjinstagelist + "]";
    }

}
