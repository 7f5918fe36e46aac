/*
 * Pairs a channel name with its phone number, both strings.
 */
package com.pelmetro.homecloud.entity;

public class Channelitem {
	public String channel;
	public String channelphonenum;

}
