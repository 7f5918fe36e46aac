package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * IM消息统计的一行：人、条数、时间
 */
public class ImMsgValue implements Serializable {
	private static final long serialVersionUID = 1L;

	public String person;
	public String count;
	public String time;

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
