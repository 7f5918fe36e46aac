package com.solvivo.home.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

import com.solvivo.jc.entity.RequireDisposition;

/**
 * H's customer record (the customer table of CustomerDbManager and the customer elements of the
 * paged customer list that ReturnResult.getCRR parses), with its open requirement.
 */
public class Customer implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer agentId;
	private Integer version;
	private Integer serverId;
	private String clientId;
	private String name;
	private String sex;
	private String tel;
	private String email;
	private Date insertTime;
	private Date modifyTime;
	private String imagePath;
	private Integer synchronize;
	private int condition;
	private String agentCity;
	private int status;
	private String source;
	private RequireDisposition requireDisposition;

	public Customer() {
	}

	public Customer(int agentId, int version, int serverId, String clientId, String name, String sex, String tel,
			String email, Date insertTime, Date modifyTime, String imagePath) {
		this.agentId = agentId;
		this.version = version;
		this.serverId = serverId;
		this.clientId = clientId;
		this.name = name;
		this.sex = sex;
		this.tel = tel;
		this.email = email;
		this.insertTime = insertTime;
		this.modifyTime = modifyTime;
		this.imagePath = imagePath;
	}

	/** With the customer's condition and the source that read it (e.g. "yxd"). */
	public Customer(int agentId, int version, int serverId, String clientId, String name, String sex, String tel,
			String email, Date insertTime, Date modifyTime, String imagePath, int condition, String source) {
		this(agentId, version, serverId, clientId, name, sex, tel, email, insertTime, modifyTime, imagePath);
		this.condition = condition;
		this.source = source;
	}

	/** With the agent's city and the record's status, as the records to synchronize carry. */
	public Customer(int agentId, int version, int serverId, String clientId, String name, String sex, String tel,
			String email, Date insertTime, Date modifyTime, String imagePath, String agentCity, int status) {
		this(agentId, version, serverId, clientId, name, sex, tel, email, insertTime, modifyTime, imagePath);
		this.agentCity = agentCity;
		this.status = status;
	}

	/** With the agent's city, the status and the synchronize flag, as the old database held them. */
	public Customer(int agentId, int version, int serverId, String clientId, String name, String sex, String tel,
			String email, Date insertTime, Date modifyTime, String imagePath, String agentCity, int status,
			int synchronize) {
		this(agentId, version, serverId, clientId, name, sex, tel, email, insertTime, modifyTime, imagePath,
				agentCity, status);
		this.synchronize = synchronize;
	}

	/**
	 * Reads the fields of customer elements from the parser's current event to the end of the
	 * document; each closing customer element adds the record to the list and starts a new one.
	 */
	public static Customer getCustomer(Customer customer, XmlPullParser parser, ArrayList<Customer> list)
			throws Exception {
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (customer == null) {
					customer = new Customer();
				}
				if ("serverId".equalsIgnoreCase(tag)) {
					String t = text(parser);
					if (t != null) customer.serverId = Integer.parseInt(t);
				} else if ("ClientId".equalsIgnoreCase(tag)) {
					customer.clientId = text(parser);
				} else if ("AgentID".equalsIgnoreCase(tag)) {
					String t = text(parser);
					if (t != null) customer.agentId = Integer.parseInt(t);
				} else if ("version".equalsIgnoreCase(tag)) {
					String t = text(parser);
					if (t != null) customer.version = Integer.parseInt(t);
				} else if ("name".equalsIgnoreCase(tag)) {
					customer.name = text(parser);
				} else if ("sex".equalsIgnoreCase(tag)) {
					customer.sex = text(parser);
				} else if ("tel".equalsIgnoreCase(tag)) {
					customer.tel = text(parser);
				} else if ("email".equalsIgnoreCase(tag)) {
					customer.email = text(parser);
				} else if ("imagePath".equalsIgnoreCase(tag)) {
					customer.imagePath = text(parser);
				}
			} else if (event == XmlPullParser.END_TAG && "customer".equalsIgnoreCase(parser.getName())) {
				if (customer != null) {
					list.add(customer);
				}
				customer = null;
			}
			event = parser.next();
		}
		return customer;
	}

	private static String text(XmlPullParser parser) throws Exception {
		String t = parser.nextText();
		return t == null || "".equals(t) || "null".equals(t) ? null : t;
	}

	public Integer getAgentId() { return agentId; }
	public Integer getVersion() { return version; }
	public void setVersion(Integer version) { this.version = version; }
	public Integer getServerId() { return serverId; }
	public String getClientId() { return clientId; }
	public void setClientId(String clientId) { this.clientId = clientId; }
	public String getName() { return name; }
	public String getSex() { return sex; }
	public String getTel() { return tel; }
	public String getEmail() { return email; }
	public Date getInsertTime() { return insertTime; }
	public void setInsertTime(Date insertTime) { this.insertTime = insertTime; }
	public Date getModifyTime() { return modifyTime; }
	public void setModifyTime(Date modifyTime) { this.modifyTime = modifyTime; }
	public String getImagePath() { return imagePath; }
	public Integer getSynchronize() { return synchronize; }
	public int getCondition() { return condition; }
	public String getAgentCity() { return agentCity; }
	public int getStatus() { return status; }
	public RequireDisposition getRequireDisposition() { return requireDisposition; }
	public void setRequireDisposition(RequireDisposition requireDisposition) { this.requireDisposition = requireDisposition; }
}
