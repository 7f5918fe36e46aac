/*
 * Holds message, servertime and content as Strings, with a fixed serialVersionUID and no toString
 * override.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * é€šä¿¡æ•°æ®ç”³è¯·
 */
public class PayInApplyForApp_V1 implements Serializable {
    private static final long serialVersionUID = -89373510150152589L;
    public String message;
    public String servertime;
    public String content;
    
}
