/*
 * Pairs a title label with its data text as two public strings.
 */
package com.pelmetro.homecloud.entity;

public class TitleEntity {
	public String data;

	/** 标题状态（排序后、总客户、未读未联系、持续关注、预约到访、认筹认购、签约） */
	public String title;
}
