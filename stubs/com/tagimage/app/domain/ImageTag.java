// Stand-in for the tagimage library: one tag on a photo, at x, y in the photo view's pixels.
package com.tagimage.app.domain;

public class ImageTag {

	private float x;
	private float y;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
