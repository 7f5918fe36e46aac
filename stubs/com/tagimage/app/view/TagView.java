// Stand-in for the tagimage library: a transparent view that draws the tag image at each tag's point, swayed a little by the device tilt.
package com.tagimage.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tagimage.app.base.TagImageApp;
import com.tagimage.app.domain.ImageTag;

import java.util.ArrayList;
import java.util.List;

public class TagView extends View {

	private static final float SWAY_PX_PER_MS2 = 2f;

	private final TagImageApp.AccelSenor accelSenor;
	private final Bitmap tagBitmap;
	private final List<ImageTag> tags = new ArrayList<ImageTag>();

	/** tagBitmap is drawn at each tag; the second image is the tag's pressed look (not used here). */
	public TagView(Context context, TagImageApp.AccelSenor accelSenor, Bitmap tagBitmap, Bitmap pressedBitmap) {
		super(context);
		this.accelSenor = accelSenor;
		this.tagBitmap = tagBitmap;
	}

	public void setView(List<ImageTag> imageTags) {
		tags.clear();
		if (imageTags != null) {
			tags.addAll(imageTags);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tagBitmap == null) {
			return;
		}
		float dx = accelSenor == null ? 0 : -accelSenor.getX() * SWAY_PX_PER_MS2;
		float dy = accelSenor == null ? 0 : accelSenor.getY() * SWAY_PX_PER_MS2;
		for (ImageTag tag : tags) {
			canvas.drawBitmap(tagBitmap, tag.getX() - tagBitmap.getWidth() / 2f + dx,
					tag.getY() - tagBitmap.getHeight() / 2f + dy, null);
		}
		if (accelSenor != null) {
			postInvalidateDelayed(100);
		}
	}
}
