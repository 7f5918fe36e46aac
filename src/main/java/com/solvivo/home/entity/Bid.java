package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * A decoration task open for bids (XML element "task"): who asks (name, contact), what
 * (estate, area, rooms, style, price, content) and when, with the number of bidders so far.
 */
public class Bid implements Serializable {
	private static final long serialVersionUID = 1L;
	public String taskid;
	public String source;
	public String name;
	public String username;
	public String soufunname;
	public String mobile;
	public String email;
	public String time;
	public String joinnum;
	public String taskcontent;
	public String estatename;
	public String area;
	public String room;
	public String style;
	public String price;
	/** The outcome text of sending a case for the task (contains "成功" on success). */
	public String result;
	/** The picture url and the case id of the case sent for the task. */
	public String pic;
	public String caseid;
}
