package com.calderel.telvivel.entity;

import java.io.Serializable;

public class SearchGroupInfo implements Serializable {

    /**
     * Fields map to JSON keys of the same names. isjoin is "0" or "1".
     */
    public String groupid;// "groupid": "1"
    public String groupname;// 群名称
    public String grouplogo;// 群头像地址
    public String groupowner;// 群主
    public String groupowner_imusername; // 群主imunsername
    public String isjoin;// "isjoin": 0否1 是
    public String groupusercount;// 群成员数

}
