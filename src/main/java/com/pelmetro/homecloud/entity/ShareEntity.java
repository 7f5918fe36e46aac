/*
 * Serializable set of five public String fields, result and message among them, all null until
 * set.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;


public class ShareEntity implements Serializable {
    public String result;
    public String message;
    public String title;
    public String shareurl;
    public String littleurl;
}
