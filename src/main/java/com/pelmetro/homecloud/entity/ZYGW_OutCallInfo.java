/*
 * Holds the result of placing a call: a result code, its message and a customer virtual phone, all
 * as Strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 *@description：拨打电话返回实体
 */
public class ZYGW_OutCallInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String ResultCode;
    public String ResultMsg;
    public String CustomerVirtualPhone;
}
