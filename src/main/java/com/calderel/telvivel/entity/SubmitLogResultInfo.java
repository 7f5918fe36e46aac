package com.calderel.telvivel.entity;

import java.io.Serializable;

public class SubmitLogResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int ret_code;
}
