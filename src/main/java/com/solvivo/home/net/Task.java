/*
 * Base holder for one network request: a status byte, a task type, its RequestEntity and its
 * IAgentRequest. The status starts as TASK_STATUS_CREATED, and the request fields are protected
 * for subclasses to fill in.
 */
package com.solvivo.home.net;

public class Task {
	public byte mStatus = TASK_STATUS_CREATED; // task status
	public byte mTaskType;

	/**
	 * RequestEntity.getMethodName compares its method byte against METHOD_POST.
	 */
	public static final byte METHOD_GET = 0;
	public static final byte METHOD_POST = 1;

	public static final byte TASK_STATUS_CREATED = 0;
	public static final byte TASK_STATUS_STARTED = 1;
	public static final byte TASK_STATUS_PROGRESS = 2;
	public static final byte TASK_STATUS_COMPLETED = 3;
	public static final byte TASK_STATUS_TIMEOUT = 4;
	public static final byte TASK_STATUS_FAILED = 5;
	public static final byte TASK_STATUS_CANCELED = 6;

	protected RequestEntity mRequestEntity;
	protected IAgentRequest mAgentRequest;

	public byte getStatus() {
		return mStatus;
	}

	public RequestEntity getRequestEntity() {
		return mRequestEntity;
	}

	/**
	 * Gives 0 when no agent request has been set.
	 */
	public int getApn() {
		return mAgentRequest != null ? mAgentRequest.getApn() : 0;
	}

	public IAgentRequest getAgentRequest() {
		return mAgentRequest;
	}

}
