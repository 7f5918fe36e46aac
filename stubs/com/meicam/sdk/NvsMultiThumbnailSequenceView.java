// Stand-in for the Meicam (NvStreaming) video SDK: a horizontal strip of a sequence of clips' thumbnails, as wide as their length at the given pixels per microsecond; the stand-in draws no thumbnails.
package com.meicam.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class NvsMultiThumbnailSequenceView extends HorizontalScrollView {

	/** One clip of the strip: the file span trimIn..trimOut shown at inPoint..outPoint (microseconds). */
	public static class ThumbnailSequenceDesc {
		public String mediaFilePath;
		public long trimIn;
		public long trimOut;
		public long inPoint;
		public long outPoint;
		public boolean stillImageHint;
	}

	public interface OnScrollChangeListener {
		void onScrollChanged(NvsMultiThumbnailSequenceView view, int x, int oldX);
	}

	private final View content;
	private ArrayList<ThumbnailSequenceDesc> descArray = new ArrayList<ThumbnailSequenceDesc>();
	private double pixelPerMicrosecond = 720.0 / 15000000;
	private int startPadding;
	private int endPadding;
	private OnScrollChangeListener scrollChangeListener;

	public NvsMultiThumbnailSequenceView(Context context) {
		this(context, null);
	}

	public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		content = new View(context);
		addView(content, new LayoutParams(0, LayoutParams.MATCH_PARENT));
	}

	public void setThumbnailSequenceDescArray(ArrayList<ThumbnailSequenceDesc> array) {
		descArray = array == null ? new ArrayList<ThumbnailSequenceDesc>() : array;
		updateContentWidth();
	}

	public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
		if (pixelPerMicrosecond > 0) {
			this.pixelPerMicrosecond = pixelPerMicrosecond;
			updateContentWidth();
		}
	}

	public void setStartPadding(int startPadding) {
		this.startPadding = startPadding;
		updateContentWidth();
	}

	public void setEndPadding(int endPadding) {
		this.endPadding = endPadding;
		updateContentWidth();
	}

	public void setOnScrollChangeListenser(OnScrollChangeListener listener) {
		scrollChangeListener = listener;
	}

	private void updateContentWidth() {
		long end = 0;
		for (ThumbnailSequenceDesc d : descArray) {
			end = Math.max(end, d.outPoint);
		}
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.width = startPadding + (int) Math.round(end * pixelPerMicrosecond) + endPadding;
		content.setLayoutParams(lp);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangeListener != null) {
			scrollChangeListener.onScrollChanged(this, l, oldl);
		}
	}
}
