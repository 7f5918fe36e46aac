/*
 * A picture's size, URL, ids and its list of points, with lowercase accessors for nopointnum; all
 * sizes are strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PictureEntity implements Serializable {
	public String picwidth;
	public String picurl;
	public String picid;
	public String picheight;
	public String nopointnum;
	public String caseid;
	public ArrayList<PointEntity> pointList;

	public void setnopointnum(String s) {
		this.nopointnum = s;
	}

	public String getnopointnum() {
		return this.nopointnum;
	}
}
