/*
 * One site picture: its stage, URL and ID; the fixed serialVersionUID lets compatible class
 * changes still read older serialized data.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class SitePiclist implements Serializable {
	
	private static final long serialVersionUID = -6035932965203621634L;
	public String stage;
	public String picurl;
	public String casepictureid;
	
}
