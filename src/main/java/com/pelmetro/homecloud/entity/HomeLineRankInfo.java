/*
 * Ranking response keeping the caller's own row apart from the full result list, with a code and
 * message.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class HomeLineRankInfo implements Serializable {

    public HomeLineSelfRankInfo selfRankInfo;

    public List<HomeLineSelfRankInfo> result;

    public String code;

    public String message;
}
