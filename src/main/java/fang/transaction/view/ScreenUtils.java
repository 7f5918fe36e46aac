package fang.transaction.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size helpers.
 */
public class ScreenUtils {

	/**
	 * The metrics of the default display: widthPixels and heightPixels are the screen's size in
	 * pixels.
	 */
	public static DisplayMetrics getScreenPix(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
