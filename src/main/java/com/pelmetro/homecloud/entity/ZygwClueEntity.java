/*
 * Holds a clue summary: an agent id, a time string, status fields and a list of per-date counts
 * kept in DateData.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class ZygwClueEntity implements Serializable {

    public long AgentPassportID;
    public String DateTime;
    public String status;
    /**
     * code and clueCount are ints, so an absent value reads as 0 rather than null.
     */
    public int code;
    public String msg;
    public int clueCount;
    public List<DateData> list;

    public static class DateData implements Serializable{
        public String date;
        public long count;
    }
}
