/*
 * Logistics response with an int success flag, an error message and a list of inner Logistics
 * steps of four String values each. The outer class has no toString of its own, but each step
 * does, so printing LogisticsList shows every step's fields.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 物流详细信息
 * 
 */
public class LogisticsDetailInfo implements Serializable {
	public int isSuccess; // 成功标识1成功，-1失败
	public String errorMessage; // 错误消息
	public List<Logistics> LogisticsList; // 物流信息列表

	public class Logistics {
		public String UserTypeName; // 流转人类型0后台，1楼盘，2门店，4职部，5总部。
		public String ActionName; // 流转信息
		public String CreateTime; // 流转事件
		public String TrueName; // 回传的真实姓名

		@Override
		public String toString() {
			return "Logistics [UserTypeName=" + UserTypeName + ", ActionName="
					+ ActionName + ", CreateTime=" + CreateTime + ", TrueName="
					+ TrueName + "]";
		}
		
		
		
	}
}
