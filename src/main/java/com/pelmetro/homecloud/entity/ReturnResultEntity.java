/*
 * Serializable pair of String fields, ErrorMessage and IsSuccess, both null until set.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class ReturnResultEntity implements Serializable {
    public String ErrorMessage;
    public String IsSuccess;
}
