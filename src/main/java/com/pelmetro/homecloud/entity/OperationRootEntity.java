package com.pelmetro.homecloud.entity;

import java.util.List;

/**
 * 房币收支明细(fangcoin/getfangcoininout)的返回：code 为 "1" 且 total 大于 0 时 data 为明细
 */
public class OperationRootEntity {

    public String code;
    public String message;
    public String total;
    public List<OperationDetailEntity> data;

    public List<OperationDetailEntity> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "OperationRootEntity{code='" + code + "', message='" + message + "', total='" + total + "', data=" + data + '}';
    }
}
