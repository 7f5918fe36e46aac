package com.pelmetro.homecloud.gesturelock;

import android.app.Activity;

import com.pelmetro.homecloud.R;

/**
 * 页面切换动画: 打开下一页(如设置手势)后调用, 新页从右推入、旧页向左推出。
 */
public class AnimationUtil {

	public static void finishActivityAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
