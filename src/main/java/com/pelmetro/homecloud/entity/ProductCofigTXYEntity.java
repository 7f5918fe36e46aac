/*
 * Describes one product configuration: id, name, texts, dates, minimum price and icon, plus its
 * Versions list of ProductTXYEntity packages and a Code and Message from the response.
 */
package com.pelmetro.homecloud.entity;

import java.util.List;

public class ProductCofigTXYEntity {
	public int ProductID;//":1,
	public  String ProductName; //":"直通卡",
	public  String ProductIntroduce;//":"直通卡",
	public  String BeginDate;//":"2017/4/12 0:00:00",
	public  String EndDate;//":"2017/4/12 0:00:00",
	public int MinPrice;//":100,
	public  String Icon;//":"",
	public  String ProductDescription;//":"直通卡"
	public List<ProductTXYEntity>  Versions;
	public  int Code ;
	public  String  Message;

}
