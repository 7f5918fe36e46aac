/*
 * Plain holder pairing a date with an app page-view count string.
 */
package com.solvivo.telvivel.entity;

/**
 * 
 * @说明:用户上传的手机流量
 */
public class PupvWap {
	public String date;
	public String app_pv;
}
