package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 天下云外呼的结果：结果码、描述与通话用的虚拟号码
 */
public class TXY_OutCallInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    // 结果码
    public String ResultCode;
    // 描述
    public String ResultMsg;
    // 通话专用的虚拟号码
    public String CustomerVirtualPhone;
}
