package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 发布抖房(房源现场)的请求体(Gson 转成 json)：文字、项目与图片
 */
public class PublishShakingHouseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String city;
	private String content;
	private String customerId;
	private int mediatype;
	private String newCode;
	private String passportId;
	private String passportName;
	private String projname;
	private List<MideasBean> mideas;
	public String businessType;
	public String deptid;
	public String tagid;
	public String source;
	public String activityid;
	public String activitynm;

	public void setCity(String city) {
		this.city = city;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setMediatype(int mediatype) {
		this.mediatype = mediatype;
	}

	public void setNewCode(String newCode) {
		this.newCode = newCode;
	}

	public void setPassportId(String passportId) {
		this.passportId = passportId;
	}

	public void setPassportName(String passportName) {
		this.passportName = passportName;
	}

	public void setProjname(String projname) {
		this.projname = projname;
	}

	public void setMideas(List<MideasBean> mideas) {
		this.mideas = mideas;
	}

	/** 一张图片：类型、顺序、地址与宽高大小 */
	public static class MideasBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private int mediaType;
		private int sort;
		private String url;
		private String xSize;
		private String ySize;
		private String size;
		public void setMediaType(int mediaType) {
			this.mediaType = mediaType;
		}
		public void setSort(int sort) {
			this.sort = sort;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public void setXSize(String xSize) {
			this.xSize = xSize;
		}
		public void setYSize(String ySize) {
			this.ySize = ySize;
		}
		public void setSize(String size) {
			this.size = size;
		}
	}
}
