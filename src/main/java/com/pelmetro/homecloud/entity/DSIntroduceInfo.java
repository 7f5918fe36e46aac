/*
 * One entry with a title and a content string, and no logic.
 */
package com.pelmetro.homecloud.entity;

/**
 * 数数新零售使用简介实体
 */
public class DSIntroduceInfo {
    public String title;
    public String Content;
}
