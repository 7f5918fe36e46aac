package com.pelmetro.homecloud.utils;

import java.math.BigDecimal;

/**
 * 精确的小数运算
 */
public class DoubleUtil {

	/** 乘法 */
	public static double mul(double v1, Double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
