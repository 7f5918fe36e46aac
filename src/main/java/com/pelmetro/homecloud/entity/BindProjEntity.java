/*
 * Describes a bound project by city, code, name, area, type id and type name, image and website.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class BindProjEntity implements Serializable {
	public String cityName;
	public String newcode;
	public String name;
	public String areaName;
	public String typeId;
	public String typeName;
	public String imageUrl;
	public String website;
}
