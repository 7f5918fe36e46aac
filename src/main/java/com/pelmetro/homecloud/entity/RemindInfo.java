/*
 * Serializable record of eight public String fields; values such as alert_time and finished are
 * kept as text and must be parsed before use.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class RemindInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	public String _id;

	public String sid;

	public String userid;

	public String contactid;

	public String content;

	public String alert_time;

	public String finished;

	public String msgtime;
}
