/*
 * Holds an authorization result in plain serializable public fields: a success flag, an error
 * message, and nested items that each carry a code, name and ID.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AuthorizationInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The success flag is kept as text, not as a boolean.
     */
    public String IsSuccess;
    public ReVisitStateInfo ReVisitState;

    public static class ReVisitStateInfo implements Serializable {
        public ArrayList<ItemListInfo> ItemList;

        public static class ItemListInfo implements Serializable {
            public String Code;
            public String Name;
            public String ID;
        }
    }

    public String ErrorMessage;
}
