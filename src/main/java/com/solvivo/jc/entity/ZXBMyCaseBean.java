package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Every field is a string, including area, price and counts, so parse them before doing any
 * arithmetic.
 */
public class ZXBMyCaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String caseno;       //案例ID
    public String shareurl;     //分享地址
    public String casestyle;    //风格
    public String caseroomname; //房型
    public String area;         //面积
    public String yusuan;       //预算
    public String realestate;   //楼盘名称
    public String picurl;       //封面图片路径
    public String weekhit;      //本周热拷数
    public String lastmodifiedtime;  //上次修改时间
    public String price;       //预算
    public String isrefresh;    //刷新权限
    public String cityname;     //城市
    public String casename;     //案例名称
    public String cityid;       //城市代码
    public String citypy;       //城市简拼
}
