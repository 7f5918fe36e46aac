/*
 * Response envelope pairing a code and message with one MineInfoEntity payload.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class MyAccortEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String code;
	public MineInfoEntity	data;
	public String message;
}
