/*
 * Holds a trial-application reply: Result, Message and a Data whose Count is kept as a string.
 */
package com.pelmetro.homecloud.entity;

public class ApplyTryEntiy {


    /**
     * Data : {"Count":"1"}
     * Result : 1
     * Message : 已体验过，不可申请试用
     */

    public DataEntiy Data;
    public int Result;
    public String Message;

    public class DataEntiy{
        /**
         * Count : 1
         */

        public String Count;
    }
}
