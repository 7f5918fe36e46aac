/*
 * Holds the response to a withdrawal-account operation: success flag, status, message and object,
 * all as strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 提现账户信息
 *
 */
public class PlatformEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * "success": "true",
     * "status": "1",
     * "msg": "D1002启用成功",
     * "obj": ""
     */
    public String success;
    public String status;
    public String msg;
    public String obj;

    /**
     * Builds a one-line text of the four fields; a null field prints inside quotes, for example
     * success='null'.
     */
    @Override
    public String toString() {
        return "PlatformEntity{" +
                "success='" + success + '\'' +
                ", status='" + status + '\'' +
                ", msg='" + msg + '\'' +
                ", obj='" + obj + '\'' +
                '}';
    }
}
