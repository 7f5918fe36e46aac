/*
 * Wraps the ActionInfo list with a status string and a message string.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**工作台初始化列表
 * 
 * 
 * 
*/
public class ActionInfoListEntity implements Serializable {
	

	public String status;//success    是否成功【true|false】
	public String message;//message    提示
	public List<ActionInfo> data;
		
}
