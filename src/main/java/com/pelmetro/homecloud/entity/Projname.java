package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class Projname implements Serializable {

    /**
     * result : 0
     * message :
     * customerid : 用户ID
     * newcode : 楼盘编号
     * customertype : 用户类型  1 经纪人 5 开发商
     * mobile : 手机号
     * contactid : 联系人ID(返回:-1表示申请)
     * mainid : 一级
     * keyid : 二级
     */

    public String result;
    public String message;
    public String customerid;
    public String newcode;
    /**
     * Text code, with 1 for an agent and 5 for a developer.
     */
    public String customertype;
    public String mobile;
    /**
     * "-1" means an application.
     */
    public String contactid;
    public String mainid;
    public String keyid;
}
