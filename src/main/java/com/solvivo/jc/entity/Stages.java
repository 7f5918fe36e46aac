/*
 * One construction stage: its audit ID and name, an int status with its name, a short name, a sort
 * key, voucher and template details and a qualified count. Lowercase fields hold the stage-list
 * values: current stage, completion, name and status.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 阶段item
 *
 */
public class Stages implements Serializable {
	private static final long serialVersionUID = 1L;
	public int ConstructAuditID;
	public String ConstructAuditName;
	public int Status;							
	public String StatusName;
	public String SimpleName;
	/**
	 * Sort is a string, so ordering by it compares text: "10" sorts before "2" unless the values
	 * are parsed first.
	 */
	public String Sort;
	public String VoucherID;
	public String VoucherName;
	public String TemplateUrl;
	public int QualifiedNum;
	/** H's stage list (XML ConstructAuditStages): the current stage, whether all are done, and each stage's name and state. */
	public String currentstageid;
	public String currentstagename;
	public String iscomplete;
	/**
	 * A separate field from ConstructAuditName; the two names differ only in letter case.
	 */
	public String constructauditname;
	public String statusname;
	/**
	 * Prints only the first ten fields; currentstageid and the other lowercase fields are left
	 * out.
	 */
	@Override
	public String toString() {
		return "Stages [ConstructAuditID=" + ConstructAuditID
				+ ", ConstructAuditName=" + ConstructAuditName + ", Status="
				+ Status + ", StatusName=" + StatusName + ", SimpleName="
				+ SimpleName + ", Sort=" + Sort + ", VoucherID=" + VoucherID
				+ ", VoucherName=" + VoucherName + ", TemplateUrl="
				+ TemplateUrl + ", QualifiedNum=" + QualifiedNum + "]";
	}
	
	
	
}
