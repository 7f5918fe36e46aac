/*
 * One task order record: ordering-side fields with the Ask prefix, receiving-side fields with the
 * Respone and Task prefixes, and a business type with its name, all held as strings. toString
 * prints all twenty-one fields in declaration order.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class TaskOrderItem implements Serializable {
	private static final long serialVersionUID = 1L;
	 /**
	  * Because IDs are strings, the new-record value is the text "0"; compare it with equals
	  * rather than ==, since == tests object identity.
	  */
	 public String ID  ;		//任务主键ID,新建传0
	 public String OrderID ;	//工单主键ID,新建传0
	 public String AskSolvivoID ;	//下单人ID
	 public String AskSolvivoName ;	//下单人名字
	 public String AskTrueName ;	//下单人实名
	 public String AskFunctionID ;	//下单人岗位ID
	 public String AskFuntionName ;	//下单人岗位名字
	 /**
	  * The time is text; parse it before comparing or sorting by time.
	  */
	 public String AskTime ;	//下单时间
	 public String AskType ;	//工单类型
	 public String AskTypeName ;	//工单类型名字
	 public String AskRemark ;	//下单备注
	 public String AskAlready ;	//下单回执
	 public String ResponeGroupID ;	//接单人所在组ID
	 public String ResponeGroupName ;	//接单人所在组名字
	 public String BusinessType ;	//业务类型
	 public String BusinessTypeName ;	//业务类型名字
	 public String TaskFunctionID ;	//接单人岗位ID
	 public String TaskFunctionName ;	//接单人岗位名字
	 public String TaskSolvivoID ;	//接单人ID
	 public String TaskSolvivoName ;	//接单人名字
	 public String TaskTrueName ;	//接单人实名
	/**
	 * A new field shows up in log output only if it is added here by hand.
	 */
	@Override
	public String toString() {
		return "TaskOrderItem [ID=" + ID + ", OrderID=" + OrderID
				+ ", AskSolvivoID=" + AskSolvivoID + ", AskSolvivoName="
				+ AskSolvivoName + ", AskTrueName=" + AskTrueName
				+ ", AskFunctionID=" + AskFunctionID + ", AskFuntionName="
				+ AskFuntionName + ", AskTime=" + AskTime + ", AskType="
				+ AskType + ", AskTypeName=" + AskTypeName + ", AskRemark="
				+ AskRemark + ", AskAlready=" + AskAlready + ", ResponeGroupID="
				+ ResponeGroupID + ", ResponeGroupName=" + ResponeGroupName
				+ ", BusinessType=" + BusinessType + ", BusinessTypeName="
				+ BusinessTypeName + ", TaskFunctionID=" + TaskFunctionID
				+ ", TaskFunctionName=" + TaskFunctionName + ", TaskSolvivoID="
				+ TaskSolvivoID + ", TaskSolvivoName=" + TaskSolvivoName
				+ ", TaskTrueName=" + TaskTrueName + "]";
	}
	 
	 
	

}
