/*
 * Company list response with a success flag and error message; each inner CompanyItem carries an
 * id, name and type.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/*
* 
* 类描述：公司列表的返回实体类 
*/
public class CompanyListInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<CompanyItem> companyList;
	public String issuccess;
	public String errormessage;
	
	public class CompanyItem implements Serializable{
		private static final long serialVersionUID = 1L;
		public String companyId;
		public String companyName;
		public String CompanyType;//公司类型，1代表渠道；2代表服务商
		/**
		 * Starts false on every new item until something sets it.
		 */
		public boolean isSelected = false;
	}
}
