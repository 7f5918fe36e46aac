package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class QRcodeEntity implements Serializable {

    /**
     * Text code: 0 wrong dynamic key, 1 error, 9 expired, 10 success; only "10" means the request
     * succeeded.
     */
    public String status; //  接口状态码 （0.接口动态key错误 1.错误 9.过期失效 10.请求成功）
    public String message; //  编码信息提示
    public String projname; //  楼盘名称
    /**
     * Image address of the QR code as text.
     */
    public String data; //  二维码图片地址

}
