package com.pelmetro.homecloud.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solvivo.jc.widget.SolvivoGallery;

/**
 * 看大图的相册：缩放、拖动同 SolvivoGallery；单击图片时通知 OnDestroyListener 关闭大图。
 */
public class SolvivoGalleryShowPic extends SolvivoGallery {

	public interface OnDestroyListener {
		public void Destroy();
	}

	public SolvivoGalleryShowPic(Context context) {
		super(context);
	}

	public SolvivoGalleryShowPic(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SolvivoGalleryShowPic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(final OnDestroyListener listener) {
		setListener(new GalleryListener() {
			@Override
			public void onSingleTap() {
				listener.Destroy();
			}
		});
	}
}
