/*
 * Makes an ImageView pannable and pinch-zoomable by driving its image matrix directly. onMeasure
 * fits the drawable inside the view at scale 1, centres it and records the fitted size in
 * contentWidth/contentHeight. The touch listener and ScaleListener then change the shared matrix
 * and currentScale, and both call fixTranslation, which uses getFixTrans to keep the scaled
 * content within its allowed offset range. The touch listener passes every event to the scale
 * detector first, so a pinch switches mode to MODE_ZOOM and stops drag handling until the next
 * single-finger press.
 */
package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that supports zooming and panning.
 * Call setMaxZoom(x) to set the maximum zoom. Default is 3x.
 */
public class TouchImageView extends ImageView {

	Matrix matrix;
	
	// We can be in one of these states
	static final int MODE_NONE = 0;
	static final int MODE_DRAG = 1;		//拖动
	static final int MODE_ZOOM = 2;		//放大
	static final int MODE_FLING = 3;	//滑动
	int mode = MODE_NONE;
	
	// Remember some things for zooming
	PointF lastPoint = new PointF();
	PointF startPoint = new PointF();		//起始点
	float minScale = 1f;		//最小伸缩	
	float maxScale = 3f;		//最大伸缩	
	float[] matrixValues;		//9个内容，构成Matrix中的矩阵
	/**
	 * currentScale is relative to the fitted size, so 1 means the onMeasure fit; onScale keeps it
	 * between minScale and maxScale.
	 */
	float currentScale = 1f;	//当前缩放大小
	ScaleGestureDetector scaleDetector;
	Context context;
	
	protected float contentWidth;
	protected float contentHeight;
	int viewWidth;		//控件宽
	int viewHeight;		//控件高
	int prevWidth;
	int prevHeight;
	
	public TouchImageView(Context context) {
		super(context);
		init(context);
	}
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	
	/**
	 * 初始化，主要是设置触摸事件的监听
	 * @param context
	 */
	private void init(Context context){
		super.setClickable(true);
		this.context = context;
		//记录缩放手势
		scaleDetector = new ScaleGestureDetector(context,new ScaleListener());
		matrix = new Matrix();
		matrixValues = new float[9];
		//调用父类public void setImageMatrix(Matrix matrix)，再调用重绘方法
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
		
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//记录缩放手势
				scaleDetector.onTouchEvent(event);
				//记录当前点击在控件上的坐标点
				PointF curr = new PointF(event.getX(),event.getY());
				//获取动作
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: 
					lastPoint.set(curr);
					startPoint.set(lastPoint);
					//设置模式为拖拽
					mode = MODE_DRAG;
					break;

				case MotionEvent.ACTION_UP: 
					mode = MODE_NONE;
					
					// A release within 3 px of the press on both axes counts as a tap and triggers
					// performClick.
					int xDiff = (int) Math.abs(curr.x - startPoint.x);
					int yDiff = (int) Math.abs(curr.y - startPoint.y);
					//移动距离很小时视为点击
					if (xDiff < 3 && yDiff < 3)
						performClick();
					break;

				// Lifting a finger ends dragging, so moves of the remaining finger are ignored
				// until a new ACTION_DOWN.
				case MotionEvent.ACTION_POINTER_UP: 
					mode = MODE_NONE;
					break;
				//捕捉拖动事件ACTION_MOVE
				case MotionEvent.ACTION_MOVE: 
					//如果当前模式为拖拽的话
					if (mode == MODE_DRAG) {
						// The delta is measured against the last move point, which is advanced
						// after each move, so each event pans by its own step only; an axis whose
						// scaled content fits the view gets 0.
						float deltaX = curr.x - lastPoint.x;
						float deltaY = curr.y - lastPoint.y;
						//控制拖动滚动效果
						float fixTransX = getFixDragTrans(deltaX, viewWidth, contentWidth * currentScale);
						float fixTransY = getFixDragTrans(deltaY, viewHeight, contentHeight * currentScale);
						matrix.postTranslate(fixTransX, fixTransY);
						fixTranslation();
						lastPoint.set(curr.x, curr.y);
				    }
					break;
				}
				
				// The matrix is pushed to the view after every event, including ones that did not
				// change it.
				setImageMatrix(matrix);
				invalidate();
				return true; // indicate event was handled
			}
		});
	}

	/**
	 * Set the maximum zoom level. Default max is 3x.
	 * @param max
	 */
	public void setMaxZoom(float max) {
		maxScale = max;
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mode = MODE_ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float mScaleFactor = detector.getScaleFactor();//获取缩放比例
			float origScale = currentScale;
			
			currentScale *= mScaleFactor;
			
			// The factor is recomputed when clamping so the matrix lands exactly on the limit,
			// e.g. scale 2.5 times 1.4 would be 3.5, so it becomes 3 with factor 3 / 2.5 = 1.2.
			if (currentScale > maxScale) {
				currentScale = maxScale;
				mScaleFactor = maxScale / origScale;
			} else if (currentScale < minScale) {
				currentScale = minScale;
				mScaleFactor = minScale / origScale;
			}

			// While the zoomed content fits the view on either axis it scales about the view
			// centre, otherwise about the fingers' focus point.
			if (contentWidth * currentScale <= viewWidth || contentHeight * currentScale <= viewHeight)
				matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
			else
				matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
			
			fixTranslation();
			return true;
		}
	}
	
	void fixTranslation() {
		matrix.getValues(matrixValues);
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];
		float fixTransX = getFixTrans(transX, viewWidth, contentWidth * currentScale);
		float fixTransY = getFixTrans(transY, viewHeight, contentHeight * currentScale);

		if (fixTransX != 0 || fixTransY != 0){
			matrix.postTranslate(fixTransX, fixTransY);
		}
	}
	
	//平移控制
	//获取固定平移的方法
	float getFixTrans(float trans, float viewSize, float contentSize) {
		// Returns the correction that brings trans into its allowed range: content smaller than
		// the view stays between 0 and the leftover space, and larger content stays between
		// viewSize − contentSize and 0. For view 1000 and content 1500, trans 100 returns −100,
		// trans −600 returns 100 and trans −200 returns 0.
		float minTrans, maxTrans;

		if (contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}
		
		if (trans < minTrans){
			return -trans + minTrans;
		}
			
		if (trans > maxTrans) {
			return -trans + maxTrans;
		}
			
		return 0;
	}
	//控制拖动滚动效果
	float getFixDragTrans(float delta, float viewSize, float contentSize) {
		// Drag is ignored on an axis where the scaled content fits inside the view.
		if (contentSize <= viewSize) {
			return 0;
		}
		return delta;
	}

	//测量的时候会调用这个方法，控制图片样式
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes come straight from the measure specs, not from the measured result.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		//尺寸改变时重新适配图片
		if ((prevWidth != viewWidth || prevHeight != viewHeight) && viewWidth != 0 && viewHeight != 0) {
			//记录当前的宽和高
			prevHeight = viewHeight;
			prevWidth = viewWidth;
			
			// The refit happens only at scale 1, so a zoomed image keeps its matrix and is only
			// re-clamped by fixTranslation. prevWidth/prevHeight are updated before the drawable
			// check, so a later measure at the same size skips the fit even if a drawable has been
			// set since.
			if (currentScale == 1f) {
				// Fit to screen.
				Drawable drawable = getDrawable();
				if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
					return;
				int bmWidth = drawable.getIntrinsicWidth();
				int bmHeight = drawable.getIntrinsicHeight();
				Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);
				
				float scale;
				float scaleX =  (float) viewWidth / bmWidth;
				float scaleY = (float) viewHeight / bmHeight;
				// The smaller ratio fits the whole image: a 1080×1920 view and a 540×540 bitmap
				// give 2 and about 3.56, so the scale is 2, the content is 1080×1080, and (1920 −
				// 1080) / 2 = 420 px of space remains above and below.
				scale = Math.min(scaleX, scaleY);
				matrix.setScale(scale, scale);
				
				// Center the image
				float redundantYSpace = viewHeight - bmHeight * scale;
				float redundantXSpace = viewWidth - bmWidth * scale;
				redundantYSpace /= (float) 2;
				redundantXSpace /= (float) 2;
				
				matrix.postTranslate(redundantXSpace, redundantYSpace);
				
				// These equal the bitmap size times scale, the base that currentScale multiplies
				// in the drag and clamp limits.
				contentWidth = viewWidth - (2 * redundantXSpace);
				contentHeight = viewHeight - (2 * redundantYSpace);
				setImageMatrix(matrix);
			}
			fixTranslation();
		}
	}
	
}
