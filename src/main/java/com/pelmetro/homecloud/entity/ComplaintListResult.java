/*
 * Paged response of complaint log entries: success code, error text, record count, page size and
 * index. Each entry ties a log id to an estate, building, unit, room and order, with a numeric
 * status and its name, content, time, pictures and a person's name.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class ComplaintListResult implements Serializable {
    public int IsSuccess;
    public String ErrorMessage;
    public int RecordCount;
    public int PageSize;
    public int PageIndex;

    public List<ComplaintListItem> ComplaintLogList;

    public class ComplaintListItem implements Serializable {
        public String SolvivoName;
        public String SolvivoID;
        public String LogID;
        public String EstateID;
        public String EstateName;
        public String Area;
        public String BuildingNO;
        public String UnitNO;
        public String RoomNO;
        public String OrderID;
        public int StatusID;
        public String StatusName;
        public String Content;
        public String CreateTime;
        public String pics;
        public String TrueName;
    }
}
