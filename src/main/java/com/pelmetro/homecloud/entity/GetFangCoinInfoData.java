/*
 * Fangcoin payload that groups the transfer page, the collected-coin entries and a list of
 * strings; each field stays null when not filled.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class GetFangCoinInfoData implements Serializable {
    public FangcoinToOthersInfo fangcoinToOthersInfo;
    public List<FangcoinCollectInfos> fangcoinCollectInfos;
    public List<String> fangcoinInoutInfos;//!!!!!!不知道怎么解析，为空传过来

}
