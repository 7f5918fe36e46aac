/*
 * Holds string codes for query category filters and page sizes, a helper that turns a list of
 * values into one-decimal percentage strings, and a table of RGB colors.
 */
package com.pelmetro.homecloud.utils;

import java.text.DecimalFormat;
import java.util.List;

public class Constant {
	
	public static final String isUpload = "upload";// 跳转及上传界面
	public static final String isRefresh = "refresh";// 中心刷新界面
	// 二维表开发商收益查询类别过滤
	public static final String developers_income_filter = "1";
	// 二维表付款查询类别过滤
	public static final String solvivo_disburse_filter = "2";
	// 二维表第三方付款查询类别过滤
	public static final String thirdparty_disburse_filter = "3";
	// 二维表签出资金查询类别过滤
	public static final String check_out_filter = "4";
	// 二维表签出资退款查询类别过滤
	public static final String refund_raise_filter = "5";
	// 二维表申请签出查询类别过滤
	public static final String check_raise_filter = "6";
	// 二维表所有查询类别过滤
	public static final String check_all_filter = "-1";

	// 二维表开发商分页参数20
	public static final String PAGESIZE_SALEPAY_LISTVIEW = "20";
	// 二维表详情分页参数20
	public static final String PAGESIZE_SALEPAYDETAIL_XLISTVIEW = "20";

	/**
	 * 格式化浮点数返回百分比
	 * 
	 * @param indexData
	 */
	public static String[] getPers_float(List<Float> indexData) {
		// Each value becomes its share of the total, formatted to one decimal, e.g. [1, 3] gives a
		// sum of 4 and returns "25.0" and "75.0".
		DecimalFormat df = new DecimalFormat("#0.0");
		int sumData_size = indexData.size();
		String[] arrPer = new String[sumData_size];
		float sumData = 0f;
		for (int j = 0; j < sumData_size; j++) {
			sumData += indexData.get(j);
		}
		// An empty list or an all-zero total returns a single-element array whatever the input
		// size, so callers cannot expect one entry per input value.
		if (sumData == 0) { // 分母为零
			arrPer = new String[] { "0.0f" };
		} else {
			for (int i = 0; i < sumData_size; i++) {
				float index = (indexData.get(i) * 100) / sumData;
				arrPer[i] = df.format(index).toString();
			}
		}
		return arrPer;
	}

	/**
	 * Eight RGB triples, with each channel from 0 to 255.
	 */
	public static final int[][] COLORS = { { 23, 131, 242 }, { 226, 194, 7 }, { 232, 49, 90 }, { 38, 243, 234 },
			{ 227, 53, 237 }, { 103, 18, 243 }, { 152, 205, 0 }, { 203, 103, 0 } };
}
