/*
 * Return-request reply: success flag, error text, whether a return may be requested, toast text,
 * unit display flag and maximum counts, all strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 申请归还类
 */
public class ReturnDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    public String errormessage;

    public String issuccess;

    public String Accuracy;

    public String IsCanAskReturn;

    public String ReturnToastContent;

    public String IsShowUnit;
    public String MaxReturnNum;
    public String MaxAddNum;
}
