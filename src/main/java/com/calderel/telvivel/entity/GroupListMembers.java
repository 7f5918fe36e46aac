/*
 * Pairs one group's id with the list of its members.
 */
package com.calderel.telvivel.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupListMembers implements Serializable{
    public String groupid;
    public ArrayList<GroupMemberInfo> userlist;
}
