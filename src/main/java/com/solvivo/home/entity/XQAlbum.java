/*
 * Serializable album of six fixed slots, hall_1 through hall_5 and hall_qita, each given a url, a
 * title and a detail string.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class XQAlbum implements Serializable {
	/**
	 * Each slot is three separate fields, so adding a slot means adding three fields; the fixed
	 * serialVersionUID keeps older serialized forms readable.
	 */
	private static final long serialVersionUID = 3928507542138857878L;
	public String hall_1_url;
	public String hall_1_title;
	public String hall_1_detail;
	public String hall_2_url;
	public String hall_2_title;
	public String hall_2_detail;
	public String hall_3_url;
	public String hall_3_title;
	public String hall_3_detail;
	public String hall_4_url;
	public String hall_4_title;
	public String hall_4_detail;
	public String hall_5_url;
	public String hall_5_title;
	public String hall_5_detail;
	public String hall_qita_url;
	public String hall_qita_title;
	public String hall_qita_detail;
}
