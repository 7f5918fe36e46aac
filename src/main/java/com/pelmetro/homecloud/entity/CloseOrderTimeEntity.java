/*
 * Response holder with a code, a message and a single data string.
 */
package com.pelmetro.homecloud.entity;

public class CloseOrderTimeEntity {
    public String code;
    public String message;
    public String data;
}
