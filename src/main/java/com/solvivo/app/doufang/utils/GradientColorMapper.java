/*
 * Mixes two colors by a ratio, channel by channel, for gradients.
 */
package com.solvivo.app.doufang.utils;

import android.graphics.Color;

public class GradientColorMapper {
    private int startColor;
    private int endColor;

    public GradientColorMapper(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public int blend(float ratio) {
        //只混合RGB，Alpha固定为255
        int r0 = 0xFF & (startColor >> 16);
        int g0 = 0xFF & (startColor >> 8);
        int b0 = 0xFF & (startColor >> 0);
        int r1 = 0xFF & (endColor >> 16);
        int g1 = 0xFF & (endColor >> 8);
        int b1 = 0xFF & (endColor >> 0);
        int r, g, b;
        // Each channel moves linearly from start to end and rounds half up; ratio is not clamped,
        // so 0 gives the start color and 1 the end color. Example: red going from 0 to 255 at 0.5
        // gives 0 + 127.5 + 0.5 = 128.
        r = (int) (r0 + ratio * (r1 - r0) + 0.5);
        g = (int) (g0 + ratio * (g1 - g0) + 0.5);
        b = (int) (b0 + ratio * (b1 - b0) + 0.5);
        return Color.argb(255, r, g, b);
    }
}
