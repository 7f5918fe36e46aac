/*
 * Full detail of one signing record, all held as strings: the yz name, ID number and image fields,
 * the estate, start and completion times, contract and trusteeship type codes with their names,
 * amounts and rate, contract images, signing and zhuangxiubao states, rejection text, an update
 * value, and the local picture path and display name.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class SignContractDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String issuccess;
	public String errormessage;
	public String yztruename;
	public String yzidentitynumber;
	public String estateName;
	public String estateId;
	public String starttime;
	public String completetime;
	public String contracttype;
	public String contracttypename;
	public String orderamount;
	public String trusteeshiptype;
	public String trusteeshiptypename;
	public String trusteeshipamount;	//托管费用
	public String TrusteeshipRate;
	/**
	 * Images are held as a single string here, not as a list.
	 */
	public String contractimages;
	public String signstate;
	public String yzidentityimages;
	public String zhuangxiubaostate;
	public String zhuangxiubaostatename;
	public String turndowncontent;
	public String update;
	public String localpicaddress;	//最新的签约图片地址，更新时使用
	public String trusteeshipShowName;	//托管类型
	
	/**
	 * Labels contracttypename as contractName and trusteeshiptypename as trusteeshipName, and
	 * prints estateId before estateName. signstate, TrusteeshipRate and trusteeshipShowName are
	 * not included, so any new field appears in log output only once it is added here.
	 */
	@Override
	public String toString() {
		return "SignContractDetail [issuccess=" + issuccess
				+ ", errormessage=" + errormessage + ", yztruename="
				+ yztruename + ", yzidentitynumber=" + yzidentitynumber
				+ ", estateId=" + estateId + ", estateName=" + estateName
				+ ", starttime=" + starttime + ", completetime="
				+ completetime + ", contracttype=" + contracttype
				+ ", contractName=" + contracttypename + ", orderamount="
				+ orderamount + ", trusteeshiptype=" + trusteeshiptype
				+ ", trusteeshipName=" + trusteeshiptypename
				+ ", trusteeshipamount=" + trusteeshipamount
				+ ", contractimages=" + contractimages
				+ ", yzidentityimages=, zhuangxiubaostate=" + zhuangxiubaostate
				+ ", zhuangxiubaostatename=" + zhuangxiubaostatename
				+ ", turndowncontent=" + turndowncontent + ", update="
				+ update + ", localpicaddress=" + localpicaddress + "]";
	}
	

}
