package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * Every value is text, including counts and amounts, so numeric use needs parsing and a blank or
 * malformed value must be handled there.
 */
public class ProjectDetail implements Serializable {

    /**
     *       "msg": "消息",
     "newcode":"新编码",
     "success": "true",
     "start_time": "统计开始时间",
     "end_time":"统计结束时间",
     "total":"总数",
     "ProjectID":"项目ID",
     "ProjectName":"项目名称",
     "                 AllCount":" 楼盘信息有效数",
     "AllCount_LastDay":" 楼盘信息昨日有效数",
     " BookCount ":" 预订单有效数",
     " BookCount_LastDay ":" 预订单昨日有效数",
     "CancelCount":" 退订单有效数",
     "CancelCount_LastDay":" 退订单昨日有效数",
     " RefundCount":" 已退款有效数",
     "RefundCount_LastDay":" 已退款昨日有效数",
     "PayCount":" 已付款有效数",
     "PayCount_LastDay":" 已付款昨日有效数",
     "OrderTotalAmount":" 总订单金额",
     "zjcze":" 总交易保证金",
     "zhkyye":" 总返金款",
     "yDate":" 昨日返金款日期",
     "avgForTotal":" 平均周期（总）"
     "avgForYday":" 平均周期（昨日）
     "type_400":"400类型   2035代表团购网"
     "type_pvuv":"是否是5个 pvuv   1-pv  2-uv",
     "source":"数据来源  A    比如  400，敲启  ，TBDC，团邦"
     "percent":"提成 40%"
     "Recommendcount":" 当前推荐提成排名",
     " Totalrecommendcount":" 所有推荐提成排名",

     */

    private static final long serialVersionUID = 1L;
    /**
     * DtBegin:统计开始时间
     * DtEnd:统计结束
     * ProjectID:项目ID
     * ProjectName：项目名称
     * AllCount：楼盘信息有效数
     * AllCount_LastDay：楼盘信息昨日有效数
     * BookCount：预订单有效数
     * BookCount_LastDay：预订单昨日有效数
     * CancelCount：退订单有效数
     * CancelCount_LastDay：退订单昨日有效数
     * RefundCount：已退款有效数
     * RefundCount_LastDay：已退款昨日有效数
     * PayCount：已付款有效数
     * PayCount_LastDay：已付款昨日有效数
     * OrderTotalAmount：总订单金额
     * zjcze：总交易保证金
     * zhkyye：总返金款
     * yDate：昨日返金款日期
     * avgForTotal：平均周期（总）
     * avgForYday：平均周期（昨日）
     * total：总数
     * msg：消息
     * Recommendcount：当前推荐提成排名
     * Totalrecommendcount：所有推荐提成排名
     * newcode：新编码
     * type_400：400类型   2035代表团购网
     * type_pvuv：是否是5个 pvuv   1-pv  2-uv
     * source：数据来源  A    比如  400，敲启  ，TBDC，团邦
     * percent：提成 40%
     */

    public String success;
    /**
     * success is text, so checks compare it with "true" as a string.
     */
    public String msg;
    /**
     * start_time and DtBegin both hold the start of the period; which one is filled depends on the
     * keys the response sends.
     */
    public String start_time; //	统计开始时间
    public String end_time; //	统计结束时间
    public String total; //	总数
    public String ProjectID; //	项目ID
    public String ProjectName; //	项目名称
    public String AllCount; //	楼盘信息有效数
    public String AllCount_LastDay; //	楼盘信息昨日有效数
    /**
     * Each count has a matching _LastDay field for the previous day; the two are separate values
     * and are not combined here.
     */
    public String BookCount; //	预订单有效数
    public String BookCount_LastDay; //	预订单昨日有效数
    public String CancelCount; //	退订单有效数
    public String CancelCount_LastDay; //	退订单昨日有效数
    public String RefundCount; //	已退款有效数
    public String RefundCount_LastDay; //	已退款昨日有效数
    public String PayCount; //	已付款有效数
    public String PayCount_LastDay; //	已付款昨日有效数
    /**
     * Money values are text, with no unit or scale applied.
     */
    public String OrderTotalAmount; //	总订单金额
    public String zjcze; //	总交易保证金
    public String zhkyye; //	总返金款
    public String yDate; //	昨日返金款日期
    public String avgForTotal; //	平均周期（总）
    public String avgForYday; //	平均周期（昨日）

    /** 统计开始时间 */
    public String DtBegin;

    /** 统计结束时间 */
    public String DtEnd;

    /** 当前推荐提成排名 */
    public String Recommendcount;

    /** 所有推荐提成排名 */
    public String Totalrecommendcount;

    /** 新编码 */
    public String newcode;

    /** 400类型 2035代表团购网 */

    public String type_400;

    /** 是否是5个pvuv 1-pv 2-uv */

    public String type_pvuv;

    /** 数据来源 A 比如 400，敲启 ，TBDC，团邦 */

    public String source;

    /** 提成 40% */

    public String percent;

}
