/*
 * One media item record in which every field, sizes and sort position included, is a public
 * string, so any numeric use requires parsing.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class DouFangMediaDetailVosEntity implements Serializable {

    public String id;
    public String mediaId;
    public String mediaType;
    public String videoStatus;
    public String videoTitile;
    public String url;
    public String size;
    public String xSize;
    public String ySize;
    public String videoImgurl;
    public String sort;
    public String reason;
}
