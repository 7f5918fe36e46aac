/*
 * Flat response holder for a customer's order: success flag and error text, sign-in state,
 * property location and room, the current payment record, the earnest or service-fee payment,
 * commission amounts, follow-up and construction state, and action flags. All fields are public
 * and there are no methods, so nothing checks consistency across them. Int fields read 0 when
 * unset; mainchanneltype and subchanneltype are the exception and start at 1.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class EopCustomerDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * issuccess is an int, not a boolean, so callers compare values; no constant here names which
     * value means success.
     */
    public int issuccess;
    public String errormessage;
    public int ordertype;


    //签到
    public int issign;
    public int isearnest;
    public int signid;

    public double area;
    public String  cityname;
    public String  estatename;

    //收銀台
    public int ownersoufunid;
    public String ownername;
    public String ownersoufunname;
    public String buildingno;
    public String unitno;
    public String roomno;

    /**
     * Amounts are doubles while paidproportion is a string, so nothing here computes the
     * proportion from paidamount and orderamount.
     */
    public double orderamount;

    public double curpayamount;
    public int curpaystate;
    public int curpaychargetype;
    public String curpaychargetypename;
    public String curpaytime;
    public int curpaytypeid;
    public String curpaytypename;
    public int curpayid;
    public String curpaydec;
    public String curpaystatename;


    //===========助銷結佣============
    public double paidamount;
    public String paidproportion;
    public double unpayamont;

    public String projecttime;

    public int Isload;
    public String UnloadMes;

    public String usersource;//用户渠道

    /**
     * These initializers apply whenever the object is built through its constructor and are kept
     * unless overwritten.
     */
    public int mainchanneltype=1;
    public int subchanneltype=1;


    public String UnSignTex;
    public String UnSighInSendMessageTex;
    public String UnLoadSendMessageTex;//要发送的短信

    //服务费
    public double earnestpayamount;//实付定金 = 服务费
    public String earnestpaytime;//实付定金时间 = 服务费时间
    public int earnestpaystate;
    public String earnestpaystatename;
    public int earnestpaychargetype;//实付定金支付方式或 = 服务费支付方式或
    public String earnestpaychargetypename;
    public int earnestpayid;

    public String FollowID;

    //我的客户 跟进 是客户的 签到状态  0 未到 1 到了
    public int IsSignin;
    public int shigongstateid;
    public String shigongstatename;
    public String askdelerrormsg;
    public String askkgerrormsg;

    /**
     * These int flags default to 0, so an absent flag reads as the zero case.
     */
    public int iscantaskorder;
    public int isclickaskdes;
    public int isshowaskdes;
    public int isclickaskkg;
    public int isshowaskkg;

    public int iseditchargetype;
    public int earnestiseditchargetype;
    public int iseditpayamount;
    public int earnestiseditpayamount;
    public int iscreateoreditpay;

    /**
     * SatisfiedPercent is a string; EggCount and FlowersCount are ints.
     */
    public String SatisfiedPercent;
    public int EggCount;
    public int FlowersCount;

}
