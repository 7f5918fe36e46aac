/*
 * Serializable login-session record holding login results (code, message, passport data, cookies),
 * agent and project details, IM parameters, registration output and the phone and password
 * entered, mostly as public fields; a few accessors wrap some of them, and some accessor names
 * differ from their fields, such as getDisplyName for displayName and getPassportAvartarD for
 * PassportAvartar.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class Userinfo implements Serializable {
    /**
     * Fixed UID keeps saved copies readable across compatible field edits.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 我的客户个数
     */
    public int knowcurrent = 5;

    /**
     * 登录返回字段
     */

    // 操作结果代码，1 成功，0 失败，-1 该用户不存在，-2 用户名或密码错误，-3 异常错误
    public String ResultCode;

    public String ResultMsg;

    public String PassportID;

    public String PassportUserName;

    public String PassportPhone;

    public String PassportAvartar;

    public String SfutCookie;

    public String PassportNickname;

    public String displayName;

    public String sfyt;

    public String issuperlogin;

    /**
     * Held as a long, unlike the string fields around it, so whatever fills it must supply a
     * number.
     */
    public long BStatus;// 经纪人状态

    public String ProjectCity;// 经纪人城市及角色

    public String ProjectId;// 项目ID

    public String ProjectStatus;// 项目角色

    public String ProjName;// 项目名称

    public String BCity;// 城市

    public String ActionGroupCode;// 操作组代码

    public String ActionGroupName;// 操作组名称

    // IM 参数
    public String soufunid;
    public String soufunname;
    public String identityTypeVosId;
    /**
     * Defaults to false, as any boolean field does.
     */
    public boolean isChange;
    public String NewCode;            //用户新行为后台返回的count值

    //一手房
    public String companyid;            //新房客服（经纪人）所属的城市ID
    public String usertype = "1";    //用户类型（新房经纪人=1;）

    /**
     * Register登录返回customerId记录注册返回内容
     */
    public String customerId;
    /**
     * Numeric type that stays 0 until set.
     */
    public long customerType;

    // 输入参数
    public String phone;
    public String password;

    //4sId，4sCompanyId
    public String is4s_type;
    public String is4s_companyid;

    //ebs类型
    public String ebs_type;

    //上传定位类型
    public String roleType;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getResultCode() {
        return ResultCode;
    }

    public void setResultCode(String resultCode) {
        ResultCode = resultCode;
    }

    public String getResultMsg() {
        return ResultMsg;
    }

    public void setResultMsg(String resultMsg) {
        ResultMsg = resultMsg;
    }

    public String getPassportID() {
        return PassportID;
    }

    public void setPassportID(String passportID) {
        PassportID = passportID;
    }

    public String getPassportUserName() {
        return PassportUserName;
    }

    public void setPassportUserName(String passportUserName) {
        PassportUserName = passportUserName;
    }

    public String getPassportPhone() {
        return PassportPhone;
    }

    public void setPassportPhone(String passportPhone) {
        PassportPhone = passportPhone;
    }

    /**
     * Under JavaBeans naming this getter and setPassportAvartar describe different properties,
     * passportAvartarD and passportAvartar.
     */
    public String getPassportAvartarD() {
        return PassportAvartar;
    }

    public void setPassportAvartar(String passportAvartar) {
        PassportAvartar = passportAvartar;
    }

    public String getSfutCookie() {
        return SfutCookie;
    }

    public void setSfutCookie(String sfutCookie) {
        SfutCookie = sfutCookie;
    }

    /**
     * Reads displayName despite the Disply spelling, which the setter below shares.
     */
    public String getDisplyName() {
        return displayName;
    }

    public void setDisplyName(String displyName) {
        this.displayName = displyName;
    }

    public String getSfyt() {
        return sfyt;
    }

    /**
     * Parameter is named sfytCookie but is stored straight into sfyt.
     */
    public void setSfyt(String sfytCookie) {
        this.sfyt = sfytCookie;
    }
}
