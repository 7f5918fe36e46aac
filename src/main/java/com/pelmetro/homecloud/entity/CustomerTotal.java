/*
 * Four string totals with public fields and pass-through getters and setters; values are never
 * parsed, so blank or non-numeric text is stored as given.
 */
package com.pelmetro.homecloud.entity;

public class CustomerTotal
{

	public String online;
	public String broker;
	public String visitor;
	public String user_total;

	public String getOnline()
	{
		return online;
	}

	public void setOnline(String online)
	{
		this.online = online;
	}

	public String getBroker()
	{
		return broker;
	}

	public void setBroker(String broker)
	{
		this.broker = broker;
	}

	public String getVisitor()
	{
		return visitor;
	}

	public void setVisitor(String visitor)
	{
		this.visitor = visitor;
	}

	public String getUser_total()
	{
		return user_total;
	}

	public void setUser_total(String user_total)
	{
		this.user_total = user_total;
	}

}
