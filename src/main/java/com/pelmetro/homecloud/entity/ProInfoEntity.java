/*
 * Pairs a project code with a project name, both public strings, serializable with a fixed id.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 根据公司编号和用户名得到工作机楼盘
 *
 */
public class ProInfoEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String newcode;

    public String projName;
}
