/*
 * Holds status fields plus a list of SupervisorproblemlogInfo entries. toString embeds the list,
 * and standard List implementations print each element through its own toString.
 */
package com.solvivo.home.entity;

import com.solvivo.jc.entity.SupervisorproblemlogInfo;

import java.io.Serializable;
import java.util.List;

public class ProblemInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String issuccess;// 1,
	public String errormessage;// æˆåŠŸ,
	public String count;// 25,
	/**
	 * logs is null until assigned, so check it before iterating.
	 */
	public List<SupervisorproblemlogInfo> logs;

	@Override
	public String toString() {
		return "ProblemInfo [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", count=" + count + ", logs=" + logs + "]";
	}

}
