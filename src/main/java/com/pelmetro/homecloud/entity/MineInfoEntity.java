package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class MineInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String cashBalance;//	string	现金余额
    /**
     * Documented as a float but stored as a String.
     */
    public String creditsBalance;//	float	积分余额
    public String name;//	string	真实姓名
    public String city;//	string	城市名称
    public String createtime;//	string	创建时间
    public String authStatus;//	string	认证状态，0:有效 1:二次迁入， 2:未认证      3:冻结
    public String passportUserId;//	string	通行证ID
    public String passportUserName;//	string	通行证名称
    public String passportMobile;//	string	通行证绑定手机号
    public String idCardNum;//	string	身份证号
    public String registerTime;//	string	注册时间
    public String profileUrl;//	string	头像地址
    public List<ProInfoEntity> projects;//项目信息
    /**
     * The comment says this is empty when there is no 房金 account; a null list is not ruled out.
     */
    public List<MineAccortAmountEntity> fangcoinCollectInfos;//	房金account集合（无房金为空）
    public String contactName;//	string	经纪人姓名
    public String contactMobile;//	string	经纪人手机号

}
