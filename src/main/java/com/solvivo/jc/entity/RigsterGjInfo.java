/*
 * Reply holding only a success flag and an error message as strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class RigsterGjInfo implements Serializable{

	public String issuccess;
	public String errormessage;
}
