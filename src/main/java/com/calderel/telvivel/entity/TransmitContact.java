package com.calderel.telvivel.entity;

import java.io.Serializable;

/**
 * Contact picked as a forward target. houseid is set only when forwarding a listing.
 */
public class TransmitContact implements Serializable {
	public String imusername;// imusername
	public String houseid;// houseid 转发房源时有值 （系统消息逻辑：有值为房源）
	public String nickname;// nickname 用户昵称
	public String logourl;// logourl 用户头像
	public String searchType;// 搜索类型
	public String remarkname;//备注名称
}
