/*
 * Serializable record that mixes int and String fields, with a toString that prints all ten of
 * them.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class Stages implements Serializable {

	/**
	 * Fixed id of 1, so instances serialized before a compatible field addition still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public int ConstructAuditID;

	public String ConstructAuditName;

	public int Status;

	public String StatusName;

	public String SimpleName;

	public String Sort;

	public String VoucherID;

	public String VoucherName;

	public String TemplateUrl;

	public int QualifiedNum;

	@Override
	public String toString() {
		// Fields print in declaration order; a null String appears as "null" and ints print as
		// digits.
		return "Stages [ConstructAuditID=" + ConstructAuditID
				+ ", ConstructAuditName=" + ConstructAuditName + ", Status="
				+ Status + ", StatusName=" + StatusName + ", SimpleName="
				+ SimpleName + ", Sort=" + Sort + ", VoucherID=" + VoucherID
				+ ", VoucherName=" + VoucherName + ", TemplateUrl="
				+ TemplateUrl + ", QualifiedNum=" + QualifiedNum + "]";
	}

}
