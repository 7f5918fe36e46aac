/*
 * Holds one construction follow-up record. It has ids, the poster, the stage, state, chosen node
 * and warning text, the content, a picture string and a picture list, the location text with its
 * two coordinates, and three standard texts. The fields are public and also have getter/setter
 * pairs that store values unchanged, so writes through either path change the same state.
 * serialVersionUID is public here, and a static getter returns the same value.
 */
package com.solvivo.jc.entity;

import com.solvivo.jc.widget.PictureImageInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class FollowWorkNodeInfo implements Serializable{
    public static final long serialVersionUID=1L;

	//跟进表
	public String genjinid;//跟进表Id	
	public String orderid;//订单Id	
	public String opersoufunid;//发跟进的人的ID	
	public String opersoufunname;//发跟进的人的名字	
	public String constructionname;//施工阶段名字	
	public String statename;//施工状态	
	public String nodename;// 选择节点	
	public String constructionwarntext;//警告状态	
	public String content;//词条	
	/**
	 * pics holds the pictures as one string while plist holds them as objects; nothing here keeps
	 * the two in step.
	 */
	public String pics;//图片字符串	
	public String postion;//地点	
	/**
	 * Longitude and latitude are Strings, so callers must parse them before any numeric use.
	 */
	public String PosX;	//地点经度
	public String PosY;//地点纬度	
    /**
     * Unlike the other fields, plist has no accessor pair. Java serialization of this object needs
     * every element to be serializable too, or it throws NotSerializableException.
     */
    public ArrayList<PictureImageInfo> plist;
	//附加属性
    public String ConstructionUpStandard;	//根据跟进的附加属性
    public String AuditExecStandard;
    public String ConstructionExecStandard;
    
	public String getGenjinid() {
		return genjinid;
	}
	public void setGenjinid(String genjinid) {
		this.genjinid = genjinid;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getOpersoufunid() {
		return opersoufunid;
	}
	public void setOpersoufunid(String opersoufunid) {
		this.opersoufunid = opersoufunid;
	}
	public String getOpersoufunname() {
		return opersoufunname;
	}
	public void setOpersoufunname(String opersoufunname) {
		this.opersoufunname = opersoufunname;
	}
	public String getConstructionname() {
		return constructionname;
	}
	public void setConstructionname(String constructionname) {
		this.constructionname = constructionname;
	}
	public String getStatename() {
		return statename;
	}
	public void setStatename(String statename) {
		this.statename = statename;
	}
	public String getNodename() {
		return nodename;
	}
	public void setNodename(String nodename) {
		this.nodename = nodename;
	}
	public String getConstructionwarntext() {
		return constructionwarntext;
	}
	public void setConstructionwarntext(String constructionwarntext) {
		this.constructionwarntext = constructionwarntext;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPics() {
		return pics;
	}
	public void setPics(String pics) {
		this.pics = pics;
	}
	public String getPostion() {
		return postion;
	}
	public void setPostion(String postion) {
		this.postion = postion;
	}
	public String getPosX() {
		return PosX;
	}
	public void setPosX(String posX) {
		// The field name starts with a capital and the parameter with lower case, so this
		// assignment reaches the field without needing this.
		PosX = posX;
	}
	public String getPosY() {
		return PosY;
	}
	public void setPosY(String posY) {
		PosY = posY;
	}
	public String getConstructionUpStandard() {
		return ConstructionUpStandard;
	}
	public void setConstructionUpStandard(String constructionUpStandard) {
		ConstructionUpStandard = constructionUpStandard;
	}
	public String getAuditExecStandard() {
		return AuditExecStandard;
	}
	public void setAuditExecStandard(String auditExecStandard) {
		AuditExecStandard = auditExecStandard;
	}
	public String getConstructionExecStandard() {
		return ConstructionExecStandard;
	}
	public void setConstructionExecStandard(String constructionExecStandard) {
		ConstructionExecStandard = constructionExecStandard;
	}
	/**
	 * Returns the constant 1, the same value read straight from serialVersionUID.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	    
    
	
}
