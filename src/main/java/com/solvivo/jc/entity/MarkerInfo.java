/*
 * Serializable map-marker record whose Lng and Lat are Strings, so they must be parsed before they
 * can be used as coordinates. toString prints every field except isshow.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class MarkerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String isshow;
	public String waitwork;
	public String working;
	public String over;
	public String Lng;
	public String Lat;
	@Override
	public String toString() {
		return "MarkerInfo [title=" + title + ", waitwork=" + waitwork
				+ ", working=" + working + ", over=" + over + ", Lng=" + Lng
				+ ", Lat=" + Lat + ", id=" + id + "]";
	}
	
	
}
