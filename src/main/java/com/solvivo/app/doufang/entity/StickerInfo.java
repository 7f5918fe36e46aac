/*
 * Holds one sticker's id, its sources (an image path, a file URL, an in-memory bitmap and a
 * package path) and its placement as scale, rotation and translation. All of these are private
 * behind plain getters and setters. EditDataManager collects these objects in its sticker list,
 * and getStickerArray returns that list itself, so changes made through these setters reach the
 * session directly.
 */
package com.solvivo.app.doufang.entity;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.io.Serializable;

public class StickerInfo implements Serializable{
    private String id;
    /**
     * Starts at -1 rather than 1, so a sticker whose scale was never set can be told apart from
     * one with an explicit scale.
     */
    private float scaleFactor = -1;
    /**
     * Rotation starts at 0 while translation starts as null, so callers must check translation for
     * null before reading its coordinates.
     */
    private float rotation = 0;
    private PointF translation = null;
    private String imagePath = null;
    private String fileUrl = null;
    /**
     * Holds a Bitmap next to imagePath and fileUrl. Each source is set on its own, and none is
     * derived from another here.
     */
    private Bitmap image = null;
    private String packagePath = null;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public float getScaleFactor() {
        return scaleFactor;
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
