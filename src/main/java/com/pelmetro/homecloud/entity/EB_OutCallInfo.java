/*
 * Outbound-call result holder with three public strings and no methods; the fixed serialVersionUID
 * stays constant when fields change.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class EB_OutCallInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    // 结果码(0：成功； 其它：错误码)
    public String ResultCode;
    // 描述
    public String ResultMsg;
    // 通话专用的虚拟号码
    public String CustomerVirtualPhone;

}
