/*
 * Four amount fields kept as Strings, so any arithmetic needs parsing first.
 */
package com.pelmetro.homecloud.entity;

public class ShouXinDetailEntiy {

    public String originalamount;

    public String availableamount;

    public String blockedamount;

    public String usedamount;
}
