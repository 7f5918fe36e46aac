/*
 * Response with a message, a result and a timestamp; the nested DataInfo declares no fields, so
 * data carries no values.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class CompletionNumInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String message;
    public String result;
    public String timestamp;
    public DataInfo data;


    public static class DataInfo implements Serializable {

        public DataInfo() {
        }
    }
}
