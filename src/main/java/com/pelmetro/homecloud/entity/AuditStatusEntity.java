package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 广告素材审核状态的返回：success 与审核详情
 */
public class AuditStatusEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean success;
	private AuditStatusDetailsEntity obj;

	public boolean isSuccess() {
		return success;
	}

	public AuditStatusDetailsEntity getObj() {
		return obj;
	}
}
