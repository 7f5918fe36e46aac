/*
 * Holds a construction group's id, code, name, logos and order id, three OrderWorker lists, and a
 * string success flag with an error message.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class ConstructionGroupInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String GroupCode;
	public  String GroupId;
	public String GroupLogo;
	public List<OrderWorker> GroupMembers;
	public String GroupName;
	public List<OrderWorker> GroupWorkers;
	public String GzLogo;
	public String OrderId;
	public List<OrderWorker> OrderWorkers;
	public String errorMessage;
	public String isSuccess;
}
