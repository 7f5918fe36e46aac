/*
 * Holds one person's profile entirely as strings: name, logo, city, koubei, work experience,
 * representative works, qualification, star rating, soufunid and soufunname, app400 and wap400
 * numbers, reservation count, pay type, guarantee and identity certification types and texts, VIP
 * flag and birth city. It also holds one Introduction object.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**牛人详细信息实体*/
public class RankGZInfo implements Serializable{

	public String resut;
	public String isonline;
	public String message;
    public String name;
    public String memberlogo;
    public String city;
    public String koubei;
    /**
     * String concatenation in toString prints this field through String.valueOf, so a null value
     * prints as null.
     */
    public Introduction introduc;
    public String workexperience;//工作时间
    public String representativeworks;//代表作（成功案例）
    public String qualification;//从业资格
    public String star;//星级
    public String soufunid;
    public String soufunname;
    public String app400;
    public String wap400;
    public String reservecount;
    public String paytype;
    public String guaranteecerttype;//: 0,
    public String guaranteecert;//: "担保业务已中奖",//保证
    public String identitycerttype;//: 0,
    public String identitycert;//: "身份证已中奖",//身份证
    public String isvip;//": 0,
    public String buildnum;//: 72,
    public String weekrefresh;//: 792,
    public String borncity;//: "北京市",
    
	@Override
	public String toString() {
		// Two labels differ from their field names: introduc prints as introduction and
		// identitycert prints as IdentityCert.
		return "RankGZInfo [resut=" + resut + ", isonline=" + isonline
				+ ", message=" + message + ", name=" + name + ", memberlogo="
				+ memberlogo + ", city=" + city + ", koubei=" + koubei
				+ ", introduction=" + introduc + ", workexperience="
				+ workexperience + ", representativeworks="
				+ representativeworks + ", qualification=" + qualification
				+ ", star=" + star + ", soufunid=" + soufunid
				+ ", soufunname=" + soufunname + ", app400=" + app400
				+ ", wap400=" + wap400 + ", reservecount=" + reservecount
				+ ", paytype=" + paytype + ", guaranteecerttype="
				+ guaranteecerttype + ", guaranteecert=" + guaranteecert
				+ ", identitycerttype=" + identitycerttype
				+ ", IdentityCert=" + identitycert + ", isvip=" + isvip
				+ ", buildnum=" + buildnum + ", weekrefresh=" + weekrefresh
				+ ", borncity=" + borncity + "]";
	}
	
	
   
}
