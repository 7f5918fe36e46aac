/*
 * Describes one package: description, id, clue count, price, service days and version name.
 */
package com.pelmetro.homecloud.entity;

public class ProductTXYEntity {
	public  String Description;//套餐描述
	public int PackageID; //套餐id
	public int ClueNum;//线索数
	public int Price;//": 100,
	public int ServiceDayNum;//": 30,
	public  String  Version;//": "标准版"

}
