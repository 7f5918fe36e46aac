package com.share;

/**
 *
 *分享以来的参数的变量类集合类
 */
public class SolvivoShareIN {
    /**新浪微博分享的appid**/
    public static String SinaID = "YOUR_SINA_APP_ID";
    /**qq 分享的appid**/
    public static String QQAPPID = "YOUR_QQ_APP_ID";
    /**app名字**/
    public static String AppName ;
    /**微信分享的appid**/
    public static String WXID = "YOUR_WX_APP_ID";
    /**默认图片**/
    public static String DURL = System.getProperty("solvivo.server", "http://img.example") + "/share/default.png";
    /**ＱＱ分享默认图片**/
    public static String DURL_QQ = System.getProperty("solvivo.server", "http://img.example") + "/share/default_qq.jpg";
}
