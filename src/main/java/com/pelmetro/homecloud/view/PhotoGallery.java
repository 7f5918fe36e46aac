package com.pelmetro.homecloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 引导页的划屏控件：H 的 PhotoGallery(也就是 J 的，一次滑动翻一页)，另外通知 HC 的 IPhotoGalleryListener：
 * 按下时取消自动跳转，翻页时处理动画，停在最后一页再向左滑时处理后续逻辑(进入主页)。
 * 三个启动器共用 introduct 布局里的这个控件。
 */
public class PhotoGallery extends com.solvivo.home.widget.PhotoGallery {

	private IPhotoGalleryListener listener;

	public PhotoGallery(Context context) {
		super(context);
	}

	public PhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPhotoGalleryListener(IPhotoGalleryListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
			listener.cancelLogic();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean toLeft = e2.getX() < e1.getX();
		boolean atLast = getSelectedItemPosition() == getCount() - 1;
		boolean result = super.onFling(e1, e2, velocityX, velocityY);
		if (listener != null) {
			listener.handleAnim();
			if (toLeft && atLast) {
				listener.handleLogic();
			}
		}
		return result;
	}

	public interface IPhotoGalleryListener {
		/** 翻页 */
		void handleAnim();

		/** 在最后一页继续向左滑 */
		void handleLogic();

		/** 手指按下 */
		void cancelLogic();
	}
}
