package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One log entry for a supervisor problem, plus the node-management fields below.
 */
public class SupervisorproblemlogInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String logid;
	public String problemid;
	public String status;
	public String statusname;
	public String createtime;
	
	//节点管理 数据 
	public String lng;//":"经度",
	public String lat;//":"纬度",
	public String businessarea;//:"监理位置",
	/**
	 * The to* flags hold text: empty means none, "true" yes, "false" no.
	 */
	public String toforeman;//": "是否转给工长", 空：无 true:是 false:否
	public String toconsultant;//": "是否转给资方", 空：无 true:是 false:否
	public String tocustomer;//": "是否转给客户", 空：无 true:是 false:否
	public String todesigner;//": "是否转给主创", 空：无 true:是 false:否
	public String tosupervisor;//": "是否转给项目经理", 空：无 true:是 false:否
	public String todescription;//":"转单方描述",
	public String description;//":"描述",
	public String imagestrs;//":"现场照片",
	public String buildprocess;//":"施工过程描述和原因",
	/**
	 * Paths of the negotiated-result photos, apart from the imagestrs field.
	 */
	public List<String> images;//":"协商结果照片路径",
	@Override
	public String toString() {
		return "SupervisorproblemlogInfo [logid=" + logid + ", problemid=" + problemid
				+ ", status=" + status + ", statusname=" + statusname + ", createtime=" + createtime + ", lng=" + lng + ", lat=" + lat + ", businessarea=" + businessarea 
				+", toforeman=" +toforeman   +", toconsultant=" +toconsultant   
				  +", tocustomer=" +tocustomer   +", todesigner=" +todesigner   +", tosupervisor=" +tosupervisor   
				  +", todescription=" +todescription   +", description=" +description   
				  +", imagestrs=" +imagestrs   +", buildprocess=" +buildprocess 
				  +", images=" +images 
				+"]";
	}	
	
	
}
