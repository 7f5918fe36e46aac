/*
 * Holds a contract-signing response: an int success flag, an error message, an HTML string and a
 * list of signature placements, each with a keyword, page number, offset, alignment and type.
 * Every field is reached only through a getter and setter pair that stores and returns the value
 * unchanged with no checks, so null and zero pass straight through.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class ContractSign implements Serializable {
	private static final long serialVersionUID = 1L;

	private int issuccess;
	private String errormessage;
	private String outhtml;
	private List<signatureitem> silist;

	public String getErrormessage() {
		return errormessage;
	}

	public void setErrormessage(String errormessage) {
		this.errormessage = errormessage;
	}

	public int getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(int issuccess) {
		this.issuccess = issuccess;
	}

	public String getOuthtml() {
		return outhtml;
	}

	public void setOuthtml(String outhtml) {
		this.outhtml = outhtml;
	}

	public List<signatureitem> getSilist() {
		return silist;
	}

	public void setSilist(List<signatureitem> silist) {
		this.silist = silist;
	}

	/**
	 * Non-static inner class, so each instance holds a hidden reference to a ContractSign and must
	 * be created as outer.new signatureitem(). Serializing one also writes that enclosing object.
	 */
	public class signatureitem implements Serializable {
		private static final long serialVersionUID = 1L;
		private int alignmethod;
		private String keyword;
		private int offset;
		private int pagenum;
		private int type;

		public int getAlignmethod() {
			return alignmethod;
		}

		public void setAlignmethod(int alignmethod) {
			this.alignmethod = alignmethod;
		}

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		public int getOffset() {
			return offset;
		}

		public void setOffset(int offset) {
			this.offset = offset;
		}

		public int getPagenum() {
			return pagenum;
		}

		public void setPagenum(int pagenum) {
			this.pagenum = pagenum;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

	}
}
