/*
 * Paged exchange-record response with IsSuccess, ErrorMessage, the page fields and a list of inner
 * IntegralExchangeRecord records of five Strings. Each inner record keeps a reference to its
 * enclosing result.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class IntegralExchangeRecordResult implements Serializable {
	public int IsSuccess;
	public String ErrorMessage;
	public int PageSize;
	public int Page;
	public int Count;

	public List<IntegralExchangeRecord> list;

	public class IntegralExchangeRecord implements Serializable {
		public String createtime;
		public String area;
		public String operRealName;
		public String estateName;
		public String estateId;
	}
}
