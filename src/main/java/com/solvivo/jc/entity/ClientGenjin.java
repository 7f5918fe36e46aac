/*
 * Holds one client follow-up record and reads such records from an XmlPullParser. getClientGenJin
 * walks events from the parser's current one until END_DOCUMENT. It opens a record on a start tag
 * when none is open and copies text from recognized tags, matched regardless of case. When a
 * customerfollow end tag closes the record, it is added to cglist. A record passed in keeps being
 * filled, and whatever record is still open at END_DOCUMENT is returned.
 */
package com.solvivo.jc.entity;

import com.solvivo.jc.utils.WeekdayUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ClientGenjin implements Serializable{
	public String CustomerClientId;
	public String CustomerID;
	public String LiBai;//跟进日期对应的星期
	public String agentid;
	public String city;
	public String followinfo;
	public String followman;
	public String followtime;//2012-08-21T09:19:00
	public String serverId;
	public String synchronize;//同步状态
	/**
	 * 解析客户跟进记录，每读完一个customerfollow节点就加入列表
	 * @return 尚未加入列表的记录
	 */
	public static ClientGenjin getClientGenJin(ClientGenjin cg,XmlPullParser parser,ArrayList<ClientGenjin> cglist) throws Exception{
		try {
			int event=parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String tagName = parser.getName();
						// Any start tag opens a record here, wrapper tags included, so one record
						// covers everything from the previous customerfollow end to the next.
						if( cg == null ){
							cg = new ClientGenjin();
						}
						if(cg==null)break;
						if ("serverId".equalsIgnoreCase(tagName)) {
							String text = parser.nextText();
							// Text that is null, empty or the literal "null" leaves the field
							// unchanged. This break only exits the switch, and nextText has
							// already moved the parser past the element.
							if(text == null || "".equals(text) || "null".equals(text))
								break;
							cg.serverId = text;
						}else if("agentId".equalsIgnoreCase(tagName)){
							String text = parser.nextText();
							if(text == null || "".equals(text) || "null".equals(text))
								break;
							cg.agentid = text;
						}else if("customerId".equalsIgnoreCase(tagName)){
							String text = parser.nextText();
							if(text == null || "".equals(text) || "null".equals(text))
								break;
							cg.CustomerID = text;
						}else if("customerClientId".equalsIgnoreCase(tagName)){
							String text = parser.nextText();
							if(text == null || "".equals(text) || "null".equals(text))
								break;
							cg.CustomerClientId = text;
						}else if("city".equalsIgnoreCase(tagName)){
							String text = parser.nextText();
							if(text == null || "".equals(text) || "null".equals(text))
								break;
							cg.city = text;
						}else if("followMan".equalsIgnoreCase(tagName)){
							String text = parser.nextText();
							if(text == null || "".equals(text) || "null".equals(text))
								break;
							cg.followman = text;
						}else if("followInfo".equalsIgnoreCase(tagName)){
							String text = parser.nextText();
							if(text == null || "".equals(text) || "null".equals(text))
								break;
							cg.followinfo = text;
						}else if("followTime".equalsIgnoreCase(tagName)){
							String text = parser.nextText();
							if(text == null || "".equals(text) || "null".equals(text))
								break;
							// Every T becomes a space, so 2012-08-21T09:19:00 gives 2012-08-21
							// 09:19:00, and its date part 2012-08-21 is handed to WeekdayUtil.
							cg.followtime = text.replaceAll("T", " ");
							WeekdayUtil dateUtil =new WeekdayUtil();
							try {
								dateUtil.setDate(cg.followtime.split(" ")[0]);
								dateUtil.calculate();
								cg.LiBai=dateUtil.getWeekday();
							} catch (IOException e) {
								// A failed weekday calculation is only logged, which leaves LiBai
								// unset while followtime keeps its value.
								e.printStackTrace();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("customerfollow".equalsIgnoreCase(parser.getName())) {
							if(cg!=null){
								// The closed record is added and cg is cleared, so the next start
								// tag opens a fresh record.
								cglist.add(cg);
								cg=null;
							}
						}
						break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// Exceptions are printed and rethrown; records already added to cglist stay there.
			e.printStackTrace();
			throw e;
		}
		return cg;
	}
}
