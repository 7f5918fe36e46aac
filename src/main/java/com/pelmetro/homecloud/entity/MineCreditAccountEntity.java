/*
 * Credit account response with an error code, a status code, a message and a data block of total,
 * used, frozen and available amounts, all as strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class MineCreditAccountEntity implements Serializable{
    public String errorCode;//	BIZ_000	异常码不为0000代表失败
    public String code;//	200	错误码，200：成功； 500: 错误，错误信息走message；默认是0
    public String message;//		返回描述
    public data data;

    public static class data implements Serializable {
        public String originalamount;//	授信额度
        public String usedamount;//	已使用额度
        public String blockedamount;//	冻结额度
        public String availableamoun;//	可用额度
    }
}
