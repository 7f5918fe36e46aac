package com.calderel.telvivel.entity;

import java.io.Serializable;

/**
 * One friend entry in the getFriends response data list.
 */
public class FriendInfo implements Serializable {

	public String groupname;// groupname varchar(255) 好友分组
	public String star;// star varchar(255)
	public String username;
	public String friend;//friend 好友im用户名
	public String remark;// varchar(255)'好友备注 '
	public String addtime;//addtime int(11) '好友添加时间 '

}
