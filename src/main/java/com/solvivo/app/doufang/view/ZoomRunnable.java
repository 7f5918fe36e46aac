/*
 * Animates a ZoomAttacher's zoom toward a target scale around a fixed focus point. Each run
 * multiplies suppMatrix by a fixed step and redisplays it, then reposts itself about every 16 ms
 * through ViewPoster. Once the target is reached or passed, it applies the exact remaining ratio.
 */
package com.solvivo.app.doufang.view;

import android.widget.ImageView;

class ZoomRunnable implements Runnable {
	
	final ZoomAttacher owner;

	private final float focusX, focusY;
    private final float targetScale;
    private final float scaleFactor;

    public ZoomRunnable(final ZoomAttacher owner, final float scale, final float targetZoom, final float focalX, final float focalY) {
    	this.owner = owner;
        this.targetScale = targetZoom;
        this.focusX = focalX;
        this.focusY = focalY;

        // Zooming in steps by 1.1 per frame; otherwise, including when the two scales are equal,
        // it steps by 0.9.
        if (scale < targetZoom) {
            scaleFactor = 1.1f;
        } else {
            scaleFactor = 0.9f;
        }
    }

    public void run() {
        ImageView imageView = owner.getImageView();

        if (null != imageView) {

            owner.suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            owner.checkAndDisplayMatrix();
            float currentScale = owner.getScale();

            if ((scaleFactor > 1f && currentScale < targetScale) || (scaleFactor < 1f && targetScale < currentScale)) {
            	owner.setScale(currentScale);
                ViewPoster.postFrame(imageView, this);
            } else {
                // We're there, set the scale...
                float deltaScale = targetScale / currentScale;
                
                // This corrects the overshoot: starting at 1.0 with a target of 1.2, frames reach
                // 1.1 and then 1.21, so deltaScale = 1.2 / 1.21 ≈ 0.992 lands exactly on 1.2.
                owner.setScale(targetScale);
                owner.suppMatrix.postScale(deltaScale, deltaScale, focusX, focusY);
                owner.checkAndDisplayMatrix();
            }
        }
    }
}
