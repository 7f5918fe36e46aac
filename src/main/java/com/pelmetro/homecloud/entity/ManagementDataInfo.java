package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 管理管相关返回
 */
public class ManagementDataInfo implements Serializable {

	/**
	 * code	string	返回结果码
	 * message	string	错误信息
	 * designercount	
	 * 设计师数量
	 * designerpromote	
	 * 设计师增长率
	 * casescount	
	 * 经典案例
	 * casespromote	
	 * 经典案例增长率
	 * companycount	
	 * 当季新品
	 * companypromote	
	 * 当季新品增长率
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Growth rates are strings as received and need parsing before any calculation.
	 */
	public String code;
	public String message;
	public String designercount;
	public String designerpromote;
	public String casescount;
	public String casespromote;
	public String companycount;
	public String companypromote;
	
	
	

}
