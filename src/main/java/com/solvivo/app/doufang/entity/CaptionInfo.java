/*
 * Holds the on-screen settings of one text caption: its style, text, color, scale, anchor,
 * rotation and translation. Instances are plain mutable holders that EditDataManager collects in
 * its caption list.
 */
package com.solvivo.app.doufang.entity;

import android.graphics.PointF;

import com.meicam.sdk.NvsColor;

import java.io.Serializable;

public class CaptionInfo implements Serializable {
    private String style;
    private String text = null;
    private NvsColor color = null;
    /**
     * Starts at -1 rather than 1, so a caption that never had setScaleFactor called can be told
     * apart from one that was explicitly given a scale.
     */
    private float scaleFactor = -1;
    private PointF anchor = null;
    /**
     * Rotation starts at 0 while the other optional settings start as null or -1, so an unset
     * rotation reads as zero.
     */
    private float rotation = 0;
    private PointF translation = null;

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setColor(NvsColor color) {
        this.color = color;
    }

    public NvsColor getColor() {
        return color;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setAnchor(PointF anchor) {
        this.anchor = anchor;
    }

    public PointF getAnchor() {
        return anchor;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void setTranslation(PointF translation) {
        this.translation = translation;
    }

    public PointF getTranslation() {
        return translation;
    }
}
