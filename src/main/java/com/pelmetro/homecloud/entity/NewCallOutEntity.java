/*
 * Three public String fields under a fixed serialVersionUID; IsSuccess is text, not a boolean.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 回拨后后台返回的相关参数
 */

public class NewCallOutEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public String IsSuccess;
    public String CallOutNum;
    public String ErrorMessage;
}
