/*
 * One picture's URL, id and type as strings, with toString printing all three.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class Pics implements Serializable{
	public String picurl;// "/191/08/557/20/34367130.jpg",
	public String picid;// "8577484",
	public String pictype;// ""
	
	
	
	@Override
	public String toString() {
		return "Pics [picurl=" + picurl + ", picid=" + picid + ", pictype="
				+ pictype + "]";
	}
	
	
}
