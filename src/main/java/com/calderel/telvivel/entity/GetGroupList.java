/*
 * Gson shape shared by getGroupList and getGroupInfos, with groups in data.
 */
package com.calderel.telvivel.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetGroupList implements Serializable{
    public String command;
    public String msg;
    public int ret_code;
    public ArrayList<GroupInfo> data;
}
