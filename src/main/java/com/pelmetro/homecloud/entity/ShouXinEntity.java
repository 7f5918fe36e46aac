/*
 * Wraps a code, a message and a ShouXinDetailEntiy in data, which stays null until assigned.
 */
package com.pelmetro.homecloud.entity;

public class ShouXinEntity {

    public String code;

    public String message;

    public ShouXinDetailEntiy data;
}
