/*
 * Serializable pair of String fields, issuccess and errormessage, with no other members.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class RigsterGjInfo implements Serializable {



	public String issuccess;

	public String errormessage;





}
