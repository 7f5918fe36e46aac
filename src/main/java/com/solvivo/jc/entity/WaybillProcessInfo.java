/*
 * Holds success, error and completion strings plus a list of LogItem string records. Unlike most
 * neighbouring classes, it is not Serializable.
 */
package com.solvivo.jc.entity;

import java.util.List;

public class WaybillProcessInfo {
	public String IsSuccess;
	public String ErrorMessage;
	public String IsComplete;
	public List<LogItem> LogItemList;

	public class LogItem {
		public String OpreSolvivoID;
		public String OpreRealName;
		public String OpreFunctionID;
		public String OpreFunctionName;
		public String CreateTime;
		public String OpreDesc;
		public String OpreSolvivoName;
	}
}
