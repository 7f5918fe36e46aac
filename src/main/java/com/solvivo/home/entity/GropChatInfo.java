/*
 * Serializable record of one group chat. It holds identifiers, owner fields, the size figures
 * limit, currentcount and count, and a success/error pair, all as Strings. There are no methods,
 * so toString is Object's default.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class GropChatInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String chatno;
    public String chatname;
    public String yzsoufunid;
    public String yzsoufunname;
    public String orderid;
    public String yzrealname;
    public String yzlogurl;
    public String limit;
    public String iscomplete;
    public String currentcount;
    public String count;
    public String createtime;
    public String errormessage;
    public String issuccess;

}
