/*
 * Wraps a server reply with the status strings IsSuccess and ErrMsg and a Data list of
 * ChatOrgArchInfo organization units.
 */
package com.telvivel.entity;

import java.io.Serializable;
import java.util.List;

public class ChatOrgArch implements Serializable {

    private static final long serialVersionUID = 1L;
    public String IsSuccess;
    public String ErrMsg;
    private List<ChatOrgArchInfo> Data;

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<ChatOrgArchInfo> getData() {
        return Data;
    }

    public void setData(List<ChatOrgArchInfo> data) {
        Data = data;
    }

    @Override
    public String toString() {
        return "OrgArch [IsSuccess=" + IsSuccess + ", ErrMsg=" + ErrMsg + ", Data=" + Data + "]";
    }

}
