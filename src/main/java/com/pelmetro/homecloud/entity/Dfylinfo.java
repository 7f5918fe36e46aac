/*
 * Holds three public strings: dfyl_status, dfyl_title and award.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class Dfylinfo implements Serializable {

	public String dfyl_status;
	public String dfyl_title;
	public String award;
	
}
