package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 个人认证上传参数
 *
 * Realname true String Y 真实姓名 IdentityNumber true String Y 身份证号 BelongCityID true String Y 所在城市的id IdentityImg1Url true String
 * Y 身份证正面照，key值，上传文件后返回 IdentityImg2Url true String Y 身份证正面照，key值，上传文件后返回 IdentityImg3Url true String Y
 * 身份证正面照，key值，上传文件后返回
 *
 */
public class PersonalAuthEntity implements Serializable {

    /**
     * Public fields with no accessors, so field-based mapping reads them by these exact names.
     */
    public String realName;
    public String identityCard;
    public String city;            //展示当前城市名称
    public String belongArea;        //所在区域
    public String isNeedVerify;

    /**
     * Maps a key to an Integer; the map may be null when nothing has been set.
     */
    public Map<String,Integer> identityCardUrl;

}
