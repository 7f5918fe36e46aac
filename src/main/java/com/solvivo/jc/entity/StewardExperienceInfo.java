/*
 * A reply with a success flag, error text, count, experience value and top proportion, each a
 * string to be parsed before arithmetic.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class StewardExperienceInfo implements Serializable{
	
	public  String issuccess;
	public  String errormessage;
	public  String count;
	public  String experiencevalue;
	public  String topproportion;
	
	
}
