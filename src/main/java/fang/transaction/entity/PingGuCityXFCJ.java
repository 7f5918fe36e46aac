package fang.transaction.entity;

import java.io.Serializable;

/**
 * New-house deal figures of a city (node datalist of newhouseandesfdealcheck): prices, sets and
 * their changes for yesterday (d_), last week (w_) and last month (m_), with the hint texts.
 * tv_i_title and tv_i_content carry a hint to its dialog.
 */
public class PingGuCityXFCJ implements Serializable {
	private static final long serialVersionUID = 1L;
	public String month;
	public String this_week;
	public String BaiChenmonth;
	public String price;
	public String zhangfu;
	public String d_makeprice;
	public String d_makeprice_scale;
	public String d_maketao;
	public String d_scale;
	public String w_makeprice;
	public String w_makeprice_scale;
	public String w_maketao;
	public String w_scale;
	public String m_makeprice;
	public String m_makeprice_scale;
	public String m_maketao;
	public String m_scale;
	public String daydealdes;
	public String weekdealdes;
	public String monthdealdes;
	public String xfyesinfo;
	public String xfweekinfo;
	public String xfmonthinfo;
	public String noPricedata_monthletter;
	public String tv_i_title;
	public String tv_i_content;
}
