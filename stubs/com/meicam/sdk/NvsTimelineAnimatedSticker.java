// Stand-in for the Meicam (NvStreaming) video SDK: an animated sticker over a span of a timeline (kept with its settings; nothing is drawn).
package com.meicam.sdk;

import android.graphics.PointF;
import android.graphics.RectF;

public class NvsTimelineAnimatedSticker {

	private static final float ORIGINAL_HALF_SIZE = 100f;

	final String packageId;
	final long inPoint;
	final long outPoint;
	float scale = 1f;
	float rotation;
	PointF translation = new PointF();

	NvsTimelineAnimatedSticker(String packageId, long inPoint, long outPoint) {
		this.packageId = packageId;
		this.inPoint = inPoint;
		this.outPoint = outPoint;
	}

	public RectF getOriginalBoundingRect() {
		return new RectF(-ORIGINAL_HALF_SIZE, ORIGINAL_HALF_SIZE, ORIGINAL_HALF_SIZE, -ORIGINAL_HALF_SIZE);
	}

	public void scaleAnimatedSticker(float scaleFactor, PointF anchor) {
		scale *= scaleFactor;
	}

	public void rotateAnimatedSticker(float angle) {
		rotation += angle;
	}

	public void setTranslation(PointF translation) {
		if (translation != null) {
			this.translation = new PointF(translation.x, translation.y);
		}
	}
}
