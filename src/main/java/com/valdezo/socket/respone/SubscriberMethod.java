/*
 * Holds one registration's command, its Start and End methods, their parameter types, and the
 * object each is invoked on.
 */
package com.valdezo.socket.respone;

import java.io.Serializable;
import java.lang.reflect.Method;

public class SubscriberMethod implements Serializable {
    public String command;
    public Object objectStart;
    public Object objectEnd;

    public Method methodStart;
    public Method methodEnd;
    public Class<?> eventTypeStart;
    public Class<?> eventTypeEnd;

}
