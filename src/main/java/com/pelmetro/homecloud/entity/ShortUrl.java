/*
 * Same shape as ShareUrl: an int issuccess and two strings, the last of which is shorturl.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class ShortUrl implements Serializable {

	public int issuccess;
	public String errormessage;
	public String shorturl;

}
