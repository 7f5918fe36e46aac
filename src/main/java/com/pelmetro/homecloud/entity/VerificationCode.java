package com.pelmetro.homecloud.entity;

public class VerificationCode {
    /**
     * The values in these notes are example server texts, not constants checked anywhere.
     */
    public String return_result;//"return_result": "重复提交,资源已存在！",
    public String error_reason;//"error_reason": "请输入图形校验码：",
    public String interfacename;//"interfacename": "SendMobilePassportVerifyCode",
    public String issent;//"issent": "true"
    /**
     * Held as text such as "true".
     */
    public String isshowmathcode;
}
