/*
 * Statistics tile made of left and right counts and labels, an action code, icon and quick-link
 * URLs and a sort key, all strings.
 */
package com.pelmetro.homecloud.entity;

public class XftStatistics {

    /**
     * 摇头的数值
     */
    public String RightCount;
    /**
     * 待处理文字
     */
    public String RightText;
    /**
     * 今日摇号的文字（我的摇号）末尾加上数字
     */
    public String LeftCount;
    /**
     * 左侧文字
     */
    public String LeftText;
    /**
     * 左侧module
     */
    public String ActionCode;
    /**
     * icon对应的URL
     */
    public String MobileIconUrl;
    /**
     * 快速连接URL
     */
    public String MobileQuickLinkUrl;
    /**
     * xx待审核
     */
    public String sort;
}
