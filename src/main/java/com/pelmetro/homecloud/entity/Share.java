/*
 * Serializable set of five public String fields, all null until assigned.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;


public class Share implements Serializable {
    public String subject;
    public String content;
    public String content1;
    public String imageurl;
    public String shareurl;
}
