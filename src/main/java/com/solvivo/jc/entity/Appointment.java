package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable appointment record holding source, real name, city id and name, extension number,
 * creation time and account name and id; toString prints createtime under the label time.
 */
public class Appointment implements Serializable {
	private static final long serialVersionUID = 1L;
	public String source;
	public String realname;
	public String cityid;
	public String cityname;
	public String exttel;
	public String createtime;
	public String soufunname;
	public String soufunid;

	@Override
	public String toString() {
		return "Appointment [source=" + source + ", realname=" + realname
				+ ", cityid=" + cityid + ", cityname=" + cityname + ", exttel="
				+ exttel + ",time=" + createtime + ", soufunname=" + soufunname
				+ ", soufunid=" + soufunid + "]";
	}

}
