package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class ManagementDataIMInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String msg;
	
	/**
	 * Counts are strings; per the notes below, msg can be ignored when status is 200.
	 */
	public String tonghusum;
	public String yuyuesum;
	public String interactionNum;
	public String countTotal;
	
	//status	string	业务状态码：200 #有效时间戳
	//msg	string	提示信息（状态码为200时可忽略）：success
	//tonghusum	string	今日邀约总量
	//yuyuesum	string	已确认量
	//interactionNum	string	互动数
	//countTotal	string	关闭数

}
