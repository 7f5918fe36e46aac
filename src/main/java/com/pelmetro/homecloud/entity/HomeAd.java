/*
 * Plain holder for one ad slot, all public strings: place, size, click and view links, and
 * separate static, animated PNG and GIF sources.
 */
package com.pelmetro.homecloud.entity;

public class HomeAd {

    public String PlaceID;

    public String PlaceName;

    public String ClickUrl;

    public String ImageSrc;
    // 图片高度
    public String Height;
    // 图片连接
    public String ImageLink;
    // 广告唯一id
    public String AdID;
    // 广告名称
    public String AdName;

    public String Type;

    /**
     * Width and Height are text, so they must be parsed before use as sizes.
     */
    public String Width;

    public String ViewUrl;

    public String NewADId;

    public String Adinfo;
    //apng图片
    public String Src;
    //gif图片
    public String gifSrc;

}
