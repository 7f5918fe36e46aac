/*
 * Holds a list response: status, message and ZygwEntity rows, each with a user name, id, color,
 * wap link and count.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class ZygwListEntity  implements Serializable{

    public String status;
    public String message;
    public List<ZygwEntity> list;

    public static class ZygwEntity implements Serializable{

        public String username ;
        public String userid;
        public String color;
        public String waplink;
        /**
         * count is a String, so totals must be parsed before any arithmetic.
         */
        public String count;
    }

}
