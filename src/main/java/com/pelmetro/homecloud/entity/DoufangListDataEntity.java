/*
 * One list entry of string fields plus a list of media detail records, which stays null unless
 * assigned.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class DoufangListDataEntity implements Serializable {

    public String id;
    public String content;
    public String time;
    public String deptid;
    public String tagid;
    public String newCode;
    public String vedioStatus;
    public String mediatype;
    public String projname;
    public String tagNm;
    public String date;     // 日期
    public List<DouFangMediaDetailVosEntity> douFangMediaDetailVos;
}
