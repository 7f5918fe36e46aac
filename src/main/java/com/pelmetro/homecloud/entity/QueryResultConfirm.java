package com.pelmetro.homecloud.entity;

public class QueryResultConfirm {
	public String success;
}
