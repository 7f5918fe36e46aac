package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 天下云客户画像：关注的区域、楼盘、风格、面积、总价与方便接听的时间
 */
public class TXY_CustomerPictureInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ConcernedDistricts;
	public String ConcernedProjects;
	public String ConcernedStyles;
	public String ConcernedArea;
	public String ConcernedTotalPrices;
	public String ProposedCallTime;

	public String getConcernedDistricts() {
		return ConcernedDistricts;
	}

	public void setConcernedDistricts(String ConcernedDistricts) {
		this.ConcernedDistricts = ConcernedDistricts;
	}

	public String getConcernedProjects() {
		return ConcernedProjects;
	}

	public void setConcernedProjects(String ConcernedProjects) {
		this.ConcernedProjects = ConcernedProjects;
	}

	public String getConcernedStyles() {
		return ConcernedStyles;
	}

	public void setConcernedStyles(String ConcernedStyles) {
		this.ConcernedStyles = ConcernedStyles;
	}

	public String getConcernedArea() {
		return ConcernedArea;
	}

	public void setConcernedArea(String ConcernedArea) {
		this.ConcernedArea = ConcernedArea;
	}

	public String getConcernedTotalPrices() {
		return ConcernedTotalPrices;
	}

	public void setConcernedTotalPrices(String ConcernedTotalPrices) {
		this.ConcernedTotalPrices = ConcernedTotalPrices;
	}

	public String getProposedCallTime() {
		return ProposedCallTime;
	}

	public void setProposedCallTime(String ProposedCallTime) {
		this.ProposedCallTime = ProposedCallTime;
	}

}
