/*
 * Status, Message and Data are all strings, so callers compare Status as text.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class GrabNum implements Serializable{

	public String Status;
	public String Message;
	
	public String Data;//	被抢单号	

}
