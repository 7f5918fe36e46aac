/*
 * Serializable customer-list row of seven string fields, each public and also wrapped by a
 * getter/setter pair that reads or writes it directly with no checks. Field access and the
 * accessors therefore always see the same value.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class CustomerListEntityCustomerInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
    public String Phone;
    public String CreateTime;
    public String Name;

    public String UserState;
    public String AgencyName;
    public String ID;
    public String ChannelType;

    public String getPhone()
    {
        return Phone;
    }

    /**
     * The parameter shadows the field of the same name, so this. is required; without it the
     * assignment would only rewrite the parameter.
     */
    public void setPhone(String Phone)
    {
        this.Phone = Phone;
    }

    public String getCreateTime()
    {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime)
    {
        this.CreateTime = CreateTime;
    }

    public String getName()
    {
        return Name;
    }

    public void setName(String Name)
    {
        this.Name = Name;
    }

    public String getUserState()
    {
        return UserState;
    }

    public void setUserState(String UserState)
    {
        this.UserState = UserState;
    }

    public String getAgencyName()
    {
        return AgencyName;
    }

    public void setAgencyName(String AgencyName)
    {
        this.AgencyName = AgencyName;
    }

    public String getID()
    {
        return ID;
    }

    public void setID(String ID)
    {
        this.ID = ID;
    }

	public String getChannelType() {
		return ChannelType;
	}

	/**
	 * The parameter is lower-camel while the field starts upper-case, so the plain assignment
	 * still targets the field without this.
	 */
	public void setChannelType(String channelType) {
		ChannelType = channelType;
	}

}
