/*
 * Only code and message strings for a QR-code status refresh; the class keeps no status field of
 * its own.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 *签名页扫描发送邻房,邻企  刷新二维码状态
 * 二维码状态值：
 *           20-正常，30-已失效
 */
public class GetUpdateQRcodesCanstatusRoot implements Serializable {
    public String code;
    public String message;
}
