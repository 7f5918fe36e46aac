/*
 * Nested interest report: focus lists per-city X/Y pairs whose Y lists details, and each detail's
 * Y holds two rankings of X/Y entries, one in orderByFocus and one in orderByPV.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class UserInterestEntity implements Serializable {

    public String code;

    public String message;

    public String proposedCallTime;

    public List<InterestInfoCity> focus;


    /**
     * Inner rather than static, so each instance of these nested classes needs an enclosing
     * UserInterestEntity.
     */
    public class InterestInfoCity implements Serializable {
        public String X;

        public List<InterestInfoDetail> Y;
    }

    public class InterestInfoDetail implements Serializable {
        public String X;
        public InterestInfoRank Y;
    }

    public class InterestInfoRank implements Serializable {
        public List<InterestInfoEntity> orderByFocus;
        public List<InterestInfoEntity> orderByPV;
    }

    public class InterestInfoEntity implements Serializable {
        public String X;
        public String Y;
    }
}
