/*
 * Mirrors an XML upgrade reply whose element names match the field names, as the sample tags
 * beside each field show; the fields are public yet also exposed through accessors, whose setters
 * assign without this. because the parameters start lower-case.
 */
package com.pelmetro.homecloud.entity;

public class UpgradeXml {
	public String HasNew;//<HasNew>true</HasNew>
	public String Url;//<Url>下载地址</Url>
	public String NewVersion;//<NewVersion>版本名称</NewVersion>
	public String IsUpdate;//<IsUpdate>false</IsUpdate>
	public String getHasNew() {
		return HasNew;
	}
	public void setHasNew(String hasNew) {
		HasNew = hasNew;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public String getNewVersion() {
		return NewVersion;
	}
	public void setNewVersion(String newVersion) {
		NewVersion = newVersion;
	}
	public String getIsUpdate() {
		return IsUpdate;
	}
	public void setIsUpdate(String isUpdate) {
		IsUpdate = isUpdate;
	}
}
