/*
 * Response holding a status, a message and a list of entries.
 */
package com.pelmetro.homecloud.entity;

import java.util.List;

/**
 * 数数新零售使用简介实体
 */
public class DSIntroduceEntity {
    public String status;
    public String message;
    public List<DSIntroduceInfo> data;
}
