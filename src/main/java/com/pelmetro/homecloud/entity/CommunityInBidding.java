/*
 * Serializable record naming one community by city, district, newcode, title and purpose.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class CommunityInBidding implements Serializable {
    private static final long serialVersionUID = 2214459815578006L;
    public String city;
    public String district;
    public String newcode;
    public String title;
    public String purpose;
}
