/*
 * Holds one request result: status, a start and end time, counts, an evidence id, and page and PDF
 * zip strings.
 */
package com.pelmetro.homecloud.entity.zxb;

import java.io.Serializable;

/**
 *@description：装修宝
 */
public class RequestResult implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Both int fields default to 0 when unset, so 0 cannot be told apart from a missing value.
     */
    public int goodnum;//      保障类型指标：楼盘数、通过数
    public int goodtype; //      保障类型
    public String issuccess;
    public String starttime;
    public String endtime;
    public String errormessage;
    /**
     * An int, so an unset id reads as 0.
     */
    public int EvidenceID;
    public String atstate;//         0代表未上传01代表已上传但是还未查询、2代表已上传并且已查询
    public String count;//      代表图片总数、通过图片数目
    public String PageHtml;
    public String PDFZipUrl;

    @Override
    public String toString() {
        // Prints eight of the eleven fields and leaves out EvidenceID, PageHtml and PDFZipUrl, so
        // output from this method never shows them.
        return "RequestResult [issuccess=" + issuccess + ", errormessage=" + errormessage + ", count=" + count + ", goodnum=" + goodnum + ", goodtype=" + goodtype + ", starttime=" + starttime + ", endtime=" + endtime + ", atstate=" + atstate + "]";
    }


}
