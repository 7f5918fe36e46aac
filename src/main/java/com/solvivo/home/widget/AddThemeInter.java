/*
 * Declares one callback that receives an x and y coordinate as floats.
 */
package com.solvivo.home.widget;

/**
 * 传递坐标，并定义一种添加图片的方法
 *
 */
public interface AddThemeInter {
    public void addTheme(float x, float y);
}
