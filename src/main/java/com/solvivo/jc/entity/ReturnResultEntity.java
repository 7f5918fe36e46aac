/*
 * Reply holding only a success flag and an error message, both strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class ReturnResultEntity implements Serializable{

	public String isSuccess;
	public String ErrorMessage;
}
