/*
 * Gson shape of the getGroupUserList reply; data holds one entry per group.
 */
package com.calderel.telvivel.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetGroupListMember implements Serializable{
    public String command;
    public String msg;
    public int ret_code;
    public ArrayList<GroupListMembers> data;
}
