/*
 * List response with result, message, a total count kept as a string and company id-name pairs in
 * an inner Data class.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class CompanyEntity implements Serializable {
    public String Result;
    public String Message;
    public String TotalCount;
    public List<Data> Data;

    public class Data implements Serializable {
        public String ID;
        public String CompanyName;

    }

}
