/*
 * Holds a record count, success flag and message as strings, with Data listing CalldetailList rows
 * of caller, time, result and organisation strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ZXBUserGJInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String RecordCount;
    public String IsSuccess;
    public String Message;
    public ArrayList<CalldetailList> Data;

    /**
     * Non-static inner class: each row references its enclosing ZXBUserGJInfo, which is serialized
     * along with it.
     */
    public class CalldetailList implements Serializable{
        public String Dni;
        public String SolvivoName;
        public String CalledTime;
        public String CallResult;
        public String CallResultName;
        public String TrueName;
        public String CreateTime;
        public String OrgID;

    }

}
