/*
 * Holds a cost statistics result as a flat set of public string fields: a result code and message,
 * identifiers for the project and city, and a long run of income, expense, reward and rate
 * figures. There are no methods, so other code fills in and reads the values directly, and no
 * field is parsed or checked. The block comment before the fields lists the same names the fields
 * use.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 费用统计
 *
 *
 */
public class PayStatisticsInfo implements Serializable {

    /**ResultCode":""
     ,"ResultMsg":""
     ,"aid":""
     ,"city":""
     ,"newcode":""
     ,"projName":""
     ,"QuHuaLv":""
     ,"Income":""
     ,"Expend":""
     ,"HouseCount":""
     ,"leiJiYeJiIncome":""
     ,"AnticipatedIncome":""
     ,"DaiKanReward":""
     ,"RenChounReward":""
     ,"ChengJIaoReward":""
     ,"PaiMingReward":""
     ,"YongJinReward":""
     ,"BanKaIncome":""
     ,"DaiKanRewardRate":""
     ,"CarExpend":""
     ,"RenChounRewardRate":""
     ,"YardExpend":""
     ,"CarExpendRate":""
     ,"YardExpendRate":""
     ,"BDExpend":""
     ,"SMSExpend":""
     ,"OtherExpend":""
     ,"NuanChangExpendRate":""
     ,"MaterialExpend":""
     ,"EquipmentExpend":""
     ,"HYLPFExpendRate":""
     ,"SeeHouseGroupExpend":""
     ,"GiftExpend":""
     ,"HYLPFExpend":""
     ,"PRExpend":""
     ,"WBLWFExpendRate":""
     ,"NuanChangExpend":""
     ,"EnterpriseExpend":""
     ,"WBLWFExpend":""
     ,"DianKaiExpend":""
     *
     */

    public static final long serialVersionUID = -3689337682020920334L;
    /**
     * The result code and message sit alongside the figures, so a caller can check the code before
     * using the rest.
     */
    public String ResultCode;
    public String ResultMsg;

    /**
     * Project and city identifiers, kept as strings like everything else.
     */
    public String aid;
    public String city;
    public String newcode;
    /**
     * "projName": ""
     */
    public String projName;
    /**
     * Every figure is a string, so empty or null values pass through unchanged and any numeric
     * work needs parsing by the caller.
     */
    public String QuHuaLv;
    public String Income;
    public String Expend;
    public String HouseCount;
    public String leiJiYeJiIncome;
    public String AnticipatedIncome;
    public String DaiKanReward;
    public String RenChounReward;
    public String ChengJIaoReward;
    public String PaiMingReward;
    public String YongJinReward;
    public String BanKaIncome;
    /**
     * Rate fields are separate from their amounts, for example CarExpend and CarExpendRate, and
     * nothing here keeps the two consistent.
     */
    public String DaiKanRewardRate;
    public String CarExpend;

    public String RenChounRewardRate;
    public String YardExpend;
    public String CarExpendRate;

    public String YardExpendRate;
    public String BDExpend;
    public String SMSExpend;

    public String OtherExpend;
    public String NuanChangExpendRate;
    public String MaterialExpend;
    public String EquipmentExpend;

    public String HYLPFExpendRate;
    public String SeeHouseGroupExpend;
    public String GiftExpend;
    public String HYLPFExpend;
    public String PRExpend;

    public String WBLWFExpendRate;
    public String NuanChangExpend;
    public String EnterpriseExpend;
    public String WBLWFExpend;
    public String DianKaiExpend;

}
