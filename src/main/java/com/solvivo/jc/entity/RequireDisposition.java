/*
 * Holds one requirement record (agent, client and server ids, location, size, price, room counts,
 * free text, times, follow-up status) and builds such records from an XML pull stream. The static
 * parser walks events until the document ends. It opens a record on a start tag when none is in
 * progress and fills fields from matching child elements. On each closing customerinfo tag it
 * appends the record to the caller's list and clears it. Range bounds, sync state and agentCity
 * are never read from XML; they come only through the constructors and setters.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class RequireDisposition implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer agentId; //代理人Id

	private Integer serverId = null; //服务器上需求的id

	private Integer version; //版本

	private String clientId; //客户端需求id

	private Integer infoType; //需求类型

	private Integer csId = null; //客服关联

	private String ccId; //客服关联客户端编号

	private Integer synchronize; //客户端同步状态

	private String projname;//期望楼盘

	private String infoCity;//城市

	private String district; //地区

	private String comarea; //商圈

	private String purpose; //用途

	/**
	 * Boxed so that absence stays null: when no usable BuildArea text was parsed, getArea returns
	 * null rather than 0.
	 */
	private Double area = null; //面积

	private String areaRange;//面积范围

	private Integer floor = null; //楼层

	private Integer totalFloor = null; //总楼层

	private Double price; //价格

	private String priceRange;//价格范围

	private String priceType;//价格类型

	private Integer room = null; //卧室数

	private Integer hall = null; //客厅数

	private Integer toilet = null; //卫生间数

	private String comments; //需求描述

	private Integer rentType = null;//租房方式

	private Date insertTime; //帖子创建时间

	private Date modifyTime; //帖子修改时间

	/**
	 * These four primitive bounds default to 0.0 and are set only by the 31-argument constructor
	 * or their setters, so 0.0 cannot be told apart from unset.
	 */
	private double pricemin;

	private double pricemax;

	private double areamin;

	private double areamax;

	private Integer status; // 该需求的跟进状态值

	/**
	 * Separate from infoCity: the XML city tag fills infoCity, while this field is filled only by
	 * constructors or its setter.
	 */
	private String agentCity;

	/**
	 * Public and primitive, unlike the other fields: the parser writes it directly, it stays 0
	 * when no Source tag appears, and it has no getter or setter.
	 */
	public int source; // 来源

	/**
	 * Consumes events from the parser's current position to END_DOCUMENT. Passing a non-null first
	 * argument lets a caller continue filling a record already in progress; pass null to start
	 * fresh. Returns the record still open when parsing stopped: null if the last element handled
	 * was a closing customerinfo, otherwise a partial record that is not in the list.
	 */
	public static RequireDisposition getRequireDisposition(RequireDisposition mrequiredisposition,
			XmlPullParser parser, ArrayList<RequireDisposition> requireDispositionlist) throws Exception {
		try {
			// Starting from getEventType instead of calling next first means the event the parser
			// already sits on is handled too, such as a start tag the caller has just reached.
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					String tagName;
					tagName = parser.getName(); // 获取标签名
					// Any start tag opens a record when none is in progress, including the
					// customerinfo wrapper itself, so the record exists before its first child
					// element arrives.
					if (mrequiredisposition == null)
						mrequiredisposition = new RequireDisposition();
					if (mrequiredisposition != null) {
						// Names compare case-insensitively. Each matched branch reads the text
						// with nextText, which leaves the parser on that element's end tag; the
						// next() at the bottom moves past it, so the END_TAG case never sees these
						// closings. A matched tag that holds child elements makes nextText throw.
						if ("serverId".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							// Text that is null, empty or the literal word null leaves the field
							// as it was. A value that is not a whole number, such as 3.5 in an
							// integer tag, makes parseInt throw, which ends the whole parse
							// through the catch below.
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setServerId(Integer.parseInt(temp));
							}
						} else if ("ClientId".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setClientId(temp);
							}
						} else if ("AgentID".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setAgentId(Integer.parseInt(temp));
							}
						} else if ("customerId".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setCsId(Integer.parseInt(temp));
							}
						} else if ("CustomerClientId".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setCcId(temp);
							}
						} else if ("InfoType".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setInfoType(Integer.parseInt(temp));
							}
						} else if ("Projname".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setProjname(temp);
							}
						} else if ("District".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setDistrict(temp);
							}
						} else if ("Comarea".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setComarea(temp);
							}
						} else if ("Purpose".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setPurpose(temp);
							}
						} else if ("BuildArea".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								// Parsed as a double, so a value such as 89.5 is kept, unlike the
								// integer tags where it would abort parsing.
								mrequiredisposition.setArea(Double.parseDouble(temp));
							}
						} else if ("BuildAreaRange".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setAreaRange(temp);
							}
						} else if ("Floor".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setFloor(Integer.parseInt(temp));
							}
						} else if ("TotalFloor".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setTotalFloor(Integer.parseInt(temp));
							}
						} else if ("Price".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setPrice(Double.parseDouble(temp));
							}
						} else if ("PriceRange".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setPriceRange(temp);
							}
						} else if ("PriceType".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setPriceType(temp);
							}
						} else if ("Room".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setRoom(Integer.parseInt(temp));
							}
						} else if ("Hall".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setHall(Integer.parseInt(temp));
							}
						} else if ("Toilet".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setToilet(Integer.parseInt(temp));
							}
						} else if ("Comments".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setComments(temp);
							}
						} else if ("RentType".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setRentType(Integer.parseInt(temp));
							}
						} else if ("Version".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setVersion(Integer.parseInt(temp));
							}
						} else if ("version".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setVersion(Integer.parseInt(temp));
							}
						} else if ("InsertTime".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								// Expects local time written as yyyy-MM-dd, a literal T, then
								// HH:mm:ss, read in the JVM default time zone. parse(String)
								// ignores any text after the seconds, but a string that does not
								// match from its start throws and ends parsing.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
								mrequiredisposition.setInsertTime(sdf.parse(temp));
							}
						} else if ("ModifyTime".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
								mrequiredisposition.setModifyTime(sdf.parse(temp));
							}
						} else if ("Status".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.setStatus(Integer.parseInt(temp));
							}
						} else if ("Source".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								// Source and city are assigned to the fields directly; a city tag
								// in any letter case fills infoCity, not agentCity.
								mrequiredisposition.source = Integer.parseInt(temp);
							}
						} else if ("city".equalsIgnoreCase(tagName)) {
							String temp = parser.nextText();
							if (temp != null && !"".equals(temp) && !"null".equals(temp)) {
								mrequiredisposition.infoCity = temp;
							}
						}


					}
					break;

				case XmlPullParser.END_TAG:
					String endTagName = parser.getName();
					// Only the closing customerinfo tag finishes a record. Trace: for
					// <customerinfo><Room>3</Room><Price>120.5</Price></customerinfo> the
					// wrapper's start tag opens a record, the children set room 3 and price 120.5,
					// and this branch adds it to the list.
					if ("customerinfo".equalsIgnoreCase(endTagName) && mrequiredisposition != null) {
						// 将item加到列表中
						requireDispositionlist.add(mrequiredisposition);
						// Clearing makes the next start tag open a new object; without it later
						// records would overwrite this one and the same reference would be added
						// again.
						mrequiredisposition = null;
					}
					break;
				default:
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			// Errors are only printed: the loop stops, records already added stay in the list, and
			// the open record is returned in whatever state it reached.
			e.printStackTrace();
		}
		return mrequiredisposition;
	}

	public RequireDisposition() {

	}

	/**
	 * Sets the 27 shared fields; status and agentCity stay null, source stays 0 and the four
	 * bounds stay 0.0.
	 */
	public RequireDisposition(Integer agentId, Integer serverId, Integer version, String clientId, Integer infoType, Integer csId,
			String ccId, Integer synchronize, String projname, String infoCity, String district, String comarea, String purpose,
			Double area, String areaRange, Integer floor, Integer totalFloor, Double price, String priceRange, String priceType, Integer room,
			Integer hall, Integer toilet, String comments, Integer rentType, Date insertTime, Date modifyTime) {
		super();
		this.agentId = agentId;
		this.serverId = serverId;
		this.version = version;
		this.clientId = clientId;
		this.infoType = infoType;
		this.csId = csId;
		this.ccId = ccId;
		this.synchronize = synchronize;
		this.projname = projname;
		this.infoCity = infoCity;
		this.district = district;
		this.comarea = comarea;
		this.purpose = purpose;
		this.area = area;
		this.areaRange = areaRange;
		this.floor = floor;
		this.totalFloor = totalFloor;
		this.price = price;
		this.priceRange = priceRange;
		this.priceType = priceType;
		this.room = room;
		this.hall = hall;
		this.toilet = toilet;
		this.comments = comments;
		this.rentType = rentType;
		this.insertTime = insertTime;
		this.modifyTime = modifyTime;
	}

	/**
	 * Adds the price and area bounds to the 27 shared fields; the parameter named areaemin fills
	 * areamin.
	 */
	public RequireDisposition(Integer agentId, Integer serverId, Integer version, String clientId, Integer infoType, Integer csId,
			String ccId, Integer synchronize, String projname, String infoCity, String district, String comarea, String purpose,
			Double area, String areaRange, Integer floor, Integer totalFloor, Double price, String priceRange, String priceType, Integer room,
			Integer hall, Integer toilet, String comments, Integer rentType, Date insertTime, Date modifyTime, double pricemin,
			double pricemax, double areaemin, double areamax) {
		super();
		this.agentId = agentId;
		this.serverId = serverId;
		this.version = version;
		this.clientId = clientId;
		this.infoType = infoType;
		this.csId = csId;
		this.ccId = ccId;
		this.synchronize = synchronize;
		this.projname = projname;
		this.infoCity = infoCity;
		this.district = district;
		this.comarea = comarea;
		this.purpose = purpose;
		this.area = area;
		this.areaRange = areaRange;
		this.floor = floor;
		this.totalFloor = totalFloor;
		this.price = price;
		this.priceRange = priceRange;
		this.priceType = priceType;
		this.room = room;
		this.hall = hall;
		this.toilet = toilet;
		this.comments = comments;
		this.rentType = rentType;
		this.insertTime = insertTime;
		this.modifyTime = modifyTime;
		this.pricemin = pricemin;
		this.pricemax = pricemax;
		this.areamin = areaemin;
		this.areamax = areamax;
	}

	/**
	 * Adds only agentCity; status stays null and source stays 0.
	 */
	public RequireDisposition(Integer agentId, Integer serverId, Integer version, String clientId, Integer infoType, Integer csId,
			String ccId, Integer synchronize, String projname, String infoCity, String district, String comarea, String purpose,
			Double area, String areaRange, Integer floor, Integer totalFloor, Double price, String priceRange, String priceType, Integer room,
			Integer hall, Integer toilet, String comments, Integer rentType, Date insertTime, Date modifyTime, String agentCity) {
		super();
		this.agentId = agentId;
		this.serverId = serverId;
		this.version = version;
		this.clientId = clientId;
		this.infoType = infoType;
		this.csId = csId;
		this.ccId = ccId;
		this.synchronize = synchronize;
		this.projname = projname;
		this.infoCity = infoCity;
		this.district = district;
		this.comarea = comarea;
		this.purpose = purpose;
		this.area = area;
		this.areaRange = areaRange;
		this.floor = floor;
		this.totalFloor = totalFloor;
		this.price = price;
		this.priceRange = priceRange;
		this.priceType = priceType;
		this.room = room;
		this.hall = hall;
		this.toilet = toilet;
		this.comments = comments;
		this.rentType = rentType;
		this.insertTime = insertTime;
		this.modifyTime = modifyTime;
		this.agentCity = agentCity;
	}

	/**
	 * The trailing order (Integer status, String agentCity, int source) versus (String agentCity,
	 * int status) in the next constructor is what tells these overloads apart, so swapping
	 * arguments picks the other one or fails to compile.
	 */
	public RequireDisposition(Integer agentId, Integer serverId, Integer version, String clientId, Integer infoType, Integer csId,
			String ccId, Integer synchronize, String projname, String infoCity, String district, String comarea, String purpose,
			Double area, String areaRange, Integer floor, Integer totalFloor, Double price, String priceRange, String priceType, Integer room,
			Integer hall, Integer toilet, String comments, Integer rentType, Date insertTime, Date modifyTime, Integer status, String agentCity,
			int source) {
		super();
		this.agentId = agentId;
		this.serverId = serverId;
		this.version = version;
		this.clientId = clientId;
		this.infoType = infoType;
		this.csId = csId;
		this.ccId = ccId;
		this.synchronize = synchronize;
		this.projname = projname;
		this.infoCity = infoCity;
		this.district = district;
		this.comarea = comarea;
		this.purpose = purpose;
		this.area = area;
		this.areaRange = areaRange;
		this.floor = floor;
		this.totalFloor = totalFloor;
		this.price = price;
		this.priceRange = priceRange;
		this.priceType = priceType;
		this.room = room;
		this.hall = hall;
		this.toilet = toilet;
		this.comments = comments;
		this.rentType = rentType;
		this.insertTime = insertTime;
		this.modifyTime = modifyTime;
		this.status = status;
		this.agentCity = agentCity;
		this.source = source;
	}

	/**
	 * The int status is boxed into the Integer field, so it can never be null here; source stays
	 * 0.
	 */
	public RequireDisposition(Integer agentId, Integer serverId, Integer version, String clientId, Integer infoType, Integer csId,
			String ccId, Integer synchronize, String projname, String infoCity, String district, String comarea, String purpose,
			Double area, String areaRange, Integer floor, Integer totalFloor, Double price, String priceRange, String priceType, Integer room,
			Integer hall, Integer toilet, String comments, Integer rentType, Date insertTime, Date modifyTime, String agentCity, int status) {
		super();
		this.agentId = agentId;
		this.serverId = serverId;
		this.version = version;
		this.clientId = clientId;
		this.infoType = infoType;
		this.csId = csId;
		this.ccId = ccId;
		this.synchronize = synchronize;
		this.projname = projname;
		this.infoCity = infoCity;
		this.district = district;
		this.comarea = comarea;
		this.purpose = purpose;
		this.area = area;
		this.areaRange = areaRange;
		this.floor = floor;
		this.totalFloor = totalFloor;
		this.price = price;
		this.priceRange = priceRange;
		this.priceType = priceType;
		this.room = room;
		this.hall = hall;
		this.toilet = toilet;
		this.comments = comments;
		this.rentType = rentType;
		this.insertTime = insertTime;
		this.modifyTime = modifyTime;
		this.agentCity = agentCity;
		this.status = status;
	}

	public Integer getAgentId() {
		return agentId;
	}

	public void setAgentId(Integer agentId) {
		this.agentId = agentId;
	}
	
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Integer getServerId() {
		return serverId;
	}

	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public Integer getInfoType() {
		return infoType;
	}

	public void setInfoType(Integer infoType) {
		this.infoType = infoType;
	}

	public Integer getCsId() {
		return csId;
	}

	public void setCsId(Integer csId) {
		this.csId = csId;
	}

	public String getCcId() {
		return ccId;
	}

	public void setCcId(String ccId) {
		this.ccId = ccId;
	}

	public Integer getSynchronize() {
		return synchronize;
	}

	public void setSynchronize(Integer synchronize) {
		this.synchronize = synchronize;
	}

	public String getProjname() {
		return projname;
	}

	public void setProjname(String projname) {
		this.projname = projname;
	}

	public String getInfoCity() {
		return infoCity;
	}

	public void setInfoCity(String infoCity) {
		this.infoCity = infoCity;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getComarea() {
		return comarea;
	}

	public void setComarea(String comarea) {
		this.comarea = comarea;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}


	/**
	 * May return null; unboxing the result to double then throws NullPointerException.
	 */
	public Double getArea() {
		return area;
	}

	public void setArea(Double area) {
		this.area = area;
	}

	public String getAreaRange() {
		return areaRange;
	}

	public void setAreaRange(String areaRange) {
		this.areaRange = areaRange;
	}

	public Integer getFloor() {
		return floor;
	}

	public void setFloor(Integer floor) {
		this.floor = floor;
	}

	public Integer getTotalFloor() {
		return totalFloor;
	}

	public void setTotalFloor(Integer totalFloor) {
		this.totalFloor = totalFloor;
	}

	/**
	 * Null when no usable Price text was parsed and no constructor or setter supplied one.
	 */
	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public void setPriceRange(String priceRange) {
		this.priceRange = priceRange;
	}

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public Integer getRoom() {
		return room;
	}

	public void setRoom(Integer room) {
		this.room = room;
	}

	public Integer getHall() {
		return hall;
	}

	public void setHall(Integer hall) {
		this.hall = hall;
	}

	public Integer getToilet() {
		return toilet;
	}

	public void setToilet(Integer toilet) {
		this.toilet = toilet;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Integer getRentType() {
		return rentType;
	}

	public void setRentType(Integer rentType) {
		this.rentType = rentType;
	}

	public Date getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(Date insertTime) {
		this.insertTime = insertTime;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getAgentCity() {
		return agentCity;
	}

	public void setAgentCity(String agentCity) {
		this.agentCity = agentCity;
	}

	/**
	 * Returns 0.0 when never set, since the parser does not fill it.
	 */
	public double getPricemin() {
		return pricemin;
	}

	public void setPricemin(double pricemin) {
		this.pricemin = pricemin;
	}

	public double getPricemax() {
		return pricemax;
	}

	public void setPricemax(double pricemax) {
		this.pricemax = pricemax;
	}

	public double getAreamin() {
		return areamin;
	}

	public void setAreamin(double areamin) {
		this.areamin = areamin;
	}

	public double getAreamax() {
		return areamax;
	}

	public void setAreamax(double areamax) {
		this.areamax = areamax;
	}
}
