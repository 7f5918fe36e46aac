/*
 * Package record of five Strings plus a MyStyles holder in the field stlyes. toString prints the
 * five Strings and leaves stlyes out.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class MyPackage implements Serializable {
	public String defaultpic;// :"ddd",
	public String name;// :"222222",
	public String price;// :"2222",
	public String unit;// :"元/㎡",
	public String dpid;
	public MyStyles stlyes;

	@Override
	public String toString() {
		return "MyPackage [defaultpic=" + defaultpic + ", name=" + name
				+ ", price=" + price + ", unit=" + unit + ", dpid=" + dpid
				+ "]";
	}

}
