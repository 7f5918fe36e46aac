/*
 * Holds the details of one warning record: order, operator, construction name, content, pictures
 * and send time. Its int fields hold status values, and Issuccess with Errormessage gives the
 * outcome of the reply.
 */
package com.telvivel.entity;

import java.io.Serializable;

public class WarnDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String OrderId;
    public int OperSolvivoId;
    public String OperSolvivoName;
    public String ConstructionName;
    public String Content;
    public String Pics;
    public String RealSendTime;
    public int HasWarn;
    public int Status;
    public int Issuccess;
    public String Errormessage;

    /**
     * Prints every field, so any new field must be added here too.
     */
    @Override
    public String toString() {
        return "WarnDetailInfo [OrderId=" + OrderId + ", OperSolvivoId=" + OperSolvivoId + ", OperSolvivoName="
                + OperSolvivoName + ", ConstructionName=" + ConstructionName + ", Content=" + Content + ", Pics=" + Pics
                + ", RealSendTime=" + RealSendTime + ", HasWarn=" + HasWarn + ", Status=" + Status + ", Issuccess="
                + Issuccess + ", Errormessage=" + Errormessage + "]";
    }


}
