/*
 * Generic reply holding code, message and data, all as strings.
 */
package com.pelmetro.homecloud.entity;

public class BaseBResultEntity {

    /**
     * code : 1
     * message : 撤销成功
     * data : 10216
     */

    public String code;
    public String message;
    public String data;
}
