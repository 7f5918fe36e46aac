package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 广告位：编号、名称与频道
 */
public class ADPlaceEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String adplaceId;
	public String adplaceName;
	public String channelName;

	public String getAdplaceId() {
		return adplaceId;
	}

	public void setAdplaceId(String adplaceId) {
		this.adplaceId = adplaceId;
	}

	public String getAdplaceName() {
		return adplaceName;
	}

	public void setAdplaceName(String adplaceName) {
		this.adplaceName = adplaceName;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

}
