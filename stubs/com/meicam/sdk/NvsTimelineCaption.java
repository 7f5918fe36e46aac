// Stand-in for the Meicam (NvStreaming) video SDK: a caption over a span of a timeline (kept with its settings; nothing is drawn).
package com.meicam.sdk;

import android.graphics.PointF;
import android.graphics.RectF;

public class NvsTimelineCaption {

	final String text;
	final long inPoint;
	final long outPoint;
	int textAlignment;
	float fontSize = 32f;
	NvsColor textColor;
	float scale = 1f;
	float rotation;
	PointF translation = new PointF();

	NvsTimelineCaption(String text, long inPoint, long outPoint) {
		this.text = text;
		this.inPoint = inPoint;
		this.outPoint = outPoint;
	}

	public void setTextAlignment(int alignment) {
		textAlignment = alignment;
	}

	public void setFontSize(float size) {
		fontSize = size;
	}

	public void setTextColor(NvsColor color) {
		textColor = color;
	}

	/** The text's box in timeline coordinates (centred on the origin, sized from the font size). */
	public RectF getTextBoundingRect() {
		float w = (text == null ? 0 : text.length()) * fontSize * scale / 2;
		float h = fontSize * scale / 2;
		return new RectF(-w + translation.x, h + translation.y, w + translation.x, -h + translation.y);
	}

	public void scaleCaption(float scaleFactor, PointF anchor) {
		scale *= scaleFactor;
	}

	public void rotateCaption(float angle, PointF anchor) {
		rotation += angle;
	}

	public void setCaptionTranslation(PointF translation) {
		if (translation != null) {
			this.translation = new PointF(translation.x, translation.y);
		}
	}
}
