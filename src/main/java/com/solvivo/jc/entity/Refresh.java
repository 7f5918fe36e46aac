/*
 * Holds a result code and message text as strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class Refresh implements Serializable{

	/**
	 * "result": 1;
	"msg": ""
	 */
	
	public String result;
	public String msg;
}
