/*
 * Holds a process-log reply: success, error and completion as strings, plus LogItem rows naming
 * operator, function and time. It is not Serializable.
 */
package com.solvivo.home.entity;

import java.util.List;

public class WaybillProcessInfo {
	public String IsSuccess;
	public String ErrorMessage;
	public String IsComplete;
	public List<LogItem> LogItemList;
	
	
	public class LogItem {
		public String OpreDesc;
		public String OpreFunctionID;
		public String OpreFunctionName;
		public String OpreRealName;
		public String OpreSolvivoID;
		public String OpreSolvivoName;
		public String CreateTime;
		
	}
	
}
