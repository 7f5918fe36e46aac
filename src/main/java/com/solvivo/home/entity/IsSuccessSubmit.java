/*
 * Serializable success flag and error message pair. toString labels them IsSuccess and
 * ErrorMessage, while the fields themselves are lowercase.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 提交预约看房::是否成功
 *
 *
 */
public class IsSuccessSubmit implements Serializable {
    private static final long serialVersionUID = 1L;
    @Override
    public String toString() {
        return "IsSuccessSubmit [IsSuccess=" + issuccess
                + ", ErrorMessage=" + errormessage + "]";
    }
    public String issuccess, errormessage;


}
