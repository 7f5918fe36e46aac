/*
 * Holds server time, message and a CityContent; its toString nests the content's text, printing
 * each city item.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 城市列表的实体类，用于解析
 * 
 */
public class Citys implements Serializable {
	public CityContent content;
	public String message;
	public String servertime;
	@Override
	public String toString() {
		return "Citys [servertime=" + servertime + ", message=" + message
				+ ", content=" + content + "]";
	}
}
