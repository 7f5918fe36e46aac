/*
 * Top-level fangcoin response: code and message strings around a GetFangCoinInfoData payload,
 * which is null if absent.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class GetFangCoinInfo implements Serializable {

    public GetFangCoinInfoData data;
    public String code;
    public String message;

}
