/*
 * A reply carrying a share link, along with an int success code and an error message.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class ShareUrl  implements Serializable{
	
	public int issuccess;
	public String errormessage;
	public String shareurl;

}
