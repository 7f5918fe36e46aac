package com.pelmetro.homecloud.view.wheelview;

import android.content.Context;

/**
 * 数字滚轮的数据：minValue 到 maxValue 的整数（作为文字项交给 ArrayWheelAdapter）
 */
public class NumericWheelAdapter<T> extends ArrayWheelAdapter<String> {

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context, numbers(minValue, maxValue));
	}

	private static String[] numbers(int minValue, int maxValue) {
		String[] items = new String[Math.max(0, maxValue - minValue + 1)];
		for (int i = 0; i < items.length; i++) {
			items[i] = Integer.toString(minValue + i);
		}
		return items;
	}
}
