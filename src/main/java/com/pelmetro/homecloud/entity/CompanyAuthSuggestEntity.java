/*
 * Response with a result, a message and one Data record describing a company. Data is a non-static
 * inner class, so each instance is tied to an outer CompanyAuthSuggestEntity.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class CompanyAuthSuggestEntity implements Serializable {
    public String Result;
    public String Message;
    public Data Data;

    public class Data implements Serializable{
        public String ID;
        public String CompanyName;
        public String Telephone;
        public String CreditCode;
        public String Presenter;
        public String Address;
    }
}
