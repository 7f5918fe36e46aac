/*
 * One chart entry: user id and name, link, color and count, as strings.
 */
package com.pelmetro.homecloud.entity;

public class ChartEntity {
	public String userid;
	public String username;
	public String waplink;
	public String color;
	public String count;

}
