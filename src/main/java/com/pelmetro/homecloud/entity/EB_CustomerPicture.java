/*
 * Describes a customer's stated interest: projects, total price, districts, layouts, floor area
 * and the proposed call time. Each is held as a single string, and nothing here splits it into
 * items or parses numbers. Public fields and getter/setter pairs access the same values.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * Must stay Serializable because EB_CustomerDetail holds one and is serialized as a whole.
 */
public class EB_CustomerPicture implements Serializable {
    //关注楼盘
    public String ConcernedProjects;
    //总价
    public String ConcernedTotalPrices;
    //意向区域
    public String ConcernedDistricts;
    //意向户型
    public String ConcernedStyles;
    //建筑面积
    public String ConcernedArea;
    //报备时选的意向时间
    public String proposedCallTime;

    public String getConcernedProjects() {
        return ConcernedProjects;
    }

    public void setConcernedProjects(String concernedProjects) {
        ConcernedProjects = concernedProjects;
    }

    public String getConcernedTotalPrices() {
        return ConcernedTotalPrices;
    }

    public void setConcernedTotalPrices(String concernedTotalPrices) {
        ConcernedTotalPrices = concernedTotalPrices;
    }

    public String getConcernedDistricts() {
        return ConcernedDistricts;
    }

    public void setConcernedDistricts(String concernedDistricts) {
        ConcernedDistricts = concernedDistricts;
    }

    public String getConcernedStyles() {
        return ConcernedStyles;
    }

    public void setConcernedStyles(String concernedStyles) {
        ConcernedStyles = concernedStyles;
    }

    public String getConcernedArea() {
        return ConcernedArea;
    }

    public void setConcernedArea(String concernedArea) {
        ConcernedArea = concernedArea;
    }

    public String getProposedCallTime() {
        return proposedCallTime;
    }

    /**
     * This setter needs this. because the parameter has the same name as the field; the other
     * setters assign without it because their parameter names differ in case.
     */
    public void setProposedCallTime(String proposedCallTime) {
        this.proposedCallTime = proposedCallTime;
    }

    /**
     * Lists all six fields, printing "null" for unset ones.
     */
    @Override
    public String toString() {
        return "EB_CustomerPicture{" +
                "ConcernedProjects='" + ConcernedProjects + '\'' +
                ", ConcernedTotalPrices='" + ConcernedTotalPrices + '\'' +
                ", ConcernedDistricts='" + ConcernedDistricts + '\'' +
                ", ConcernedStyles='" + ConcernedStyles + '\'' +
                ", ConcernedArea='" + ConcernedArea + '\'' +
                ", proposedCallTime='" + proposedCallTime + '\'' +
                '}';
    }
}
