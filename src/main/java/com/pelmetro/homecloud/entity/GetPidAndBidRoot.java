/*
 * Self-referencing holder: the same type serves as the root, its data payload and the entries of
 * both lists, so the fields that do not apply stay null at each level.
 */
package com.pelmetro.homecloud.entity;

import java.util.List;

public class GetPidAndBidRoot {
    public String passportId;
    public String customerType;
    public String customerId;
    public String groupFlag;
    public List<GetPidAndBidRoot> customerTypeInfoVos;
    public List<GetPidAndBidRoot> identityTypeVos;
    public String code;
    public GetPidAndBidRoot data;
}
