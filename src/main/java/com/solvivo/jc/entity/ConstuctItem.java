/*
 * Holds one signed construction node with its order, log and voucher ids, operator names, creation
 * time, an int IsConfirm flag and a string IsDel.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class ConstuctItem implements Serializable{
	public String CreateTime;
	public String ID;
	public String Identity;//节点标识
	public int IsConfirm;//是否需要确认凭证
	public String IsDel;//是否删除
	public String LogID;
	public String OperSolvivoID;
	public String OperSolvivoName;
	public String OperTrueName;
	public String OrderID;
	public String VoucherID;
	public String VoucherName;
}
