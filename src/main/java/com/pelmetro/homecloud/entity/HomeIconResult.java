/*
 * Response envelope pairing a code and message with one HomeIcon payload.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class HomeIconResult implements Serializable {
    public String code;
    public HomeIcon data;
    public String message;
}
