/*
 * A reply carrying a shortened link, along with an int success code and an error message.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 短连接
 */
public class ShortUrl implements Serializable {

	public int issuccess;
	public String errormessage;
	public String shorturl;

}
