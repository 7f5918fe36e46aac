/*
 * Holds an int result code and a message string.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 部门分配
 */
public class DepartmentDistributeInfo implements Serializable {
    public int result;
    public String message;
}
