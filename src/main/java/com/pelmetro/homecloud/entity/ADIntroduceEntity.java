package com.pelmetro.homecloud.entity;

/**
 * Not Serializable, unlike most entities here; obj stays a raw string for later parsing.
 */
public class ADIntroduceEntity {
	public String status;//success    是否成功【true|false】
	public String msg;//message    提示
	public String success;//true
	public String obj;//obj    错误的参数集合，错误代码:错误参数</br>1:ModuleId,(为1的时候才打印obj，json转成实体类)
}
