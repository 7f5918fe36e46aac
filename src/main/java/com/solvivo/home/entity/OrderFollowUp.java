package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * The follow-up part of a customer's or user's detail record (element "orderfollowup").
 */
public class OrderFollowUp implements Serializable {
	private static final long serialVersionUID = 1L;
}
