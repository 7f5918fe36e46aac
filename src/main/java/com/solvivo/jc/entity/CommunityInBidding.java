/*
 * Holds one community shown in bidding as five public strings: city, district, newcode, purpose
 * and title.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 竞价中出现的小区实体类
 * 
 */
public class CommunityInBidding implements Serializable{
	private static final long serialVersionUID = 2214459815578006L;
	
	public String city;
	public String district;
	public String newcode;
	public String purpose;
	public String title;

}
