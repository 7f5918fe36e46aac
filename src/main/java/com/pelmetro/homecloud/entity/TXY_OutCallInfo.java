package com.pelmetro.homecloud.entity;

/**
 * 天下云外呼的结果：结果码、描述与通话用的虚拟号码（与置业顾问外呼的结果同形）
 */
public class TXY_OutCallInfo extends ZYGW_OutCallInfo {
    private static final long serialVersionUID = 1L;
}
