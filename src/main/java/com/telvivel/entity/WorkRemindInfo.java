/*
 * Holds one page of a work-reminder reply: status strings, paging values page, pagesize and count
 * kept as strings, and two lists of MsgSequeueList rows.
 */
package com.telvivel.entity;

import java.io.Serializable;
import java.util.List;

public class WorkRemindInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String issuccess;
    public String errormessage;

    public String page;
    public String pagesize;
    public String count;
    public List<MsgSequeueList> msgsequeuelists;
    public List<MsgSequeueList> OverSequeueLists;

    /**
     * Prints msgsequeuelists but leaves out OverSequeueLists.
     */
    @Override
    public String toString() {
        return "WorkRemindInfo [issuccess=" + issuccess + ", errormessage=" + errormessage + ", page=" + page
                + ", pagesize=" + pagesize + ", count=" + count + ", msgsequeuelist=" + msgsequeuelists + "]";
    }

    /**
     * This inner class is not static, so each row is tied to an enclosing WorkRemindInfo instance.
     * All its fields are strings.
     */
    public class MsgSequeueList {
        public String SendStatue;
        public String ConstructionName;
        public String StateName;
        public String ID;
        public String OrderID;
        public String WorkStatus;
        public String Status;
        public String RealSendTime;
        public String PlanSendTime;
        public String WarnType;
        public String SourceId;
    }

}
