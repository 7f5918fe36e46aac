package com.solvivo.jc;

import com.solvivo.home.R;

/**
 * 自定义控件的属性表(与 obtainStyledAttributes 读取时所用的下标顺序一致)
 */
public final class ResourceAttrs {
	public static final class Styleable {
		/** 0 描边宽度, 1 描边颜色 */
		public static final int[] CircleImageView = { R.attr.civ_border_width, R.attr.civ_border_color };
		/** 0 上边距, 1 文字大小, 2 波浪颜色, 3 文字颜色 */
		public static final int[] WaveView = { R.attr.wave_top_margin, R.attr.wave_text_size, R.attr.wave_color,
				R.attr.wave_text_color };
	}
}
