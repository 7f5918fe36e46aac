/*
 * Carries only a success flag and an error message from a server reply, both as strings.
 */
package com.telvivel.entity;

import java.io.Serializable;

public class ChatResult implements Serializable {
    public String IsSuccess;
    public String ErrMsg;
}
