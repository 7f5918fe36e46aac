package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Node and payment state of an acceptance point. Every field is a String, including money and the
 * 0/1 flags, so callers must parse them.
 */
public class NodeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String issuccess;
	public String errormessage;
	
	/*当前第二个节点受理处ID*/
	public String nowacceptid;
	/*当前第二个节点受理处Name*/
	public String nowacceptname;
	/*当前第二个节点受理处时间*/
	public String nowacceptdate;
	/*第一个节点受理处ID*/
	public String acceptid;
	/*第一个节点受理处Name*/
	public String acceptname;
	/*第一个节点受理处时间*/
	public String acceptdate;
	/*该受理处是否存在0：不存在；1：存在*/
	public String ishasaccept;
	/*受理处所需缴纳的金额*/
	public String money;
	/*支付状态：0：未支付；1：已支付*/
	public String paystate;
	/*扫码支付流水号*/
	public String auditid;
	/*流水时间*/
	public String auditdate;
	/*流水状态*/
	public String auditname;
	/*积分比例*/
	public String datenum;
	/*是否需要支付购买积分 0、不需要，1：需要*/
	public String isneedpay;
	/*支付的状态*/
	public String payrate;
	/*支付类型*/
	public String type;
}
