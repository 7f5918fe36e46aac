package com.calderel.telvivel.entity;

import java.io.Serializable;

/**
 * Group record in GetGroupList.data. Every field is a String, including times and flags.
 */
public class GroupInfo implements Serializable{
    public String groupid;// 群组id
    public String username;// 群创建者
    public String groupname;// 群名称
    public String type;// 群类型
    public String createtime;// 创建时间
    public String delflag;// 删除标志
    public String addtime;// 添加时间
    public String attribute;// 群属性
    public String pic;// 群头像地址
    public String groupnotice;
    public String role;// 个人角色
}
