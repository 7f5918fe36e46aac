/*
 * Complaint list response with a success code, error text, record count and complaints that each
 * carry id, state, content, time, order, frequency and a name.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ComplaintListBean implements Serializable {
    public int IsSuccess;
    public String ErrorMessage;
    public int RecordCount;
    /**
     * Starts as an empty list rather than null.
     */
    public List<Complaint> ComplaintList = new ArrayList<>();

    public class Complaint implements Serializable {
        public String ComplaintID;
        public String ComplaintState;
        public String ComplaintStateName;
        public String Content;
        public String CreateTime;
        public String OrderID;
        public String Frequency;
        public String YzName;
    }
}
