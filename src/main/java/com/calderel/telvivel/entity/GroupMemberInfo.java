/*
 * One member row of a group: role, card name, add time, group id, member.
 */
package com.calderel.telvivel.entity;

import java.io.Serializable;

public class GroupMemberInfo implements Serializable{
    public String role;
    public String cardname;
    public String addtime;
    public String groupid;
    public String member;
}
