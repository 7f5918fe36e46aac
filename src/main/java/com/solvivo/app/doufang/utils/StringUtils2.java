package com.solvivo.app.doufang.utils;

import android.content.Context;

/**
 * String checks and a dp-to-px conversion used across the doufang module.
 */
public class StringUtils2 {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, "", blank text, or the text "null".
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
