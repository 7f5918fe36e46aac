/*
 * Extends a Gallery so the selected page's image (the R.id.siv_bg child, when it is an
 * ImageViewTouchBase) can be pinch-zoomed, double-tap zoomed and panned before the gallery itself
 * pages. The touch listener set in init sees each event first. It refreshes the shared imageView
 * and progressBar fields from the selected page and tracks two-finger pinches. Because it returns
 * false, onTouchEvent then runs, feeding the gesture detector for taps before Gallery's own
 * handling. Gallery's scroll callbacks reach onScroll, which pans the enlarged image inside its
 * bounds and hands the scroll to Gallery only when the image has no room left in that direction.
 */
package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ProgressBar;

import com.solvivo.home.R;
import com.solvivo.jc.activity.SSPListActivity;

public class SolvivoGallery extends Gallery {
	private GestureDetector gestureDetector;
	private ImageViewTouchBase imageView;
	private ProgressBar progressBar;
	private GalleryListener listener;

	public void setListener(GalleryListener listener) {
		this.listener = listener;
	}

	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = getSelectedView().findViewById(R.id.siv_bg);
			// zoomEnabled is read from the field before the assignment below; for this event the
			// touch listener has already set that field to this same view, since it runs before
			// onTouchEvent feeds the detector.
			if (view instanceof ImageViewTouchBase && imageView.zoomEnabled) {
				imageView = (ImageViewTouchBase) view;
				progressBar = (ProgressBar) getSelectedView().findViewById(
						R.id.pb_headpic);
			} else {
				return true;
			}
			// Double tap toggles: any scale above 1 animates back to 1, otherwise to 2, both about
			// the screen centre rather than the tap point.
			if (imageView.getScale() > 1f) {
				// 双击直接缩小为原图
				imageView.animateZoomTo(1f, SSPListActivity.screenWidth / 2,
						SSPListActivity.screenHeight / 2, 200f);
			} else {
				// 判断原图是否加载，没加载就加载原图
				if (!imageView.isOriginalLoaded()) {
					progressBar.setVisibility(View.VISIBLE);
					// 触发加载原图
					imageView.setOriginal(true);
				}
				// 放大到2倍的比例中心点为屏幕中心
				imageView.animateZoomTo(2f, SSPListActivity.screenWidth / 2,
						SSPListActivity.screenHeight / 2, 200f);
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Without a listener the tap falls through to the default handling, which returns
			// false.
			if (listener != null) {
				listener.onSingleTap();
				return true;
			}
			return super.onSingleTapUp(e);
		}
	}

	public interface GalleryListener {
		public void onSingleTap();
	}

	public SolvivoGallery(Context context) {
		super(context);
		init();
	}

	public SolvivoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SolvivoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Every constructor calls this to create the gesture detector and the pinch listener.
		gestureDetector = new GestureDetector(new GestureListener());
		this.setOnTouchListener(new OnTouchListener() {
			// pinchSpan is the finger distance at the start of the current pinch, with 0 meaning
			// not yet captured, and startScale is the image scale at that moment; both live in the
			// listener and persist across events.
			float pinchSpan;
			float startScale;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = getSelectedView().findViewById(R.id.siv_bg);
				if (view instanceof ImageViewTouchBase) {
					imageView = (ImageViewTouchBase) view;
					progressBar = (ProgressBar) getSelectedView()
							.findViewById(R.id.pb_headpic);					
				} else {
					return false;
				}

				// 监听双指缩放
				// 初次按下时跟二指结束缩放后也需要计算缩放比例后的值，所以把初始化放在外面
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pinchSpan = 0;
					startScale = imageView.getScale();
				}
				// getAction keeps the pointer index bits, so these two constants match the first
				// or second finger lifting; rebasing there lets a later pinch continue from the
				// scale already reached.
				if (event.getAction() == MotionEvent.ACTION_POINTER_2_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
					pinchSpan = 0;
					startScale = imageView.getScale();
				}
				// Zoom runs only while exactly two fingers move; the first such move records the
				// span and later ones scale relative to it, e.g. start scale 1.5, span 200 then
				// 300 gives 1.5 × 1.5 = 2.25.
				if (event.getAction() == MotionEvent.ACTION_MOVE
						&& event.getPointerCount() == 2
						&& imageView.zoomEnabled) {
					if (event.getPointerCount() == 2) {
						float x = event.getX(0) - event.getX(1);
						float y = event.getY(0) - event.getY(1);
						float value = (float) Math.sqrt(x * x + y * y);
						if (pinchSpan == 0) {
							pinchSpan = value;
						} else {
							// 计算二指缩放比例
							float scale = value / pinchSpan;
							// 初始的缩放比例乘以二指缩放比例
							float current = startScale * scale;
							// The focus point works out to the first finger's position, since x +
							// getX(1) equals getX(0); results below 1 are dropped rather than
							// clamped, so the image stays at its last accepted scale.
							if (current >= 1) {
								// 缩小到1的时候不能再缩小
								imageView.zoomTo(current, x + event.getX(1),
										y + event.getY(1));
							}
							// Every two-finger move after the first, whether shrinking or growing,
							// requests the original while it is not loaded yet.
							if (!imageView.isOriginalLoaded()) {
								// 放大到才加载原图
								progressBar.setVisibility(View.VISIBLE);
								imageView.setOriginal(true);
							}
						}
					}
				}
				// Returning false lets Gallery and the gesture detector in onTouchEvent still
				// receive every event.
				return false;
			}
		});
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		View view = getSelectedView().findViewById(R.id.siv_bg);
		if (view instanceof ImageViewTouchBase) {
			imageView = (ImageViewTouchBase) view;
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
			return false;
		}
		// The enlarged size is the scale times the displayed bitmap's pixels; only when either
		// side exceeds the screen does the image take the scroll, otherwise the gallery pages.
		float width = imageView.getScale() * imageView.displayedBitmap.getBitmap().getWidth();
		float height = imageView.getScale() * imageView.displayedBitmap.getBitmap().getHeight();
		if ((int) width > SSPListActivity.screenWidth
				|| (int) height > SSPListActivity.screenHeight) {
			// 大图滑动
			RectF r = new RectF(0, 0, imageView.displayedBitmap.getBitmap().getWidth(), imageView.displayedBitmap
					.getBitmap().getHeight());
			// r becomes the bitmap's on-screen bounds under the current display matrix; rr is
			// where the page view itself sits on screen, which shows whether the gallery has
			// already been shifted.
			imageView.displayMatrix.mapRect(r);
			Rect rr = new Rect();
			imageView.getGlobalVisibleRect(rr);

			// distanceX is the previous minus the current finger position, so a negative value
			// means the finger moves right.
			if (distanceX < 0) {
				// 向右滑动
				if (r.left >= 0) {
					// 大图向右拉到小图的左边界则直接滑动相册
					super.onScroll(e1, e2, distanceX, distanceY);
				} else if (rr.right < SSPListActivity.screenWidth) {
					// 大图向左拉的部分出现屏幕,直接滑动相册
					super.onScroll(e1, e2, distanceX, distanceY);
				} else {
					// Clamp so the pan never pulls the left edge past 0, e.g. r.left −30 and
					// distanceX −50 clamps to −30, panning by +30 and leaving the left edge at 0.
					if (distanceX < r.left) {
						// 距离超出大图左边界时,视为滑动到左边界
						distanceX = r.left;
					}
					// Vertical movement is applied only when the image still extends past the edge
					// it would move toward; distanceY is then clamped the same way, e.g. r.bottom
					// 1300 on a 1200 screen with distanceY 150 clamps to 100.
					if ((r.top < 0 && distanceY < 0)
							|| (r.bottom > SSPListActivity.screenHeight && distanceY > 0)) {
						// 有上下拉动则跟左右一起检测
						if (distanceY < 0) {
							if (distanceY < r.top) {
								distanceY = r.top;
							}
						} else if (distanceY > 0) {
							if (distanceY > r.bottom
									- SSPListActivity.screenHeight) {
								distanceY = r.bottom
										- SSPListActivity.screenHeight;
							}
						}
						// panBy takes the negated distances because the content follows the
						// finger.
						imageView.panBy(-distanceX, -distanceY);
					} else {
						imageView.panBy(-distanceX, 0);
					}
				}
			} else if (distanceX > 0) {
				// 向左滑动

				if (r.right <= SSPListActivity.screenWidth) {
					// 超出的部分全出现屏幕,不需要用户自己拉动,直接滑动相册
					super.onScroll(e1, e2, distanceX, distanceY);
				} else if (rr.left > 0) {
					// 超出的部分全出现屏幕,不需要用户自己拉动,直接滑动相册
					super.onScroll(e1, e2, distanceX, distanceY);
				} else {
					// Mirrors the rightward clamp: the right edge comes in no further than the
					// screen's right side.
					if (distanceX > r.right - SSPListActivity.screenWidth) {
						distanceX = r.right - SSPListActivity.screenWidth;
					}
					if ((r.top < 0 && distanceY < 0)
							|| (r.bottom > SSPListActivity.screenHeight && distanceY > 0)) {
						if (distanceY < 0) {
							if (distanceY < r.top) {
								distanceY = r.top;
							}

						} else if (distanceY > 0) {
							// 重点算摇动时，最大距离底部的坐标
							if (distanceY > r.bottom
									- SSPListActivity.screenHeight) {
								distanceY = r.bottom
										- SSPListActivity.screenHeight;
							}
						}
						// 使大图滚动distanceX的位置
						imageView.panBy(-distanceX, -distanceY);
					} else {
						imageView.panBy(-distanceX, 0);
					}
				}
			}
		} else {
			// 滑动相册
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		// Every branch returns false; paging happens only through the super.onScroll calls above.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returning false without calling super drops Gallery's fling handling.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 交给手势检测器处理双击和单击
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
