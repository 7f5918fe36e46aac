/*
 * Draws a tag bitmap at every point in the static PointList and lets the user drag those tags with
 * a finger. A DOWN on a tag selects it and starts a drag, while a DOWN elsewhere asks the
 * AddThemeInter listener to add a theme at the touch point. MOVE shifts the selected tag by the
 * finger's offset, kept inside the view. An UP after a tag press that stayed within 20 px reports
 * the tag through the listener and sets AddPointIndexActivity.hasMoved. The clamping bounds
 * viewWidth and viewHeight come from onMeasure.
 */
package com.solvivo.jc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvivo.home.R;
import com.solvivo.jc.activity.AddPointIndexActivity;
import com.solvivo.zxb.addpoints.inter.AddThemeInter;
import com.solvivo.jc.entity.PointEntity;
import com.solvivo.jc.entity.PointList;
import com.solvivo.jc.utils.LogUtils;

import java.util.List;

public class AddPointsView extends View {

	private static final int STATE_PENDING = 1;
	private static final int STATE_UNUSED = 2;

	private Paint paint;
	private Bitmap tagBitmap;
	private int viewWidth;
	private int viewHeight;

	private int dragState;
	private PointEntity selectedPoint;
	private float startX;
	private float startY;
	private float touchDownX;
	private float touchDownY;
	private Context context;
	/**
	 * Set true on a tag press, and set false once the finger moves more than 20 px on either axis
	 * from where it landed.
	 */
	boolean isTap;

	public AddPointsView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AddPointsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public AddPointsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		tagBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tag);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		viewWidth = width;
		viewHeight = height;
		setMeasuredDimension(height, width);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public int getW() {
		return viewWidth;
	}

	public int getH() {
		return viewHeight;
	}

	@Override
	public void onDraw(Canvas canvas) {
		LogUtils.log("cj", "1111111111111");
		if (PointList.getPointList() != null && PointList.getPointList().size() > 0) {
			drawPoints(canvas);
		}
		super.onDraw(canvas);
	}

	private void drawPoints(Canvas canvas) {

		for (PointEntity point : PointList.getPointList()) {

			// Each tag is centred horizontally on its point and hangs below it. A 40 px wide tag
			// at x 100 has its left edge at 80 and its top at the point's y.
			canvas.drawBitmap(tagBitmap, point.getX() - tagBitmap.getWidth() / 2, point.getY(), paint);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent) 手势监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			AddPointIndexActivity.hasMoved = false;
			final float tx = event.getX();
			final float ty = event.getY();
			if (PointList.getPointList() != null && PointList.getPointList().size() > 0) {

				// The hit test uses the same rectangle the tag is drawn in. If several tags
				// overlap the touch, the first point in list order wins.
				PointEntity nowTheme = findPointAt(tx, ty, PointList.getPointList());
				if (nowTheme != null) {
					selectedPoint = nowTheme;
					// 记录下标签的位置
					startX = selectedPoint.x;
					startY = selectedPoint.y;
					// 记录下手指点完手后的位置
					touchDownX = tx;
					touchDownY = ty;
					dragState = STATE_PENDING;
					isTap = true;
					// Returning true claims the gesture, so the following MOVE and UP events reach
					// this view.
					return true;
				}else {
					if (listener != null) {
						listener.addTheme(tx, ty);
					}
				}
			}else {
				if (listener != null) {
					listener.addTheme(tx, ty);
				}
			}

		}  else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			float moveX = event.getX();
			float moveY = event.getY();
			// The new position is the position at DOWN plus the finger's offset, so the tag keeps
			// its grab point. A tag at 100, touched at 120 and moved to 150, ends at 130.
			float x = startX + moveX - touchDownX;
			float y = startY + moveY - touchDownY;
			// 对标签的位置进行控制，使它们不会画到超出滑动页面
			if (x < 0) {
				x = 0;
			}
			if (x > viewWidth) {
				x = viewWidth;
			}
			if (y < 0) {
				y = 0;
			}
			// The lower limit is the view height less half the tag height. With viewHeight 800 and
			// a 60 px tag, y stops at 770. The right edge is limited to the full viewWidth.
			if (y > viewHeight - tagBitmap.getHeight() / 2 ) {
				y = viewHeight - tagBitmap.getHeight() / 2 ;
			}
			selectedPoint.setX(x);
			selectedPoint.setY(y);
			// Once either axis has moved more than 20 px, the gesture counts as a drag even if the
			// finger comes back.
			if (Math.abs(moveX - touchDownX) > 20 || Math.abs(moveY - touchDownY) > 20) {
				isTap = false;
			}
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A tap reports the tapped tag's position as it was at DOWN.
			if (isTap) {
				AddPointIndexActivity.hasMoved = true;
				if (listener != null) {
					listener.addTheme(startX, startY);
				}
			} else {
				AddPointIndexActivity.hasMoved = false;
			}

		}

		return super.onTouchEvent(event);

	}

	private void deleteSelectedPoint() {
		PointList.removePoint(selectedPoint);
		invalidate();
	}

	/**
	 * 点击标签弹出的对话框
	 */
	private void showDeleteDialog() {
		// Only the confirm button removes selectedPoint from the shared PointList and redraws,
		// while cancel just closes the dialog.
		new AlertDialog.Builder(context).setTitle("是否删除标签").setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				deleteSelectedPoint();

			}
		}).show();
	}

	/**
	 * 点击图标的判断
	 */
	private PointEntity findPointAt(float x, float y, List<PointEntity> pointList) {
		PointEntity selectPoint = null;
		for (PointEntity point : pointList) {
			// Matches the rectangle drawPoints paints, with edges excluded. A 40x60 tag at
			// (100,200) is hit for x between 80 and 120 and y between 200 and 260.
			if (x > point.x - tagBitmap.getWidth()/2 && x < point.x + tagBitmap.getWidth()/2 && y > point.y && y < point.y + tagBitmap.getHeight()) {
				selectPoint = point;
				break;
			}
		}
		return selectPoint;
	}

	public void setAddThemeInter(AddThemeInter addThemeInter) {
		this.listener = addThemeInter;
	}

	private AddThemeInter listener;

}
